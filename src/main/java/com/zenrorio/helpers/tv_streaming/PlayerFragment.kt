/*
 * Plays one channel in a view from the layout passed to newInstance, under a vertical grid of
 * control rows. onCreateView reads the arguments and finds the views. onViewCreated creates the
 * video player, attaches it to the holder, hands it and the background text to a
 * TVStreamingPlayingManager, sets the channel, then builds the rows and starts the asynchronous
 * programme-guide load. Resume and pause are forwarded to the manager. onDestroyView cancels the
 * pending guide load and releases the player off the main thread.
 */
package com.zenrorio.helpers.tv_streaming

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView

import com.zenrorio.phoenix.App
import com.zenrorio.phoenix.Channel
import com.zenrorio.phoenix.EpgEvent
import com.zenrorio.phoenix.StreamingMode
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingPlayingManager
import com.zenrorio.phoenix.video_player.BaseVideoPlayer
import com.zenrorio.phoenix.video_player.VideoPlayer
import com.zenrorio.phoenix_tv.LeanbackMainActivity
import com.zenrorio.phoenix_tv.presenter.main_page.ProgramsRowPresenterImpl
import com.zenrorio.phoenix_tv.utils.TimeUtils
import com.zenrorio.phoenix_tv.view.main_page.ProgramImageCardView
import com.zenrorio.smotritv.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/*
 * The player of the TV app: plays a channel in its holder, over it the overlay with the channel's controls row,
 * its bottom row (more info, web stream) and the row of its coming programmes.
 */
class PlayerFragment : Fragment() {

    companion object {
        val TAG: String = PlayerFragment::class.java.simpleName
        private const val ARG_LAYOUT = "layout"
        private const val ARG_PLAYER_HOLDER = "player_holder"
        private const val ARG_BACKGROUND_TEXT = "background_text"
        private const val ARG_CHANNEL = "channel"
        private const val ARG_CATEGORY = "category"
        /**
         * Number of days of guide passed to loadEpg, counted from the moment the row is built.
         */
        private const val EPG_DAYS = 1

        /**
         * The values go into the arguments Bundle so they are still there when the system
         * recreates the fragment. The three ids are a layout resource and two view ids inside that
         * layout.
         */
        fun newInstance(layoutId: Int, playerHolderId: Int, backgroundTextId: Int, channel: Channel, categoryId: String): PlayerFragment {
            val arguments = Bundle()
            arguments.putInt(ARG_LAYOUT, layoutId)
            arguments.putInt(ARG_PLAYER_HOLDER, playerHolderId)
            arguments.putInt(ARG_BACKGROUND_TEXT, backgroundTextId)
            arguments.putParcelable(ARG_CHANNEL, channel)
            arguments.putString(ARG_CATEGORY, categoryId)
            val fragment = PlayerFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    lateinit var viewHolder: ViewHolder
    lateinit var manageAdapter: ArrayObjectAdapter
    lateinit var programRowPresenter: ProgramsRowPresenterImpl
    lateinit var channel: Channel
    lateinit var categoryId: String
    private lateinit var videoPlayer: VideoPlayer
    lateinit var playingManager: TVStreamingPlayingManager
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The `!!` throws if the fragment was made without a channel argument. A missing category
        // becomes "".
        channel = arguments.getParcelable(ARG_CHANNEL)!!
        categoryId = arguments.getString(ARG_CATEGORY, "")
        val view = inflater.inflate(arguments.getInt(ARG_LAYOUT), container, false)
        viewHolder = ViewHolder(view, arguments.getInt(ARG_PLAYER_HOLDER), arguments.getInt(ARG_BACKGROUND_TEXT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here: the player is initialised on its holder before the manager receives
        // it, and the channel is set only after the manager's init.
        videoPlayer = BaseVideoPlayer.createPlayerInstance(activity)
        videoPlayer.loadWithoutDialogue()
        videoPlayer.init(viewHolder.playerHolder)
        playingManager = createPlayingManager()
        playingManager.init(videoPlayer, viewHolder.backgroundText)
        playingManager.setCurrentChannel(channel)
        createManageRows()
        // The grid takes focus so that D-pad input lands on the control rows first.
        viewHolder.manageVerticalGridView.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        playingManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        playingManager.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same composite can hold new subscriptions if the view
        // is created again.
        disposables.clear()
        // The local pins the player this view used, so the background thread releases that
        // instance and the main thread is not blocked by the release.
        val player = videoPlayer
        Thread { player.release() }.start()
    }

    // Back first takes the focus from the lower rows to the controls row; false when it is there already
    fun onBackPressed(): Boolean {
        val grid = viewHolder.manageVerticalGridView
        if (grid.selectedPosition > 0) {
            grid.selectedPosition = 0
            return true
        }
        return false
    }

    private fun createPlayingManager(): TVStreamingPlayingManager {
        val manager = TVStreamingPlayingManager()
        manager.setStreamingManagerListener(PlayerFragmentCreatePlayingManagerClosure())
        return manager
    }

    private fun createManageRows() {
        // Clicks act only on EpgEvent items, and only while the host is a LeanbackMainActivity.
        // Anything else is ignored.
        programRowPresenter = ProgramsRowPresenterImpl(0) { _, item, _, _ ->
            if (item is EpgEvent) (activity as? LeanbackMainActivity)?.showContentCard(null, item)
        }
        val selector = ClassPresenterSelector()
        // This listener returns false, so it never consumes a key.
        selector.addClassPresenter(PlayerManageRow::class.java, PlayerControlsRowPresenter(View.OnKeyListener { _, _, _ -> false }))
        selector.addClassPresenter(PlayerBottomManageRow::class.java, PlayerBottomControlsRowPresenter(View.OnClickListener { v ->
            when (v.id) {
                R.id.playback_bottom_container_more_info ->
                    App.getInstance().epgProvider.getCurrentEvent(channel)?.let {
                        (activity as? LeanbackMainActivity)?.showContentCard(null, it)
                    }
                R.id.playback_bottom_container_web_stream -> playingManager.restartStreamingWithMode(StreamingMode.MODE_OTT)
            }
        }))
        selector.addClassPresenter(ListRow::class.java, programRowPresenter)
        manageAdapter = ArrayObjectAdapter(selector)
        // The controls row is added first, so it sits at position 0 and the bottom row at 1.
        // onBackPressed relies on position 0 being the controls row.
        manageAdapter.add(PlayerManageRow(null, channel))
        manageAdapter.add(PlayerBottomManageRow(null, channel))
        viewHolder.manageVerticalGridView.adapter = ItemBridgeAdapter(manageAdapter)
        createChannelsRow()
    }

    // The coming programmes of the channel, with their start times as the row's time headers
    private fun createChannelsRow() {
        val arrayAdapter = ArrayObjectAdapter(ProgramPresenter())
        // The load runs on the io scheduler and is delivered on the main thread. Failures are only
        // logged. Keeping the subscription in disposables lets onDestroyView cancel it.
        disposables.add(App.getInstance().epgProvider.loadEpg(channel, System.currentTimeMillis(), EPG_DAYS)
                .flatMapObservable(PlayerFragmentCreateChannelsRowClosure1x1x1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlayerFragmentCreateChannelsRowClosure2(this, arrayAdapter),
                        io.reactivex.functions.Consumer { Log.d(TAG, "createChannelsRow: " + it.message) }))
    }

    class ViewHolder(val view: View, playerHolderId: Int, backgroundTextId: Int) {
        /**
         * Each `!!` throws while the holder is being built if an id is missing from the inflated
         * layout. manage_vertical_grid is a fixed id, so every layout passed in must contain it.
         */
        val playerHolder: FrameLayout = view.findViewById(playerHolderId)!!
        val backgroundText: TextView = view.findViewById(backgroundTextId)!!
        val manageVerticalGridView: VerticalGridView = view.findViewById(R.id.manage_vertical_grid)!!
    }

    // A card of a coming programme: its name and start
    private class ProgramPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val cardView = ProgramImageCardView(parent.context)
            // Focusable so the D-pad can select a card.
            cardView.isFocusable = true
            return Presenter.ViewHolder(cardView)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
            val event = item as EpgEvent
            // The title shows the formatted start time, a space, then the event's name.
            viewHolder.view.findViewById<TextView>(R.id.title_text)!!.text =
                    String.format("%s %s", TimeUtils.formatDateMilis(event.startTime), event.name)
        }

        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        }
    }
}
