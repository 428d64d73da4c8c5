/*
 * RecyclerView adapter that shows one row per receiver with its model, IP, serial line and two
 * capability icons. While binding, a row counts as selected when its receiver equals the receiver
 * MasterController currently reports. When that is null, the presenter's selected receiver is used
 * instead. The selected row is checked and ignores clicks, while any other row passes its receiver
 * to the registered OnClickListener. updateList refills the list in place and moves the receiver
 * the presenter had selected when the adapter was built to the top before redrawing.
 */
package com.zenrorio.phoenix_tv.view.settings_page.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix_tv.presenter.settings_page.SettingsPresenterImpl;
import com.zenrorio.smotritv.R;

import java.util.List;

public class ReceiverAdapter extends RecyclerView.Adapter<ReceiverAdapter.ViewHolder> {

    public static final String TAG = ReceiverAdapter.class.getSimpleName();

    /**
     * The caller's list object itself, not a copy; updateList clears and refills it, so the caller
     * sees the same contents.
     */
    private final List<Receiver> receiverList;
    private final SettingsPresenterImpl settingsPresenter;
    private OnClickListener onClickListener;
    /**
     * Read from the presenter only in the constructor; moveSelectedToStart always uses this value.
     */
    private Receiver selectedReceiver;
    private ViewHolder lastSelected;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ReceiverAdapter(List<Receiver> receiverList, SettingsPresenterImpl settingsPresenter) {
        this.receiverList = receiverList;
        this.settingsPresenter = settingsPresenter;
        selectedReceiver = settingsPresenter.getSelectedReceiver();
    }

    void moveSelectedToStart() {
        // Example: with [A, B, C] and C selected, index is 2, so C is removed and reinserted at 0,
        // giving [C, A, B]; a receiver not in the list gives -1 and nothing moves.
        Integer index = receiverList.indexOf(selectedReceiver);
        if (selectedReceiver == null || index < 0) {
            return;
        }

        // The cast picks List.remove(int), removing by position; passing the Integer directly
        // would call remove(Object) and look for an Integer element instead.
        receiverList.remove((int) index);
        receiverList.add(0, selectedReceiver);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.settings_page_receiver_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    private void updateCheckboxBehaviour(final ViewHolder viewHolder, boolean isSelected) {
        // Holders are reused for other positions, so the listener is set or cleared on every bind;
        // the selected row gets none, so clicking the current receiver does nothing.
        if (isSelected) {
            viewHolder.itemView.setOnClickListener(null);
        } else {
            // The position is looked up when the click happens, so the callback gets whichever
            // receiver the row shows now; setOnClickListener must have been called before any
            // click reaches this.
            viewHolder.itemView.setOnClickListener((view) -> onClickListener.OnClick(receiverList.get(viewHolder.getAdapterPosition())));
        }
    }

    @NonNull
    private void printReceiversList(List<Receiver> receivers) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Receiver receiver : receivers) {
          stringBuilder.append("\nnext: " +  receiver.toString());
        }
        Log.d(TAG, "printReceiversList: " + stringBuilder.toString());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        printReceiversList(receiverList);
        Receiver receiver = receiverList.get(position);
        // The receiver MasterController reports takes priority, the presenter's selection is the
        // fallback, and Receiver.equals decides which row matches.
        Receiver connect = MasterController.getInstance().getServiceInfo();
        if (connect == null) {
            connect = settingsPresenter.getSelectedReceiver();
        }
        boolean isReceiverLastSelected = receiver.equals(connect);

        updateReceiverSelectedState(holder, isReceiverLastSelected);
        updateReceiverData(holder, receiver);
        updateReceiverConnectionState(holder, receiver);
        updateCheckboxBehaviour(holder, isReceiverLastSelected);
    }

    private void updateReceiverSelectedState(ViewHolder holder, boolean isreceiverLasrSelected) {
        holder.checkBox.setChecked(isreceiverLasrSelected);
    }

    private void updateReceiverData(ViewHolder holder, Receiver receiver) {
        holder.receiverModel.setText(receiver.getModel());
        holder.receiverIp.setText(String.format(ResourceHelper.getString(R.string.settings_page_reseiver_ip_format), receiver.getIpAddress()));
        holder.receiverSn.setText(String.format(ResourceHelper.getString(R.string.settings_page_reseiver_sn_format), receiver.getName()));
    }

    private void updateReceiverConnectionState(ViewHolder holder, Receiver receiver) {
        // Each flag sets visibility either way, so a recycled row never keeps an icon from its
        // previous receiver.
        holder.imageIndepandentStreaming.setVisibility(receiver.isIndependentStreaming() ? View.VISIBLE : View.GONE);
        holder.imageGSOPDrmProvider.setVisibility(receiver.isGSOPDrmProvider() ? View.VISIBLE : View.GONE);
    }

    /**
     * The selected receiver can only be moved once the new contents are in place;
     * notifyDataSetChanged then redraws every row from the reordered list.
     */
    public void updateList(List<Receiver> receivers) {
        receiverList.clear();
        receiverList.addAll(receivers);
        moveSelectedToStart();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return receiverList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final ImageView imageIndepandentStreaming, imageGSOPDrmProvider;

        private final TextView receiverModel;
        private final TextView receiverIp;
        private final TextView receiverSn;

        public ViewHolder(final View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkBox);
            imageIndepandentStreaming = itemView.findViewById(R.id.iv_independent_streaming);
            imageGSOPDrmProvider = itemView.findViewById(R.id.iv_gsop_drm);

            receiverModel = itemView.findViewById(R.id.receiver_model_name);
            receiverIp = itemView.findViewById(R.id.receiver_ip);
            receiverSn = itemView.findViewById(R.id.receiver_sn);
        }

    }

    public interface OnClickListener {
        void OnClick(Receiver receiver);
    }
}
