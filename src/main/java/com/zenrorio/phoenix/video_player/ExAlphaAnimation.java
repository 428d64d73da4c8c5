/*
 * Fades a view in or out with an alpha animation and sets its final visibility, using the view's
 * tag to mark a fade in progress. setAnimation either applies the target state at once or starts
 * an ExAlphaAnimation. That animation's listener makes the view VISIBLE when a fade-in starts,
 * GONE when a fade-out ends, and then clears the tag.
 */
package com.zenrorio.phoenix.video_player;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ExAlphaAnimation extends AlphaAnimation {

    private final boolean _show;
    private View _view;

    public static void setAnimation(View view, boolean show, boolean force){
        boolean set = false;
        // Without force, the state is applied at once only when the view already shows it (VISIBLE
        // for show, GONE for hide); otherwise a fade starts, unless a non-null tag shows one
        // running, and then the call is ignored.
        if (!force){
            if (show) {
                if (view.getVisibility() == View.VISIBLE)
                    set = true;
            } else{
                if (view.getVisibility() == View.GONE)
                    set = true;
            }
        } else {
            set = true;
        }

        if (set) {
            view.setAnimation(null);
            view.setTag(null);

            if (show)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }else if (view.getTag() == null){
            final Animation anim = new ExAlphaAnimation(view, show);

            view.setTag(anim);
            view.startAnimation(anim);
        }
    }

    public ExAlphaAnimation(final View view, final boolean show) {
        // Fades from the view's current alpha property to 1 or 0; a fade-in lasts 300 ms and a
        // fade-out 1000 ms.
        super(view.getAlpha(), show ? 1f : 0f);
        _show = show;
        setDuration(_show ? 300L : 1000L);

        _view = view;
        if (!_show)
            setStartTime(-1);

        setAnimationListener(new Animation.AnimationListener() {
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

}
