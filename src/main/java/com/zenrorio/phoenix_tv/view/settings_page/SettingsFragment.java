/*
 * Drives a two-column settings screen: the left grid lists settings blocks from a string array,
 * and the right grid shows either the receiver list or a signals view for the connected receiver,
 * chosen from the left selection. The injected presenter supplies receivers and lifecycle hooks,
 * and calls back through the view methods to refresh lists and connections. Focus listeners dim
 * whichever grid lacks focus and keep one selected item per grid. The screen resets both grids to
 * their first item on stop, on a handled back press, or when focus leaves both grids.
 */
package com.zenrorio.phoenix_tv.view.settings_page;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.arellomobile.mvp.MvpFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.presenter.settings_page.SettingsPresenterImpl;
import com.zenrorio.phoenix_tv.utils.ReceiverUtils;
import com.zenrorio.phoenix_tv.view.settings_page.adapters.ReceiverAdapter;
import com.zenrorio.phoenix_tv.view.settings_page.adapters.SettingsAdapter;
import com.zenrorio.phoenix_tv.view.settings_page.adapters.SignalsAdapter;
import com.zenrorio.phoenix_tv.view.tv_page.TvPageVerticalGridView;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnBackPressedListener;
import com.zenrorio.smotritv.R;

import java.util.List;

@SuppressLint("RestrictedApi")
public class SettingsFragment extends MvpFragment implements SettingsView, OnBackPressedListener {

    @InjectPresenter
    SettingsPresenterImpl settingsPresenter;

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Loaded from resources through ResourceHelper when the fragment instance is constructed;
     * these strings become the rows of the left grid.
     */
    private final String[] settingsBlocks = ResourceHelper.getStringArray(R.array.settings_blocks);

    private int receiverItemWidth;

    private ViewHolder viewHolder;
    private RecyclerView.Adapter categoryAdapter;
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before the ViewHolder is built, because its constructor sizes the receiver
        // background from receiverItemWidth.
        initDimens();
        viewHolder = new ViewHolder(rootView);
        return viewHolder.rootView;
    }

    void initDimens() {
        receiverItemWidth = ResourceHelper.getPixeDimension(R.dimen.settings_page_receiver_item_width);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder.settingVertical.setAdapter(new SettingsAdapter(settingsBlocks));
        // Starts with both grids on their first item and dimmed until one gains focus.
        moveToInitialPosition();
    }

    private List<Receiver> getReceivers() {
        return settingsPresenter.getReceiverList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the presenter, pairing each resume with a pause.
        settingsPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        settingsPresenter.pause();
    }

    @Override
    public void updateReceiverList() {
        Log.d(TAG, "updateReceiverList: ");
        printReceiversList();

        // If the right grid already has an adapter and the left selection is not the first block,
        // only the signals view is refreshed; otherwise a fresh receiver adapter is built, for
        // example on first load when no adapter exists yet.
        if ((viewHolder.secondVertical.getAdapter() != null) &&
                (viewHolder.settingVertical.getSelectedPosition() != 0)) {
            updateSignalsList();
        } else {
            List<Receiver> receivers = getReceivers();
            ReceiverAdapter receiverAdapter = new ReceiverAdapter(receivers, settingsPresenter);
            // Clicking a receiver opens the confirm dialog for it with this adapter, so the list
            // can be refreshed after a connect.
            receiverAdapter.setOnClickListener(receiver -> showDialog(receiverAdapter, receiver));
            viewHolder.secondVertical.setAdapter(receiverAdapter);

            // With no receivers, moving right from the settings block leads back to the settings
            // grid instead of into an empty list; updateSecondList restores the right target.
            if (receiverAdapter.getItemCount() == 0) {
                viewHolder.settingsContainer.setNextFocusRightId(viewHolder.settingVertical.getId());
            }
        }
    }

    // Reconnects to the last selected receiver if it is found, otherwise connects to the first one when disconnected.
    @Override
    public void updateConnection(List<Receiver> receiverList) {
        // index is -1 when the last selected receiver is not in the list.
        int index = receiverList.indexOf(ReceiverUtils.getLastSelectedReceiver());
        // First case: connected, a last selection exists, and the connected receiver's name
        // differs from it; the switch happens only if that receiver is in the current list.
        if ((MasterController.getInstance().isConnected() &&
                (ReceiverUtils.getLastSelectedReceiver() != null) &&
                !ReceiverUtils
                        .getConnectedReceiver()
                        .getName()
                        .equals(ReceiverUtils
                                .getLastSelectedReceiver()
                                .getName()))) {
            if (index != -1) {
                Log.d(TAG, "updateReceiverList: reconnect to known receiver");
                ReceiverUtils.connectToReceiver(receiverList.get(index));
            }
        } else if (!MasterController.getInstance().isConnected() && (receiverList.size() != 0)) {
            // Reached when not connected and the list has entries: a stored receiver found in the
            // list is reconnected, otherwise the first entry is used.
            if (receiverList.indexOf(ReceiverUtils.getLastSelectedReceiver()) != -1) {
                Log.d(TAG, "updateReceiverList: reconnect to known receiver");
                ReceiverUtils.connectToReceiver(receiverList.get(index));
            } else {
                Log.d(TAG, "updateReceiverList: connect to new receiver");
                // Stores the first entry as the selection only when nothing was stored before;
                // e.g. with list [A, B], stored C and no connection, A is connected but C stays
                // stored.
                if (ReceiverUtils.getLastSelectedReceiver() != null) {
                    ReceiverUtils.connectToReceiver(receiverList.get(0));
                } else {
                    ReceiverUtils.connectToReceiver(receiverList.get(0));
                    ReceiverUtils.storeSelectedReceiver(receiverList.get(0));
                }
            }
        }
    }

    private void updateSecondList(int position) {
        // Restores the right focus target that updateReceiverList may have pointed back at the
        // settings grid.
        viewHolder.settingsContainer.setNextFocusRightId(viewHolder.receiverContainer.getId());
        // Receivers are shown only when the first settings block is both the reported and the
        // current selection; any other position shows signals.
        if ((position == 0) && (viewHolder.settingVertical.getSelectedPosition() == 0)) {
            updateReceiverList();
        } else {
            updateSignalsList();
        }
    }

    private void updateSignalsList() {
        // With an empty receiver list the signals adapter gets null instead of the connected
        // receiver.
        viewHolder.secondVertical.setAdapter(
                new SignalsAdapter(getReceivers().size() > 0 ? ReceiverUtils.getConnectedReceiver() : null,
                        settingsPresenter));
    }

    @NonNull
    private void printReceiversList() {
        // Joins every receiver's toString into one debug log line.
        StringBuilder stringBuilder = new StringBuilder();
        List<Receiver> receivers = settingsPresenter.getReceiverList();
        for (Receiver receiver : receivers) {
            stringBuilder.append("next: " + receiver.toString());
        }
        Log.d(TAG, "updateSecondList: " + stringBuilder.toString());
    }

    private void initCategories() {
    }

    void moveToInitialPosition() {
        // Resets both grids to their first item and dims them, grid to 0.6 and background to 0.9
        // alpha, as setActiveMode does for inactive grids.
        viewHolder.settingVertical.setSelectedPosition(0);
        viewHolder.secondVertical.setSelectedPosition(0);
        setActiveMode(viewHolder.settingVertical, viewHolder.settingBackground, false);
        setActiveMode(viewHolder.secondVertical, viewHolder.receiverBackground, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop resets the view, so the screen comes back at its start position.
        moveToInitialPosition();
    }

    @Override
    public void showEnabledAutomaticConnection(boolean automaticConnectionChecked) {
    }

    @Override
    public void showAutomaticConnectionChecked(boolean isAutomaticallyConnectChecked) {
    }

    @Override
    public void showEnabledManualReceiverChecking(boolean isManualReceivingEnabled) {
    }

    @Override
    public void moveToStartPosition() {
        // Also resets the hosting activity, which must be a LeanbackMainActivity or the cast
        // fails.
        moveToInitialPosition();
        ((LeanbackMainActivity) getActivity()).moveToInitialPosition();
    }

    @Override
    public boolean onBackPressed() {
        // The back press is handled only when focus is inside one of the two grids; then the
        // screen resets and the activity switches tab, and returning true tells the caller not to
        // handle it further.
        boolean hooked =
                viewHolder.settingVertical.findFocus() != null || viewHolder.secondVertical.findFocus() != null;
        if (hooked) {
            moveToInitialPosition();
            ((LeanbackMainActivity) getActivity()).setCurrentTab(2);
        }
        return hooked;
    }

    /**
     * Keeps at most one item view in the selected state: all attached children are cleared before
     * the newly selected child, if any, is marked.
     */
    private class OnChildSelectedListener extends OnChildViewHolderSelectedListener {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent,
                                              RecyclerView.ViewHolder child,
                                              int position,
                                              int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            unselectAll(parent);
            // child can be null, in which case no item stays selected.
            if (child != null) {
                child.itemView.setSelected(true);
            }
        }

        private void unselectAll(RecyclerView parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                RecyclerView.ViewHolder vg = parent.getChildViewHolder(parent.getChildAt(i));
                vg.itemView.setSelected(false);
            }
        }
    }

    private void showDialog(ReceiverAdapter receiverAdapter, Receiver receiver) {
        // A new dialog replaces the field on every call.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.settings_page_receiver_dialog);
        dialog.show();
        // Connect hands the receiver to the presenter, then refreshes the list and closes the
        // dialog; cancel only closes it.
        dialog.findViewById(R.id.connect). setOnClickListener(v -> {
            settingsPresenter.acceptNewReceiver(receiver);
            receiverAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel). setOnClickListener(v -> dialog.dismiss());
    }


    private class OnSettingsSelected extends OnChildSelectedListener {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent,
                                              RecyclerView.ViewHolder child,
                                              int position,
                                              int subposition) {
            super.onChildViewHolderSelected(parent, child, position, subposition);
            // After the selection highlight moves, the right grid is rebuilt for the new left
            // position.
            updateSecondList(position);
        }
    }


    private class SettingsOnGlobalFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
        VerticalGridView verticalGridView;
        View background;

        public SettingsOnGlobalFocusChangeListener(VerticalGridView verticalGridView, View background) {
            this.verticalGridView = verticalGridView;
            this.background = background;
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // indexOfChild checks direct children only, so focus counts as inside the grid only
            // when an item view itself holds it.
            boolean isOldIsChild = verticalGridView.indexOfChild(oldFocus) != -1;
            boolean isNewIsChild = verticalGridView.indexOfChild(newFocus) != -1;

            // The grid is fully opaque only while focus is on one of its items.
            setActiveMode(verticalGridView, background, isNewIsChild);

            // Focus moved between items of this grid, so the highlight just moves; entering from
            // outside first clears every item.
            if (isOldIsChild && isNewIsChild) {
                oldFocus.setSelected(false);
                newFocus.setSelected(true);
            } else if (isNewIsChild) {
                unselectAll(verticalGridView);
                newFocus.setSelected(true);
            } else if (viewHolder.settingVertical.indexOfChild(newFocus) == -1 &&
                    viewHolder.secondVertical.indexOfChild(newFocus) == -1) {
                moveToInitialPosition();
            }
        }

        private void unselectAll(RecyclerView parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                RecyclerView.ViewHolder vg = parent.getChildViewHolder(parent.getChildAt(i));
                vg.itemView.setSelected(false);
            }
        }
    }

    private void setActiveMode(VerticalGridView verticalGridView, View background, boolean active) {
        // Active grids are fully opaque; inactive ones drop to 0.6 for the grid and 0.9 for its
        // background.
        verticalGridView.setAlpha(active ? 1f : 0.6f);
        background.setAlpha(active ? 1f : 0.9f);
    }

    /**
     * Holds the views of the two blocks; both blocks reuse the same child ids, so each lookup is
     * scoped to its own container.
     */
    private class ViewHolder {

        private final View rootView;

        private final ViewGroup settingsContainer;
        private final ViewGroup receiverContainer;

        private final TvPageVerticalGridView settingVertical;
        private final TvPageVerticalGridView secondVertical;

        private final View settingBackground;
        private final View receiverBackground;

        private final ProgressBar settingsProgress;
        private final ProgressBar receiversProgress;

        private ViewHolder(View rootView) {
            this.rootView = rootView;

            settingsContainer = rootView.findViewById(R.id.settings_block);
            receiverContainer = rootView.findViewById(R.id.receiver_block);

            settingVertical = settingsContainer.findViewById(R.id.rv_tv_vertical_grid);
            settingVertical.setCanJumpToFirst(false);
            ((View) settingVertical.getParent()).setNextFocusUpId(R.id.tv_category_settings);

            secondVertical = receiverContainer.findViewById(R.id.rv_tv_vertical_grid);
            secondVertical.setCanJumpToFirst(false);
            ((View) secondVertical.getParent()).setNextFocusUpId(R.id.tv_category_settings);

            settingBackground = settingsContainer.findViewById(R.id.vg_background);
            receiverBackground = receiverContainer.findViewById(R.id.vg_background);

            settingsProgress = settingsContainer.findViewById(R.id.progressbar);
            receiversProgress = receiverContainer.findViewById(R.id.progressbar);

            // Depends on initDimens having already set receiverItemWidth.
            receiverBackground.getLayoutParams().width = receiverItemWidth;
            receiverBackground.requestLayout();

            // Listeners are attached last, once every field they read is set.
            updateGridFocusedBehaviour();
            updateGridViewItemSelectBehaviour();
        }

        private void updateGridFocusedBehaviour() {
            ((View) settingsContainer.getParent())
                    .getViewTreeObserver()
                    .addOnGlobalFocusChangeListener(new SettingsOnGlobalFocusChangeListener(settingVertical,
                            settingBackground));
            secondVertical
                    .getViewTreeObserver()
                    .addOnGlobalFocusChangeListener(new SettingsOnGlobalFocusChangeListener(secondVertical,
                            receiverBackground));
        }

        private void updateGridViewItemSelectBehaviour() {
            settingVertical.setOnChildViewHolderSelectedListener(new OnSettingsSelected());
            secondVertical.setOnChildViewHolderSelectedListener(new OnChildSelectedListener());
        }
    }

    public void updateSignalsStatus(Boolean isReceiverOnline, boolean isMdsOnline) {
        // Status changes only rebuild the right grid while the second settings block is selected;
        // the two status arguments are not read here.
        if (viewHolder.settingVertical.getSelectedPosition() == 1) {
            updateSecondList(1);
        }
    }
}
