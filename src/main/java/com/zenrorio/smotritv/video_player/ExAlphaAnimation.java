/*
 * Fades a view in or out from its current alpha, making it visible when a fade-in starts and gone
 * when a fade-out ends. setAnimation chooses between this fade and an immediate change.
 */
package com.zenrorio.smotritv.video_player;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ExAlphaAnimation extends AlphaAnimation {
    private final boolean _show;
    private View _view;

    public ExAlphaAnimation(View view, boolean show) {
        super(view.getAlpha(), show ? 1 : 0);
        _show = show;
        // A fade-in takes 300 ms and a fade-out 1000 ms. A start time of -1 makes the fade-out
        // begin on its first drawn frame.
        setDuration(_show ? 300 : 1000);
        _view = view;
        if (!_show)
            setStartTime(-1);

        setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (_show)
                    _view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!_show)
                    _view.setVisibility(View.GONE);
                _view.setTag(null);
            }
        });
    }

    public static void setAnimation(View view, boolean show, boolean forced) {
        // set forced = true to avoid animation

        boolean visible = show ? view.getVisibility() == View.VISIBLE : view.getVisibility() == View.GONE;
        // "visible" is true when the view already has the target visibility. In that case, or when
        // forced, any animation and tag are cleared and the visibility is set directly. Otherwise
        // the running animation is kept in the tag, and further requests are ignored until it
        // ends.
        if (forced || visible) {
            view.setAnimation(null);
            view.setTag(null);

            if (show)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        } else {
            // do not animate repeatedly
            if (view.getTag() == null) {
                Animation anim = new ExAlphaAnimation(view, show);
                view.setTag(anim);
                view.startAnimation(anim);
            }
        }
    }
}
