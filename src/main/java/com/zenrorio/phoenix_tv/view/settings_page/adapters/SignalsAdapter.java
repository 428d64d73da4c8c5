/*
 * RecyclerView adapter that shows the signal-source choices for one receiver. It draws a row for
 * independent streaming and a row for the OTT (GSOP) source, plus a hint row when the receiver
 * supports both. Row text comes from a string array where entries 0 and 1 name available sources
 * and 2 and 3 unavailable ones, indexed through the INDEPENDENT, GSOP, NO_INDEPENDENT and NO_GSOP
 * fields. The constructor sets up capabilities once and may swap the first two positions. Each
 * bind picks the available or unavailable look for a row from the receiver's flags and
 * SignalStatusHelper. Clicking a row stores its StreamingMode in the presenter and redraws all
 * rows so only the chosen one is checked.
 */
package com.zenrorio.phoenix_tv.view.settings_page.adapters;

import android.content.res.TypedArray;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.SignalStatusHelper;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.stb.receiver.Command;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix_tv.presenter.settings_page.SettingsPresenterImpl;
import com.zenrorio.smotritv.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

public class SignalsAdapter extends RecyclerView.Adapter<SignalsAdapter.ViewHolder> {
    public static final String TAG = SignalsAdapter.class.getSimpleName();

    private final TypedArray signalsDrawables = ResourceHelper.getIntegerArray(R.array.signals_drawables);

    private boolean isHintNeeded;
    private final ArrayList<String> signalsTypes = new ArrayList<String>(Arrays.asList(ResourceHelper.getStringArray(R.array.signals_types)));
    /**
     * Half the types array: with four entries this gives two signal rows, one per source, each
     * having an available and an unavailable text.
     */
    private int itemCount = signalsTypes.size() / 2;
    /**
     * These four fields serve as both row positions and array indexes; swapSignalTypes exchanges
     * the values of INDEPENDENT and GSOP, while NO_INDEPENDENT and NO_GSOP stay fixed.
     */
    private int INDEPENDENT = 0;
    private int GSOP = 1;
    private int NO_INDEPENDENT = 2;
    private int NO_GSOP = 3;
    private final int TYPE_SIGNAL = 0, TYPE_HINT = 1;
    private int textSizeError;
    private int textSizeDefault;
    private final Map<Integer, Command> commandMap = new HashMap<>();
    private Receiver receiver;
    private Dictionary<Integer, Method> methodDictionary;
    private SettingsPresenterImpl settingsPresenter;
    private StreamingMode currentStreamingMode;
    private boolean isCapabilitiesUpdated = false;
    private boolean isSwapped = false;

    public SignalsAdapter(Receiver receiver, SettingsPresenterImpl settingsPresenter) {
        this.receiver = receiver;
        this.settingsPresenter = settingsPresenter;
        currentStreamingMode = settingsPresenter.getSelectedSignalSource();
        initDimen();
        updateReceiverCapabilities(receiver);
    }

    void initDimen() {
        textSizeError = ResourceHelper.getPixeDimension(R.dimen.tv_card_info_title_text_size);
        textSizeDefault = ResourceHelper.getPixeDimension(R.dimen.tv_row_header_text_size);

    }

    private void updateReceiverCapabilities(Receiver receiver) {
        Log.d(TAG, "updateReceiverCapabilities: ");
        if (receiver != null) {
            isCapabilitiesUpdated = false;
            updateItemCount();
            isCapabilitiesUpdated = true;
            // A receiver offering only GSOP, and a null receiver, get the GSOP row moved to the
            // top; this method runs only from the constructor, so the swap happens at most once.
            if (receiver.isGSOPDrmProvider() && !receiver.isIndependentStreaming()) {
                swapSignalTypes(receiver);
            }
            notifyDataSetChanged();
        } else {
            swapSignalTypes(receiver);
            notifyDataSetChanged();
        }

    }

    private void swapSignalTypes(Receiver receiver) {
        int temp;
        temp = INDEPENDENT;
        INDEPENDENT = GSOP;
        GSOP = temp;
        isSwapped = true;
        // Example: before the swap INDEPENDENT is 0 and GSOP 1; after it INDEPENDENT is 1 and GSOP
        // 0, and entries 0 and 1 of signalsTypes are exchanged, so the GSOP row is drawn at
        // position 0 and the independent row at 1, each still reading its own text.
        Collections.swap(signalsTypes, INDEPENDENT, GSOP);
    }

    void updateItemCount() {
        if (receiver != null) {
            isHintNeeded = receiver.isGSOPDrmProvider() && receiver.isIndependentStreaming();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootview = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_SIGNAL ? R.layout.settings_page_signal_item : R.layout.settings_page_hint_item,
                        parent,
                        false);
        return new ViewHolder(rootview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding proceeds when capabilities were processed or there is no receiver; a receiver
        // supplied later through updateList to an adapter built with null leaves
        // isCapabilitiesUpdated false, so its rows are not bound.
        if (!(isCapabilitiesUpdated || receiver == null)) {
            return;
        }
        boolean isActive;
        switch (getItemViewType(position)) {
            case TYPE_SIGNAL:
                isActive = false;
                // Positions are compared with the possibly swapped INDEPENDENT and GSOP values, so
                // after a swap position 0 is drawn as the GSOP row.
                if (position == INDEPENDENT) {
                    checkIsIndependent(holder, receiver != null ? receiver.isIndependentStreaming() : isActive);
                } else if (position == GSOP) {
                    if (receiver == null) {
                        // With no receiver the GSOP row depends only on whether SignalStatusHelper
                        // reports MDS online; otherwise the receiver must also be a GSOP provider.
                        isActive = SignalStatusHelper.getInstance().isMdsOnline();
                    } else {
                        isActive = receiver.isGSOPDrmProvider()
                                && SignalStatusHelper.getInstance().isMdsOnline();
                    }
                    checkIsGsop(holder, isActive);
                }
                break;
            case TYPE_HINT:
                Log.d(TAG, "onBindViewHolder: type hint");
                break;
        }
    }


    private void checkIsIndependent(ViewHolder holder, boolean isIndependent) {
        if (isIndependent ) {
            if (currentStreamingMode != null) {
                holder.checkBox.setChecked(currentStreamingMode.equals(StreamingMode.MODE_INDEPENDENT));
            }
            holder.setClickable(true);
            holder.signalSource.setText(signalsTypes.get(INDEPENDENT));
            // signalsDrawables is never swapped, so when isSwapped the GSOP field, now 0, gives
            // the independent icon's original slot.
            holder.imageView.setImageResource(signalsDrawables.getResourceId(isSwapped ? GSOP : INDEPENDENT, -1));
            if (receiver == null) {
                holder.setClickable(false);
                holder.checkBox.setChecked(false);
            } else if (!receiver.isGSOPDrmProvider()) {
                holder.setClickable(false);
                holder.checkBox.setChecked(true);
            }
            holder.updateInfoField(true);
            holder.streamingMode = StreamingMode.MODE_INDEPENDENT;

        } else {
            holder.setClickable(false);
            holder.signalSource.setText(signalsTypes.get(NO_INDEPENDENT));
            holder.imageView.setImageResource(signalsDrawables.getResourceId(NO_INDEPENDENT, -1));
            holder.updateInfoField(false);
        }
    }

    private void checkIsGsop(ViewHolder holder, Boolean  isGsopDrmProvider) {
        if (isGsopDrmProvider) {
            if (currentStreamingMode != null) {
                holder.checkBox.setChecked(currentStreamingMode.equals(StreamingMode.MODE_OTT));
            }
            holder.setClickable(true);
            holder.signalSource.setText(signalsTypes.get(GSOP));
            holder.imageView.setImageResource(signalsDrawables.getResourceId(isSwapped ? INDEPENDENT : GSOP, -1));
            // Without independent streaming GSOP is the only source, so the row is forced checked
            // and made unclickable.
            if (receiver == null || !receiver.isIndependentStreaming()) {
                holder.setClickable(false);
                holder.checkBox.setChecked(true);
            }
            holder.updateInfoField(true);
            holder.streamingMode = StreamingMode.MODE_OTT;
        } else {
            holder.setClickable(false);
            holder.signalSource.setText(signalsTypes.get(NO_GSOP));
            holder.imageView.setImageResource(signalsDrawables.getResourceId(NO_GSOP, -1));
            holder.updateInfoField(false);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int result;
        if (isHintNeeded) {
            // Example: with itemCount 2 and the hint, positions 0 and 1 are signals and position
            // 2, the extra item counted by getItemCount, is the hint.
            result = position <= itemCount - 1 ? TYPE_SIGNAL : TYPE_HINT;
        } else {
            result = TYPE_SIGNAL;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return itemCount + (isHintNeeded ? 1 : 0);
    }

    /**
     * Replaces the receiver and recomputes the hint but does not redo the swap, so row order stays
     * as set in the constructor.
     */
    void updateList(Receiver receiver) {
        this.receiver = receiver;
        updateItemCount();
        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final ImageView imageView;

        private final TextView signalSource;
        private StreamingMode streamingMode;
        private final TextView signalsHint;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_signal_image);
            checkBox = itemView.findViewById(R.id.checkBox);
            signalSource = itemView.findViewById(R.id.signal_hint);
            signalsHint = itemView.findViewById(R.id.signal_hint);
            updateCheckboxBehaviour();
        }

        void setClickable(boolean isClickable) {
            itemView.setClickable(isClickable);
        }

        void updateInfoField(boolean isComplete) {
            // Available rows use the default size and show the checkbox, while unavailable ones
            // use the error size and hide it; the sizes are in pixels as loaded by initDimen.
            signalSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, isComplete ? textSizeDefault : textSizeError);
            checkBox.setVisibility(isComplete ? View.VISIBLE : View.GONE);
        }

        private void updateCheckboxBehaviour() {
            // Stores the row's mode in the presenter, mirrors it in currentStreamingMode and
            // redraws every row, so the other row's checkbox is cleared when it is bound again.
            itemView.setOnClickListener(v -> {
                settingsPresenter.storeSelectedSignalSource(streamingMode);
                currentStreamingMode = streamingMode;
                notifyDataSetChanged();
            });
        }
    }
}
