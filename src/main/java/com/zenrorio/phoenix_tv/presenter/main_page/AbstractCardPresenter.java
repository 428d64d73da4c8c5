/*
 * Base leanback presenter for channel cards that show a program image, a title prefixed by a
 * highlighted start time, and a timeline progress bar. onCreateViewHolder loads shared pixel
 * sizes, builds the card and attaches a focus listener that enlarges the card and its timeline
 * while it has focus. Subclasses bind data through the abstract setters. They use
 * isLostMainSignal, setActiveState and updateSignalType to dim unavailable cards and to record
 * which streaming modes a channel can use now. The online flags come from setSignalLost and are
 * read on each isLostMainSignal call.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.main_page.ProgramImageCardView;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public abstract class AbstractCardPresenter extends Presenter {


    public static final String TAG = AbstractCardPresenter.class.getSimpleName();

    /**
     * Collapsed timeline height in raw pixels, applied directly as a layout height with no density
     * conversion.
     */
    static final int UNEXAPANDED_TIMELINE_HEIGHT = 6;
    /**
     * These sizes are static, so every presenter instance shares them, and each onCreateViewHolder
     * reloads them from resources.
     */
    protected static int cardViewWidth;
    protected static int cardViewHeight;
    protected boolean isTimeLineEnabled = true;
    static int EXPANDED_TIMELINE_HEIGHT;
    static int cardViewInfoTitleStartPaddingNotSelected;
    static int cardViewInfoTitleStartPaddingSelected;
    /**
     * Boxed, so setSignalLost must not receive null: isLostMainSignal unboxes it with the !
     * operator.
     */
    private Boolean isReceiverOnline = true;
    private boolean isMdsOnline = true;


    /**
     * Runs before each card is built, because getImageCardView sizes the card from cardViewWidth
     * and cardViewHeight.
     */
    private static void initStatics(Context context) {
        Resources res = context.getResources();
        EXPANDED_TIMELINE_HEIGHT = res.getDimensionPixelSize(R.dimen.pb_timeline_expanded_height);
        cardViewInfoTitleStartPaddingNotSelected = res.getDimensionPixelSize(R.dimen.cv_info_title_start_padding_not_selected);
        cardViewInfoTitleStartPaddingSelected = res.getDimensionPixelSize(R.dimen.cv_info_title_start_padding_selected);
        cardViewWidth = res.getDimensionPixelSize(R.dimen.cv_channel_image_width);
        cardViewHeight = res.getDimensionPixelSize(R.dimen.cv_channel_image_height);
    }

    /**
     * Acts on the pair from isLostMainSignal: true shows the dark overlay with the icon whose id
     * is in second, and false hides the overlay and makes the card clickable.
     */
    protected void setActiveState(Presenter.ViewHolder itemViewHolder, Pair<Boolean, Integer> isLostMainSignal, Channel channel) {
        if (isLostMainSignal.first) {

            setChannelLostSignal((ViewHolder) itemViewHolder, isLostMainSignal);
        } else {
            setChannelActiveAndPaid((ViewHolder) itemViewHolder);
        }
    }

    private void setChannelLostSignal(ViewHolder viewHolder, Pair<Boolean, Integer> isLostMainSignal) {
        viewHolder.darkOverlap.setVisibility(View.VISIBLE);
        viewHolder.lostSignalImage.setImageDrawable(ResourceHelper.getDrawable(isLostMainSignal.second));
        viewHolder.isNotActive = true;
    }

    private void setChannelActiveAndPaid(ViewHolder viewHolder) {
        viewHolder.darkOverlap.setVisibility(View.INVISIBLE);
        viewHolder.view.setClickable(true);
        viewHolder.isNotActive = false;
    }

    private void setChannelNotPaid(ViewHolder viewHolder) {
        viewHolder.darkOverlap.setVisibility(View.VISIBLE);
        viewHolder.lostSignalImage.setImageResource(R.drawable.ic_no_pay);
        viewHolder.isNotActive = true;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        initStatics(viewGroup.getContext());
        ProgramImageCardView cardView = getImageCardView(viewGroup);
        ViewHolder viewHolder = new ViewHolder(cardView);
        cardView.setOnFocusChangeListener(new CardOnFocusChangeListener(viewHolder));
        return viewHolder;
    }

    /**
     * Records on the holder which streaming modes the channel can use. A channel with both modes
     * gets only the modes whose connection is up now, checked on the receiver controller and MDS
     * singletons rather than on the setSignalLost flags. For example, a connected receiver with
     * MDS offline gives [MODE_INDEPENDENT], and both down gives an empty array. A null channel, or
     * one with neither mode, leaves the holder's previous value.
     */
    protected void updateSignalType(ViewHolder viewHolder, Channel channel) {


        if (channel != null) {
            if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT) && channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {


                ArrayList<StreamingMode> streamingModes = new ArrayList<>();
                if (MasterController.getInstance().isConnected())
                    streamingModes.add(StreamingMode.MODE_INDEPENDENT);
                if (MDSInteractor.getInstance().getConnectionState().equals(MdsConnectionState.ONLINE)) {
                    streamingModes.add(StreamingMode.MODE_OTT);
                }
                viewHolder.setStreamingMode(streamingModes.toArray(new StreamingMode[streamingModes.size()]));


            } else if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
                viewHolder.setStreamingMode(StreamingMode.MODE_OTT);
            } else if (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
                viewHolder.setStreamingMode(StreamingMode.MODE_INDEPENDENT);
            }

        }


    }

    /**
     * Returns (lost, drawable id), with -1 meaning no icon. Both sources offline marks every
     * channel lost with no icon. Otherwise only single-mode channels can be lost: independent-only
     * with the receiver offline gives (true, ic_no_stb), and OTT-only with MDS offline gives
     * (true, ic_no_ott). A both-mode channel with one source still online gives (false, -1). The
     * item must be a Channel or the cast throws.
     */
    protected Pair<Boolean, Integer> isLostMainSignal(Object item) {
        Channel channel = (Channel) item;
        boolean result = false;
        int image = -1;
        if (!isReceiverOnline && !isMdsOnline) {
            result = true;
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)
                && !channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
            if (!isReceiverOnline) {
                result = true;
                image = R.drawable.ic_no_stb;
            }
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT)
                && !channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            if (!isMdsOnline) {
                result = true;
                image = R.drawable.ic_no_ott;
            }
        }
        return new Pair<>(result, image);
    }

    protected abstract void setData(ViewHolder viewHolder, Object o);

    protected abstract void setImage(ViewHolder viewHolder, Object o);

    protected abstract void setTimeProgress(ViewHolder viewHolder, EpgEvent currentEpgEvent);

    /**
     * Writes the event's formatted start time and name into the title, with the time coloured by
     * getTimeSpannable.
     */
    protected void setTitle(Presenter.ViewHolder holder, EpgEvent currentEpg) {
        addTimeSpannableToTitle(((ViewHolder) holder).title, TimeUtils.formatDateMilis(null, currentEpg.getStartTime()), currentEpg.getName());
    }

    protected void updateTimeLineProgress(Presenter.ViewHolder holder, int progress1, int duration) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Max is set before progress because ProgressBar clamps progress to the current max; in
        // the other order, a value above the old max would be cut.
        viewHolder.timeProgressBar.setMax(duration);
        viewHolder.timeProgressBar.setProgress(progress1);
        viewHolder.timeProgress.setText(TimeUtils.formatDateMilisPastLeftUTC(duration, progress1));
        viewHolder.timlineFrame.requestLayout();
    }

    /**
     * Holds the card's child views, looked up once when the card is created, plus the bound item
     * and the streaming modes set by updateSignalType.
     */
    public class ViewHolder extends Presenter.ViewHolder {

        private StreamingMode[] streamingMode;
        public Object item;
        public io.reactivex.disposables.Disposable disposable;

        public void setTitle(String title) {
            this.title.setText(title);
        }

        public void setItem(Object item) {
            this.item = item;
        }

        /**
         * Starts true, so a card counts as inactive until setActiveState clears it.
         */
        private boolean isNotActive = true;

        private FrameLayout darkOverlap;
        private ImageView lostSignalImage;
        private ProgressBar timeProgressBar;
        private FrameLayout timlineFrame;
        private ImageView mainImage;
        private TextView title;
        private TextView timeProgress;
        private RelativeLayout infoField;
        private RelativeLayout cardContainer;
        private ProgramImageCardView cardView;

        /**
         * Expects a ProgramImageCardView that contains all these ids; the cast fails otherwise,
         * and a missing id leaves its field null.
         */
        ViewHolder(View view) {
            super(view);
            cardView = ((ProgramImageCardView) view);
            timlineFrame = ((FrameLayout) view.findViewById(R.id.content_frame_timeline));
            darkOverlap = ((FrameLayout) view.findViewById(R.id.dark_overlap));
            timeProgress = ((TextView) view.findViewById(R.id.tv_time_progress));
            mainImage = ((ImageView) view.findViewById(R.id.main_image));
            title = ((TextView) view.findViewById(R.id.title_text));
            infoField = ((RelativeLayout) view.findViewById(R.id.info_field));
            timeProgressBar = ((ProgressBar) view.findViewById(R.id.pb_timeline));
            cardContainer = (RelativeLayout) view.findViewById(R.id.rl_card_container);
            lostSignalImage = (ImageView) view.findViewById(R.id.lost_signal_image);
        }

        public ProgramImageCardView getCardView() {
            return cardView;
        }

        public FrameLayout getTimlineFrame() {
            return timlineFrame;
        }

        public FrameLayout getDarkOverlap() {
            return darkOverlap;
        }

        public TextView getTimeProgress() {
            return timeProgress;
        }

        public ProgressBar getTimeProgressBar() {
            return timeProgressBar;
        }

        public ImageView getMainImage() {
            return mainImage;
        }

        public TextView getTitle() {
            return title;
        }

        public RelativeLayout getInfoField() {
            return infoField;
        }

        public RelativeLayout getCardContainer() {
            return cardContainer;
        }

        public void setStreamingMode(StreamingMode... streamingMode) {
            this.streamingMode = streamingMode;
        }

        public boolean isNotActive() {
            return isNotActive;
        }

        public StreamingMode[] getStreamingModes() {
            return this.streamingMode;
        }

        /**
         * Animates the parent FrameLayout rather than the card, pivoting on the card's centre; the
         * parent must be a FrameLayout or the cast throws.
         */
        void scaleView(float fromScalePoint, float toScalePoint) {

            Animation anim = new ScaleAnimation(
                    fromScalePoint, toScalePoint, // Start and end values for the X axis scaling
                    fromScalePoint, toScalePoint, // Start and end values for the Y axis scaling
                    view.getWidth() / 2, // Pivot point of X scaling
                    view.getHeight() / 2); // Pivot point of Y scaling
            anim.setFillAfter(true); // Needed to keep the result of the animation
            anim.setDuration(200);

            ((FrameLayout) view.getParent()).startAnimation(anim);
        }
    }

    /**
     * One listener per card, created in onCreateViewHolder and bound to that card's holder.
     */
    private static class CardOnFocusChangeListener implements View.OnFocusChangeListener {

        private final ViewHolder viewHolder;

        CardOnFocusChangeListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // With focus, the title allows two lines with an ellipsis. The timeline grows to
            // EXPANDED_TIMELINE_HEIGHT with its time label shown, the info padding switches to the
            // selected value, and the card scales from 1 to 1.2.
            if (hasFocus) {
                viewHolder.title.setSingleLine(false);
                viewHolder.title.setMaxLines(2);
                viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.timlineFrame.getLayoutParams().height = EXPANDED_TIMELINE_HEIGHT;
                viewHolder.timlineFrame.setBackgroundColor(Color.parseColor("#80ffc400"));

                viewHolder.cardView.findViewById(R.id.tv_time_progress).setVisibility(View.VISIBLE);
                viewHolder.infoField.setPadding(cardViewInfoTitleStartPaddingSelected, 0, cardViewInfoTitleStartPaddingSelected, viewHolder.infoField.getPaddingBottom());
                viewHolder.scaleView(1.f, 1.2f);


            } else {
                // Without focus, the timeline collapses to UNEXAPANDED_TIMELINE_HEIGHT, the time
                // label hides, the title goes back to one line and the card scales from 1.2 back
                // to 1.
                view.findViewById(R.id.content_frame_timeline).getLayoutParams().height = UNEXAPANDED_TIMELINE_HEIGHT;
                viewHolder.timlineFrame.setBackgroundColor(Color.parseColor("#66000000"));

                viewHolder.cardView.findViewById(R.id.tv_time_progress).setVisibility(View.INVISIBLE);
                viewHolder.title.setSingleLine(true);
                viewHolder.infoField.setPadding(cardViewInfoTitleStartPaddingNotSelected, 0, cardViewInfoTitleStartPaddingSelected, viewHolder.infoField.getPaddingBottom());
                viewHolder.scaleView(1.2f, 1.f);

            }
        }
    }

    protected void addTimeSpannableToTitle(TextView title, String startTime, String titleName) {
        title.setText(getTimeSpannable(startTime, titleName));
    }

    /**
     * Joins the two texts with a space and colours only the left part: "20:00" and "News" give
     * "20:00 News", with characters 0 to 5 in the focused colour.
     */
    private Spannable getTimeSpannable(String leftText, String rightText) {
        String result = String.format("%s %s", leftText, rightText);
        Spannable sbt = new SpannableString(result);
        sbt.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(
                R.color.focused)), 0, leftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sbt;
    }


    @NonNull
    private ProgramImageCardView getImageCardView(ViewGroup viewGroup) {
        ProgramImageCardView cardView = new ProgramImageCardView(viewGroup.getContext(), true, cardViewWidth, cardViewHeight);
        // The info region shows only while the card is activated.
        cardView.setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ACTIVATED);
        return cardView;
    }


    /**
     * Stores the source states that later isLostMainSignal calls read; it does not itself change
     * cards already on screen.
     */
    public void setSignalLost(Boolean isReceiverOnline, boolean isMdsOnline) {
        this.isReceiverOnline = isReceiverOnline;
        this.isMdsOnline = isMdsOnline;
    }


}
