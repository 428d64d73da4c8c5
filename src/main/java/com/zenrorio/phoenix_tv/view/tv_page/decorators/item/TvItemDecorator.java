/*
 * Base for the TV page item decorators. It reads the shared scale and elevation values in its
 * constructor and gives holders their container and icon lookups. elevate combines elevation,
 * container scaling and image width scaling into one focus effect. Subclasses supply the concrete
 * holder, wrap the focus listener and define how alpha changes with focus.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.item;

import android.annotation.SuppressLint;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.smotritv.R;

public abstract class TvItemDecorator implements ItemDecorator {
    public static final String TAG = TvItemDecorator.class.getSimpleName();
    protected float DEFAULT_ALPHA = 1f;
    protected final float DEFAULT_SCALE = 1.0f;
    protected float itemWidthScale;
    private int elevationValue;
    protected float imageScale;

    /**
     * Calls initDimens, which subclasses override, before their own constructors run. Fields
     * assigned there must therefore have no initializers, or those initializers would overwrite
     * them.
     */
    TvItemDecorator() {
        initDimens();
    }

    protected void initDimens() {
        itemWidthScale = ResourceHelper.getDimenFloatById(R.dimen.itemWidthScale);
        imageScale = ResourceHelper.getDimenFloatById(R.dimen.imageScale);
        elevationValue = ResourceHelper.getDimenIntegerById(R.integer.tv_page_item_elevation_value);
    }

    public abstract BaseViewHolder getViewHolder(View view);

    public abstract void setOnFocusChangeListener(BaseViewHolder viewHolder,
                                                  View.OnFocusChangeListener onFocusChangeListener);

    /**
     * The container is scaled first, then the image width.
     */
    private void setScale(float scale, float containerScale, BaseViewHolder viewHolder) {
        scaleContainer(scale, containerScale, viewHolder);
        scaleImageToDimen(scale, containerScale, viewHolder);
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        public final ViewGroup itemContainer;
        private final TvItemDecorator tvItemDecorator;
        /**
         * Package-private so subclasses can read it directly; it is written only through
         * setSelected.
         */
        boolean isSelected;

        BaseViewHolder(View itemView, TvItemDecorator tvItemDecorator) {
            super(itemView);
            this.tvItemDecorator = tvItemDecorator;
            this.itemContainer = (ViewGroup) itemView.findViewById(R.id.item_container);
            this.image = (ImageView) itemView.findViewById(androidx.core.R.id.icon);
        }

        public TvItemDecorator getTvItemDecorator() {
            return tvItemDecorator;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
            // Copies the flag into the view's selected state so selector drawables follow it.
            itemView.setSelected(selected);
            this.itemView.requestLayout();
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

    /**
     * Cached once per decorator, so every holder scaled by this decorator uses the width read from
     * the first image it saw.
     */
    private int mWidth ;
    @Override
    public void scaleImageToDimen(float scale, float startScale, BaseViewHolder viewHolder) {
        View image = viewHolder.image;
        // Only the difference between the two scales applies. elevate passes imageScale and
        // itemWidthScale, so 1.2 and 1.1 give 1.1, while 1.0 and 1.0 give 1.0 and restore the
        // cached width.
        float newScale = 1.0f+(scale - startScale);
        int width =   0;


        // Remember the original image width on first use
        if ( mWidth == 0 ) {
            mWidth = image.getLayoutParams().width;
        }

        width = mWidth;

        // The compound assignment truncates back to int: 200 × 1.1 gives 220.
        width *=newScale;

        image.getLayoutParams().width = width;
        image.requestLayout();
    }


    private void scaleContainer(float scale, float containerScale, BaseViewHolder viewHolder) {
        // Width scales by containerScale and height by scale.
        viewHolder.itemContainer.setScaleX(containerScale);
        viewHolder.itemContainer.setScaleY(scale);
    }

    /**
     * View.setElevation exists only from API 21.
     */
    @SuppressLint("NewApi")
    private void setElevation(int elevation, BaseViewHolder viewHolder) {
        viewHolder.itemContainer.setElevation(elevation);
    }

    /**
     * Focused items get the resource elevation and the two scales. Unfocused ones go back to zero
     * elevation and a scale of 1.
     */
    public void elevate(boolean elevate, BaseViewHolder viewHolder) {
        if (elevate) {
            setElevation(elevationValue, viewHolder);
            setScale(imageScale, itemWidthScale, viewHolder);
        } else {
            setElevation(0, viewHolder);
            setScale(DEFAULT_SCALE, DEFAULT_SCALE, viewHolder);
        }
    }

    public abstract void setAlpha(boolean focused, BaseViewHolder itemViewHolder);
}
