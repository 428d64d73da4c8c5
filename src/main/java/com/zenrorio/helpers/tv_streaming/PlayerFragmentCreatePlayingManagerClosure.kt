/*
 * Implements the streaming manager listener with each of its six overridden callbacks empty, so
 * parental, PIN, network and service-loss notifications sent to it do nothing.
 */
package com.zenrorio.helpers.tv_streaming

import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingPlayingManager

class PlayerFragmentCreatePlayingManagerClosure internal constructor() : TVStreamingPlayingManager.StreamingManagerListener {
    override fun onParentalRestrictionError() {

    }

    override fun onPinCorrect() {
    }

    override fun onPinInсorrect() {
    }

    override fun anotherError() {
    }

    override fun showMobileInternetError() {
    }

    override fun showAllServicesLostedError() {
    }

}
