/*
 * Backs the drawer's RecyclerView. A header at adapter position 0 shows the receiver description
 * and the device name, and each later position p shows menu item p - 1. Items carry the icons, a
 * click listener and a fragment class. createItemFragment builds that fragment, with any Bundle
 * stored by setSavedState as its arguments. setSelectedItem remembers one selected position and
 * redraws the old and new rows so that only one shows its selected icon.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list: a header (receiver and device) at position 0, then the menu items.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class DrawerItem {
        public String title;
        public Drawable icon;
        public Drawable selectedIcon;
        public String tag;
        public Class<? extends Fragment> fragmentClass;
        public View.OnClickListener listener;
        /**
         * Set through setSavedState, then passed as the arguments of the fragment that
         * createItemFragment instantiates.
         */
        Bundle savedState;

        public DrawerItem(String title, Drawable icon, Drawable selectedIcon, String tag, Class<? extends Fragment> fragmentClass) {
            this.title = title;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    private final List<DrawerItem> mItems = new ArrayList<>();
    private String mStbDescription = "";
    private String mDeviceName = "";
    /**
     * -1 means no item is selected.
     */
    private int mSelectedPosition = -1;

    public DrawerAdapter(Context context) {
        mContext = context;
    }

    public void setHeaderData(String stbDescription, String deviceName) {
        mStbDescription = stbDescription;
        mDeviceName = deviceName;
        // The header is always at position 0.
        notifyItemChanged(0);
    }

    public void addItem(DrawerItem item) {
        mItems.add(item);
        // After the add, the size equals the new item's adapter position because of the header
        // offset. For example, the first item goes to position 1.
        notifyItemInserted(mItems.size());
    }

    public DrawerItem getItem(int position) {
        // Returns null for the header at 0 and for anything past the last item. Otherwise it
        // shifts by one, so position 3 maps to mItems index 2.
        if (position < 1 || position > mItems.size())
            return null;
        return mItems.get(position - 1);
    }

    public void setSavedState(int position, Bundle state) {
        DrawerItem item = getItem(position);
        if (item != null)
            item.savedState = state;
    }

    public Fragment createItemFragment(int position, Context context) {
        DrawerItem item = getItem(position);
        if (item == null || item.fragmentClass == null)
            return null;
        // Fragment.instantiate sets savedState as the new fragment's arguments. If none was
        // stored, it is null.
        return Fragment.instantiate(context, item.fragmentClass.getName(), item.savedState);
    }

    public void setSelectedItem(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        // The old row is redrawn only if there was a previous selection.
        if (old != -1)
            notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return mItems.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER)
            return new HeaderHolder(inflater.inflate(R.layout.drawer_header, parent, false));
        return new ItemHolder(inflater.inflate(R.layout.drawer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.stbDescription.setText(mStbDescription);
            header.deviceName.setText(mDeviceName);
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Never null here: on this branch the position is at least 1 and below getItemCount.
            DrawerItem item = getItem(position);
            boolean selected = position == mSelectedPosition;
            itemHolder.title.setText(item.title);
            // The selected row shows selectedIcon and every other row shows icon.
            itemHolder.icon.setImageDrawable(selected ? item.selectedIcon : item.icon);
            itemHolder.itemView.setSelected(selected);
            itemHolder.itemView.setOnClickListener(item.listener);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView stbDescription;
        final TextView deviceName;

        HeaderHolder(View v) {
            super(v);
            stbDescription = v.findViewById(R.id.drawer_header_stb);
            deviceName = v.findViewById(R.id.drawer_header_device);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ItemHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.drawer_item_icon);
            title = v.findViewById(R.id.drawer_item_title);
        }
    }
}
