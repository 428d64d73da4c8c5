/*
 * An MvpFragment that inflates a root layout and keeps one PlayerFragment in its
 * root_player_holder container through the child fragment manager. Each updatePlayerFragment call
 * stores the channel, and in the two-argument form also the category. It pops the current back
 * stack entry if there is one, then commits a fresh PlayerFragment onto the back stack under a
 * fixed tag. Back presses go to the child PlayerFragment first; if it does not consume them, the
 * child back stack is popped.
 */
package com.zenrorio.helpers.tv_streaming

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.arellomobile.mvp.MvpFragment
import com.zenrorio.phoenix.Channel
import com.zenrorio.smotritv.R

@SuppressLint("NewApi")
class VideoFragment : MvpFragment() {

    companion object {

        val TAG: String = VideoFragment::class.java.simpleName

        var background = intArrayOf(R.drawable.girls)

        var TAG_FRAGMENT_MANGER: String = "tag_fragment_manger"
            private set
    }

    lateinit var channel: Channel
    lateinit var categoryId: String
    lateinit var background: IntArray
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater!!.inflate(R.layout.tv_player_root_fragment, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }

    fun onBackPressed(): Boolean {
        // This non-nullable cast throws if the holder is empty or holds another fragment type, so
        // a PlayerFragment must already be placed there.
        val childFragment = childFragmentManager.findFragmentById(R.id.root_player_holder) as PlayerFragment
        val hooked = childFragment.onBackPressed()
        if (!hooked) {
            childFragmentManager.popBackStack()
        }
        Log.d(TAG, "onBackPressed : $hooked")
        // Returns true only when the child consumed the press; false means this method popped the
        // child back stack.
        return hooked
    }

    fun updatePlayerFragment(channel: Channel) {
        this.channel = channel
        // Popping the previous entry first keeps player entries from piling up on the back stack.
        if (childFragmentManager.backStackEntryCount != 0) childFragmentManager.popBackStack()
        childFragmentManager.beginTransaction()
                .replace(R.id.root_player_holder, createPlayerFragment())
                .addToBackStack(TAG_FRAGMENT_MANGER)
                .commitAllowingStateLoss()


    }

    fun updatePlayerFragment(channel: Channel, categoryId: String) {
        this.channel = channel
        this.categoryId = categoryId
        if (childFragmentManager.backStackEntryCount != 0) childFragmentManager.popBackStack()
        childFragmentManager.beginTransaction()
                .replace(R.id.root_player_holder, createPlayerFragment())
                .addToBackStack(TAG_FRAGMENT_MANGER)
                .commitAllowingStateLoss()

    }

    /**
     * Reads both lateinit fields. If categoryId was never set, because only the one-argument
     * update ran, this throws UninitializedPropertyAccessException.
     */
    private fun createPlayerFragment(): PlayerFragment {
        Log.d(TAG, "createPlayerFragment")
        return PlayerFragment.newInstance(
                R.layout.player_fragment_leanback,
                R.id.player_holder,
                R.id.background_text, channel, categoryId)
    }
}
