/*
 * Shows a Leanback playback controls row for one channel: name, poster, current programme title,
 * start and end times, a timer and a progress bar. createRowViewHolder reads resource values,
 * inflates the layout and keeps the created holder in a field that every setter writes to, so it
 * must run before any bind. onBindRowViewHolder draws once, then subscribes to a five-second
 * main-thread interval that redraws from the EPG provider. onUnbindRowViewHolder disposes that
 * subscription. When the channel has no current event, only the name and banner image are
 * refreshed.
 */
package com.zenrorio.helpers.tv_streaming

import android.content.Context
import androidx.leanback.widget.RowPresenter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zenrorio.phoenix.App
import com.zenrorio.phoenix.Channel
import com.zenrorio.phoenix.EpgEvent
import com.zenrorio.phoenix.stb.ChannelBannerProvider
import com.zenrorio.phoenix_tv.utils.TimeUtils
import com.zenrorio.smotritv.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class PlayerControlsRowPresenter : RowPresenter {

    /**
     * Pixel width forced onto the channel image's layout params in createRowViewHolder.
     */
    private var channelImageviewWidth: Int = 0

    /**
     * Only the latest created holder is kept, and all setters draw into it.
     */
    private lateinit var viewHolder: ViewHolder

    private var viewAlphaNotFocused: Float = 0.toFloat()

    private var playbackScaleAnimationDuration: Int = 0

    /**
     * Cold stream, so each subscribe starts its own timer that emits 0, 1, 2… every five seconds
     * on the main thread, where touching views is allowed.
     */
    private lateinit var timeUpdateObservable: Observable<Long>

    /**
     * Subscription from the most recent bind, released on unbind.
     */
    private lateinit var disposable : Disposable
    private lateinit var onKeyListener : View.OnKeyListener

    /**
     * Reads the value that setProgressBar wrote, in milliseconds since the event began.
     */
    val timlineProgress: Int
        get() = viewHolder.progressBar.progress


    /**
     * Constructor for PlayerControlsRowPresenter
     */
    constructor() {
        // No header presenter, so the row has no header view.
        headerPresenter = null
        selectEffectEnabled = false
        timeUpdateObservable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
    }
    constructor(onKeyListener: View.OnKeyListener) : this(){
        this.onKeyListener = onKeyListener
    }


    /**
     * initDimens must come first because its width is applied to the image a few lines later.
     */
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        initDimens(parent.context)
        var layoutInflater = LayoutInflater.from(parent.context)
        var view = layoutInflater.inflate(R.layout.playback_fragment_playback_controls_row, parent, false)
        viewHolder = ViewHolder(view)
        viewHolder.imageView.getLayoutParams().width = channelImageviewWidth
        view.setOnKeyListener(onKeyListener)
        return viewHolder
    }

    /**
     * The alpha is stored as a float resource, so it is read through a TypedValue with references
     * resolved rather than as a pixel size.
     */
    private fun initDimens(context: Context) {
        channelImageviewWidth = context.resources.getDimensionPixelSize(R.dimen.playback_controls_image_width)
        playbackScaleAnimationDuration = context.resources.getInteger(R.integer.playback_scale_animation_duration)
        val value = TypedValue()
        context.resources.getValue(R.dimen.playback_alpha_animation_alpha, value, true)
        viewAlphaNotFocused = value.getFloat()
    }

    /**
     * The item must be a PlayerManageRow, or the cast throws ClassCastException.
     */
    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        updateView((item as PlayerManageRow).channel)
        // Check for update every 5 sec
        disposable = timeUpdateObservable.subscribe {
            updateView((item as PlayerManageRow).channel)
        }
    }

    override fun onUnbindRowViewHolder(vh: RowPresenter.ViewHolder?) {
        super.onUnbindRowViewHolder(vh)
        disposable.dispose()
    }


    /**
     * A null current event leaves the title, times and progress showing whatever was set before.
     */
    private fun updateView(channel: Channel) {
        val app = App.getInstance()
        var maybe = app.epgProvider.getCurrentEvent(channel)
        // For example, lcn 5 and name News give "5. News".
        val formattedChannel = String.format("%s. %s", channel.lcn, channel.name)
        setChannelName(formattedChannel)
        maybe?.let {
            setImage(it.posterUrl ?: "")
            setProgressBar(it)
            setProgramName(it)
            setTime(it)
        } ?:run {
            setImage(ChannelBannerProvider.getInstance().getBitmapForChannel(channel).toString())
        }
        viewHolder.view.invalidate()
    }

    private fun setTime(epgEvent: EpgEvent) {
        // A missing time is formatted as 0 milliseconds.
        viewHolder.fromTime.text = TimeUtils.formatDateMilis(epgEvent.startTime?:0)
        viewHolder.toTime.text = TimeUtils.formatDateMilis(epgEvent.endTime?:0)

        val epgEventProgramDurationWhole = epgEvent.endTime ?: 0 - (epgEvent.startTime ?: 0)
        // Elapsed time since the event began; a start of 10:00 and a current time of 10:20 give
        // 1200000.
        val currentTimeMillis = System.currentTimeMillis() - (epgEvent.startTime ?: 0)

        viewHolder.timerBefore.text = TimeUtils.formatDateMilisPastLeftUTC(
                epgEventProgramDurationWhole,
                currentTimeMillis)
    }

    private fun setProgramName(epgEvent: EpgEvent) {
        viewHolder.title.text = epgEvent.name
    }

    /**
     * Glide is bound to the application context, so the request is not tied to this view's
     * lifecycle; the default banner appears on failure.
     */
    private fun setImage(url: String) {
        val requestManager = Glide.with(App.getContext())
        val builder = requestManager.load(url)
                .error(R.drawable.default_banner_320x180)
        builder.into(viewHolder.imageView)
    }

    /**
     * Start 1000 and end 3601000 give a max of 3600000; at a current time of 1801000 the progress
     * is 1800000, which is half the bar.
     */
    private fun setProgressBar(currentProgramModel: EpgEvent) {
        val currentTimeMillis = System.currentTimeMillis()
        val epgEventProgramDurationWhole = (currentProgramModel.endTime ?: 0) - (currentProgramModel.startTime?:0)

        viewHolder.progressBar.max = epgEventProgramDurationWhole.toInt()
        viewHolder.progressBar.progress =
                (currentTimeMillis - (currentProgramModel.startTime?:0)).toInt()
    }

    /**
     * Public, but the next periodic updateView overwrites whatever name was set here.
     */
    fun setChannelName(name: String) {
        viewHolder.channelName.setText(name)
    }

    /**
     * Views are looked up once, and the !! calls throw if the layout lacks any of these ids.
     */
    private inner class ViewHolder(view: View) : RowPresenter.ViewHolder(view) {

        // Playback Progress
        internal var progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.playback_progress)!!

        // Channel Image
        internal var imageView: ImageView = view.findViewById<ImageView>(R.id.image)!!
        internal var decription: FrameLayout = view.findViewById<FrameLayout>(R.id.description_dock)!!
        internal var channelName: TextView = view.findViewById<TextView>(R.id.name)!!
        internal var title: TextView = view.findViewById(R.id.tv_program_title)!!
        internal var fromTime: TextView = view.findViewById(R.id.tv_from_time)!!
        internal var toTime: TextView = view.findViewById(R.id.tv_to_time)!!
        internal var timerBefore: TextView = view.findViewById(R.id.tv_playback_timer_before)!!
        internal var imageSource: ImageView = view.findViewById(R.id.iv_stream_source)!!
    }
}
