/*
 * Builds a leanback program card by inflating the card layout into itself, sizing the main image,
 * its container and the dark overlay, styling the info field under the image and, when the
 * timeline is enabled, adding a hidden progress timeline above that field. initDimens resolves
 * sizes and colors into fields before initCardView applies them. setSelected then swaps the info
 * field's background between the focused color and transparent, and raises the card above its
 * siblings.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

public class ProgramImageCardView extends BaseCardView {

    public static final String TAG = ProgramImageCardView.class.getSimpleName();

    /**
     * The info_field view, not the card itself, receives the selected and default background
     * colors.
     */
    private View cardRootView;
    private int cardViewWidth;
    private int cardViewHeight;
    private int cardViewInfoHeight;
    private int sSelectedBackgroundColor;
    private int sDefaultBackgroundColor;
    private int cardViewInfoTitleStartPaddingNotSelected;
    /**
     * The four-argument constructor overwrites this before initInfoField reads it, and that value
     * decides whether the timeline frame is added.
     */
    private boolean isTimelineVisible = true;



    /**
     * Delegates to the full constructor first, so inflation and layout setup run before these two
     * fields are assigned.
     */
    public ProgramImageCardView(Context context, boolean isTimelineVisible, int cardViewWidth, int cardViewHeight) {
        this(context, null, 0, isTimelineVisible);
        this.cardViewWidth = cardViewWidth;
        this.cardViewHeight = cardViewHeight;
    }

    public ProgramImageCardView(Context context, boolean isTimelineVisible) {
        this(context, isTimelineVisible, 0, 0);
    }

    public ProgramImageCardView(Context context) {
        this(context, true, 0, 0);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and initDimens must fill
     * the size and color fields before initCardView uses them.
     */
    public ProgramImageCardView(Context context, AttributeSet attrs, int defStyleAttr, boolean isTimelineVisible) {
        super(context, attrs, defStyleAttr);

        this.isTimelineVisible = isTimelineVisible;

        inflate(context, R.layout.program_card_view, this);
        cardRootView = findViewById(R.id.info_field);
        initDimens(context);
        initCardView();
        setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
    }

    private void initDimens(Context context) {
        // A zero height means no explicit size, so both width and height come from the channel
        // image dimension resources.
        if(cardViewHeight == 0) {
            cardViewWidth = context.getResources().getDimensionPixelSize(R.dimen.cv_channel_image_width);
            cardViewHeight = context.getResources().getDimensionPixelSize(R.dimen.cv_channel_image_height);
        }

        cardViewInfoHeight = context.getResources().getDimensionPixelSize(R.dimen.cv_channel_info_title_size);
        sDefaultBackgroundColor = context.getResources().getColor(R.color.transparent);
        sSelectedBackgroundColor = context.getResources().getColor(R.color.tv_card_description_background_focused_color);

        cardViewInfoTitleStartPaddingNotSelected = context.getResources().getDimensionPixelSize(R.dimen.cv_info_title_start_padding_not_selected);

    }

    private void initCardView() {
        setMainImageDimensions(cardViewWidth, cardViewHeight);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(sDefaultBackgroundColor);
        updateCardBackgroundColor(this, false);
        initInfoField(ProgramImageCardView.this);
    }

    /**
     * Only the container's width changes, while the image and the dark overlay get both width and
     * height. The params are edited in place without requestLayout, which takes effect because
     * this runs from the constructor before the first layout pass.
     */
    private void setMainImageDimensions(int widthPx, int heightPx) {

        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_card_container);
        ViewGroup.LayoutParams rlParams = rlContainer.getLayoutParams();
        rlParams.width = widthPx;

        ViewGroup.LayoutParams lp = getMainImageView().getLayoutParams();
        lp.height = heightPx;
        lp.width = widthPx;
        View darkLap = getDarkOverLap();
        darkLap.getLayoutParams().height = heightPx;
        darkLap.getLayoutParams().width = widthPx;
    }

    /**
     * Centers the title vertically, forces a single line and sets equal start and end padding on
     * the info field, keeping its top and bottom padding.
     */
    private void initInfoField(ProgramImageCardView imageCardView) {

        RelativeLayout infoField = (RelativeLayout) imageCardView.findViewById(R.id.info_field);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoField.findViewById(R.id.title_text).getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ((TextView) imageCardView.findViewById(R.id.title_text)).setSingleLine(true);
        infoField.setPadding(cardViewInfoTitleStartPaddingNotSelected, infoField.getPaddingTop(), cardViewInfoTitleStartPaddingNotSelected, infoField.getPaddingBottom());

        if(isTimelineVisible) {
            addTimeLineToInfoField(infoField);
        }
    }

    public ImageView getMainImageView() {
        return (ImageView) findViewById(R.id.main_image);
    }

    public void setType(String type) {
        ((TextView) findViewById(R.id.signal_type)).setText(type);
    }

    private void addTimeLineToInfoField(ViewGroup infoField) {
        // Inflating against infoField without attaching gives the frame RelativeLayout params,
        // which the cast below relies on.
        FrameLayout view = (FrameLayout) LayoutInflater.from(infoField.getContext()).inflate(R.layout.program_timeline, infoField, false);
        View timeline = view.findViewById(R.id.tv_time_progress);
        timeline.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The ABOVE rule anchors to info_field, so the frame has to be added to the info field's
        // RelativeLayout parent for the rule to apply.
        lp.addRule(RelativeLayout.ABOVE, R.id.info_field);
        // The timeline mirrors the parent's focused and selected state, so its state-list
        // drawables follow the card.
        view.setDuplicateParentStateEnabled(true);

        ((RelativeLayout) infoField.getParent()).addView(view);
    }

    private void updateCardBackgroundColor(ProgramImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        cardRootView.setBackgroundColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Recolors the info field, then brings the card to the front so a selected card is drawn
        // over its neighbours in the row.
        super.setSelected(selected);
        updateCardBackgroundColor(this, selected);
        bringToFront();
    }

    public View getDarkOverLap() {
        return findViewById(R.id.dark_overlap);
    }
}
