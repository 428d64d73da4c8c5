/*
 * Styles program rows of the TV page. The adapter gets holders from getViewHolder and registers
 * the wrapped focus listener through setOnFocusChangeListener. On each event the listener forwards
 * to the caller and resets the holder stored in prevSelected. It then elevates and restores the
 * new holder, and adds margins sized from the image scale. setActiveMode switches a row between a
 * narrow collapsed layout and a wide layout with room for the action buttons. The sizes and alphas
 * used by all of these are read once from resources in initDimens.
 */
package com.zenrorio.phoenix_tv.view.tv_page.decorators.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix_tv.utils.AnimatorUtils;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.Disposable;

public class ProgramItemViewDecorator extends TvItemDecorator {

    public static final String TAG = ProgramItemViewDecorator.class.getSimpleName();
    /**
     * Like the alphas below, these sizes are assigned in initDimens during the base constructor,
     * so none has a field initializer that would later overwrite them.
     */
    private int programItemWidthNotActive;
    private int programItemWidthActive;

    private float programNameSizeActive;
    private float progressTimeActiveAlpha;

    private float programNameSizeNotActive;
    private float programNameNotActiveAlpha;
    private float programNameActiveAlpha;

    private int itemContainerActiveLeftPadding;
    private int programBtnContainerMargin;
    private int programBtnContainerWidth;
    private float itemBackGroundNotActiveAlpha;
    /**
     * The last holder that got a focus event through this decorator's listener. It is shared by
     * all its holders so the next one can reset it.
     */
    public ViewHolder prevSelected;


    public class ViewHolder extends BaseViewHolder {
        public Disposable disposable;
        public TextView dateItemText;
        public TextView programDescription;
        public ProgressBar progressBar;
        public TextView progresBarTime;
        public TextView programName;
        public ImageView programImage;
        public View fader;
        public Button buttonFirstAction;
        public Button buttonSecondAction;
        LinearLayout btnContainer;
        /**
         * Date rows set this so setAlpha leaves them unchanged.
         */
        public boolean isDate = false;

        public ViewHolder(final View itemView) {
            super(itemView, ProgramItemViewDecorator.this);
            programImage = (ImageView) itemView.findViewById(androidx.core.R.id.icon);
            programName = (TextView) itemView.findViewById(R.id.name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_timeline);
            progresBarTime = (TextView) itemView.findViewById(R.id.tv_time_progress);

            programDescription = (TextView) itemView.findViewById(R.id.tv_program_description);
            btnContainer = (LinearLayout) itemView.findViewById(R.id.ll_program_action_btn_container);
            buttonFirstAction = (Button) itemView.findViewById(R.id.button_more_info);
            buttonSecondAction = (Button) itemView.findViewById(R.id.second_button);
            dateItemText = (TextView) itemView.findViewById(R.id.tv_fragment_program_item_date_tv);
            fader = itemView.findViewById(R.id.program_item_fade);

            // The lookup can return null, so the focus hook is installed only when the container
            // exists.
            if (btnContainer != null) {
                // Dim the item while one of its action buttons has focus
                btnContainer.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
                    // The listener is global to the view tree and fires on every focus change.
                    // Only direct children of btnContainer count as a button; any other view, or
                    // null, clears the dim.
                    if (btnContainer.indexOfChild(newFocus) != -1) {
                        fader.setAlpha(0.3f);
                    } else {
                        fader.setAlpha(0);
                    }
                });
            }
        }
    }


    private class OnFocusChangeListener implements View.OnFocusChangeListener {
        private final ViewHolder viewHolder;
        private final View.OnFocusChangeListener onFocusChangeListener;

        OnFocusChangeListener(ViewHolder viewHolder, View.OnFocusChangeListener onFocusChangeListener) {
            this.viewHolder = viewHolder;
            this.onFocusChangeListener = onFocusChangeListener;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            onFocusChangeListener.onFocusChange(v, hasFocus);

            // Unlike the channel listener, everything from here on runs whether focus was gained
            // or lost. A different previous holder is deselected, lowered, faded and has its
            // margins cleared before this holder replaces it.
            if (prevSelected != null && prevSelected != this.viewHolder) {
                prevSelected.setSelected(false);
                elevate(false, prevSelected);
                setAlpha(false, prevSelected);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) prevSelected.itemView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                this.viewHolder.setSelected(true);
                prevSelected = this.viewHolder;
            } else {
                this.viewHolder.setSelected(true);
                prevSelected = this.viewHolder;
            }

            // elevate clears this holder's margins, so it must run before the margins below are
            // set, or they would be wiped.
            elevate(true, viewHolder);
            setAlpha(true, viewHolder);

            // The gap grows with the image scale: a 100 px tall item with imageScale 1.2 gets
            // (int)(100 × 0.2) = 20 px.
            int marginLeft = (int) ((viewHolder.itemView.getHeight()) * (imageScale - 1));
            int marginTop = marginLeft;
            int marginBottom = marginTop;

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
            // Adapter position 0 gets no top margin so the first row stays flush with the list
            // top. Every row gets the bottom margin.
            layoutParams.setMargins(0, this.viewHolder.getAdapterPosition() == 0 ? 0 : marginLeft,
                    0, marginBottom);

            final View itemView = viewHolder.itemView;

            // Layout is posted to run after this callback returns, not requested during it.
            itemView.post(itemView::requestLayout);
        }
    }

    /**
     * With notActive true the row collapses: description, buttons, image and progress views are
     * hidden, the name shrinks and dims, elevation is removed and the narrow width applies. With
     * false it expands to the active width plus room for the buttons. Expects every looked-up
     * view, btnContainer included, to exist.
     */
    public void setActiveMode(ViewHolder holder, boolean notActive) {

        if (notActive) {
            holder.programDescription.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
            holder.programImage.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.progresBarTime.setVisibility(View.GONE);

            holder.programName.setAlpha(programNameNotActiveAlpha);
            holder.programName.setTextSize(programNameSizeNotActive);

            if (holder.isSelected()) {
                // A duration of 0 applies the background alpha at once. Only the selected row's
                // background changes.
                AnimatorUtils.prepareViewAlphaAnimator(holder.itemContainer.getBackground(), itemBackGroundNotActiveAlpha)
                        .setDuration(0)
                        .start();
            }

            // Only the left padding is reset to 0; the other three sides keep their values. The
            // active branch does the same.
            holder.itemContainer.setPadding(0, holder.itemContainer.getPaddingTop(),
                    holder.itemContainer.getPaddingRight(), holder.itemContainer.getPaddingBottom());

            holder.itemView.getLayoutParams().width = programItemWidthNotActive;
            elevate(false, holder);

        } else {
            holder.programImage.setVisibility(View.VISIBLE);
            holder.progresBarTime.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the buttons' space in the layout; they become visible only on the
            // selected row.
            holder.btnContainer.setVisibility(View.INVISIBLE);


            holder.progresBarTime.setAlpha(progressTimeActiveAlpha);
            // Image alpha uses the 0 to 255 range, so an alpha of 0.8 becomes 204.
            holder.programImage.setImageAlpha((int) (255 * programNameActiveAlpha));
            holder.programName.setAlpha(programNameActiveAlpha);
            holder.programName.setTextSize(programNameSizeActive);

            if (holder.isSelected()) {
                AnimatorUtils.prepareViewAlphaAnimator(holder.itemContainer.getBackground(), DEFAULT_ALPHA)
                        .setDuration(0)
                        .start();

                holder.btnContainer.setVisibility(View.VISIBLE);
            }

            holder.itemContainer.setPadding(0, holder.itemContainer.getPaddingTop(),
                    holder.itemContainer.getPaddingRight(), holder.itemContainer.getPaddingBottom());

            // The expanded width adds the buttons' margin and width to the active width: 300 + 10
            // + 120 gives 430 px.
            holder.itemView.getLayoutParams().width = programItemWidthActive + programBtnContainerMargin + programBtnContainerWidth;
        }

        // The width written into the layout params takes effect only on this layout pass.
        holder.itemView.requestLayout();
    }

    @Override
    protected void initDimens() {
        // Runs inside the base constructor, after the shared scale and elevation values are read.
        super.initDimens();
        programItemWidthNotActive = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_width_not_active);
        programItemWidthActive = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_width_active);
        programBtnContainerWidth = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_action_btn_container_width);
        programBtnContainerMargin = ResourceHelper.getPixeDimension(R.dimen.tv_fragment_program_item_action_btn_container_left_margin);

        programNameSizeNotActive = ResourceHelper.getPixeDimension(R.dimen.tv_page_program_name_size_not_active);
        programNameSizeActive = ResourceHelper.getPixeDimension(R.dimen.tv_page_program_name_size_active);

        itemContainerActiveLeftPadding = ResourceHelper.getPixeDimension(R.dimen.tv_page_programm_item_active_left_padding);
        programNameNotActiveAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_program_name_not_active_alpha);
        itemBackGroundNotActiveAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_program_item_background_not_active_alpha);
        programNameActiveAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_program_name_active_alpha);
        progressTimeActiveAlpha = ResourceHelper.getDimenFloatById(R.dimen.tv_page_program_progress_time_active_alpha);

    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setOnFocusChangeListener(BaseViewHolder viewHolder, View.OnFocusChangeListener onFocusChangeListener) {
        ((ViewHolder) viewHolder).itemContainer.setOnFocusChangeListener(
                new OnFocusChangeListener((ViewHolder) viewHolder, onFocusChangeListener));
    }

    @Override
    public void elevate(boolean elevate, BaseViewHolder viewHolder) {
        // After the base elevation and scaling, the margins are always cleared, so the focus
        // margins disappear whenever elevate runs on this holder.
        super.elevate(elevate, viewHolder);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        viewHolder.itemView.requestLayout();
    }

    @Override
    public void setAlpha(boolean focused, BaseViewHolder itemViewHolder) {
        ViewHolder viewHolder = (ViewHolder) itemViewHolder;
        // Date rows keep their current look.
        if (!viewHolder.isDate) {
            if (focused) {
                viewHolder.programDescription.setVisibility(View.VISIBLE);
                viewHolder.btnContainer.setVisibility(View.VISIBLE);
                viewHolder.programName.setAlpha(DEFAULT_ALPHA);
                // ImageView.setAlpha(int) sets the image alpha on the 0 to 255 scale, the same as
                // setImageAlpha in the other branch.
                viewHolder.programImage.setAlpha(255);

            } else {
                viewHolder.programDescription.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the row's width while it is unfocused.
                viewHolder.btnContainer.setVisibility(View.INVISIBLE);
                viewHolder.programName.setAlpha(0.8f);
                // 204 is 80% of 255, matching the 0.8 alpha given to the name.
                viewHolder.programImage.setImageAlpha(204);
            }

        }

    }
}
