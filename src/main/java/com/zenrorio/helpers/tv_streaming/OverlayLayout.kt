/*
 * A FrameLayout whose focus search, from either overload, finds no target, so directional
 * navigation that asks it for the next view gets null.
 */
package com.zenrorio.helpers.tv_streaming

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class OverlayLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    lateinit var upFocus: View
    lateinit var downFocus: View

    // No focus target is ever found from this layout
    override fun focusSearch(direction: Int): View? {
        return null
    }

    /**
     * The focused view is ignored; this goes through the one-argument overload.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        return focusSearch(direction)
    }

}
