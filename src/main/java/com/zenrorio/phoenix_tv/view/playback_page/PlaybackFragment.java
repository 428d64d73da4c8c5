/*
 * Hosts a vertical list of playback rows over a black background and moves that overlay through
 * three states: hidden, showing only the controls row, and showing every row with a dimmed
 * backdrop. fade drives the transitions by combining per-view alpha and translation animators from
 * the getIn and getOut helpers, while currentFadeState and animationFinished are shared with
 * subclasses and the two listener classes. startFadeTimer keeps a single three-second RxJava
 * countdown that calls fade(false), so each action that restarts it postpones hiding. The grid,
 * its adapter and the row views it looks up by adapter position must exist before fade can run,
 * and onCreateView and setAdapter provide them.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.leanback.animation.LogAccelerateInterpolator;
import androidx.leanback.animation.LogDecelerateInterpolator;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arellomobile.mvp.MvpFragment;
import com.zenrorio.phoenix_tv.presenter.playback_page.MPlaybackControlsRowPresenter;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PlaybackFragment extends MvpFragment implements PlaybackView {

    private ObjectAdapter mAdapter;
    /**
     * IDLE means the overlay views have faded out; NOT_FOCUSED shows only the controls row and top
     * view with grid scrolling off; FOCUSED shows every row, the bottom controls and the dimmed
     * background.
     */
    protected final int FADE_STATE_IDLE = 0;
    protected final int FADE_STATE_FOCUSED = 1;
    protected final int FADE_STATE_NOT_FOCUSED = 2;
    /**
     * Starts as NOT_FOCUSED, so a first fade(true) takes the full-overlay branch and a first
     * fade(false) hides everything.
     */
    protected int currentFadeState = FADE_STATE_NOT_FOCUSED;
    private VerticalGridView verticalGridView;
    private View mRootView;

    /**
     * Pixel offset that parks the rows below the screen and the top view above it when hidden; it
     * is also where the controls row rests in the NOT_FOCUSED state.
     */
    private int translationY = 400;
    /**
     * Idle delay in milliseconds before the overlay hides itself.
     */
    private final long fadeTimer = 3000L;
    private Disposable timerDisposable;
    private Observable timerObservable;

    public static final String TAG = PlaybackFragment.class.getSimpleName();

    /**
     * Cleared by the listeners when a fade animation starts and set again when it ends; fade
     * ignores calls while it is false, so transitions do not overlap.
     */
    private boolean animationFinished = true;

    public PlaybackFragment() {
        // Built once and subscribed again on each restart; it emits once after fadeTimer
        // milliseconds and delivers on the main thread, where the views can be animated.
        timerObservable = Observable.timer(fadeTimer, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_playback, container, false);
        verticalGridView = (VerticalGridView) mRootView.findViewById(R.id.container_list);
        final ColorDrawable backgroundDrawable = new ColorDrawable(Color.BLACK);
        // Opaque black that the background animators later drive between alpha 0 and 100 out of
        // 255.
        mRootView.setBackground(backgroundDrawable);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, after onCreateView has found the grid.
        setAlignment(getVerticalGridView());

    }

    @Override
    public void onResume() {
        super.onResume();
        VerticalGridView verticalGridView = getVerticalGridView();
        // Gives the grid key focus so D-pad events reach it and any key intercept listener set on
        // it.
        verticalGridView.requestFocus();

        verticalGridView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {}
            @Override
            public void onChildViewDetachedFromWindow(View view) {}
        });

    }

    /**
     * Builds a 300 ms hide animation: alpha goes to 0 and, unless the view is already there,
     * translation goes to moveEndPosition. For example, a row at translationY 0 with the default
     * end of 400 slides 400 px down while it fades. The optional listener is attached to this
     * inner set.
     */
    private AnimatorSet getOutAnimatorForView(View view, Animator.AnimatorListener animatorListener ,float moveEndPosition) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rowAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        if (view.getTranslationY() != moveEndPosition) {
            ObjectAnimator rowTranslateAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), moveEndPosition);
            animatorSet.playTogether(rowAlphaAnimator,rowTranslateAnimator);
        } else {
            animatorSet.playTogether(rowAlphaAnimator);
        }


        animatorSet.setInterpolator(new LogAccelerateInterpolator(100, 0));
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Builds a 300 ms show animation that slides the view to moveEndPosition and raises alpha to
     * 1. On every frame of the slide it forces the grid selection back to position 0, so the
     * controls row stays selected while rows move in.
     */
    private AnimatorSet getInAnimatorForView(View view, Animator.AnimatorListener animatorListener ,float moveEndPosition) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rowTranslateAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), moveEndPosition);
        ObjectAnimator rowAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 1f);
        rowTranslateAnimator.addUpdateListener(valueAnimator -> {
            if (getVerticalGridView().getSelectedPosition() != 0) {
                getVerticalGridView().setSelectedPosition(0);
            }
        });
        animatorSet.playTogether(rowAlphaAnimator,rowTranslateAnimator);
        animatorSet.setInterpolator(new LogDecelerateInterpolator(100, 0));
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Raises the root background's alpha from 0 to 100 over 300 ms, which is about 39 percent of
     * full opacity out of 255; frames stop writing once the alpha is already 100.
     */
    private ValueAnimator getBgInAnimator() {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100).setDuration(300);
        valueAnimator.setInterpolator(new LogAccelerateInterpolator(100, 0));
        valueAnimator.addUpdateListener(animation -> {
            if (mRootView.getBackground().getAlpha() != 100) {
                mRootView.getBackground().setAlpha((Integer) valueAnimator.getAnimatedValue());
            }
        });
        return valueAnimator;
    }

    /**
     * Mirrors getBgInAnimator by lowering alpha from 100 to 0; frames stop writing once the alpha
     * is 0.
     */
    private ValueAnimator getBgOutAnimator() {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(100, 0).setDuration(300);
        valueAnimator.setInterpolator(new LogAccelerateInterpolator(100, 0));
        valueAnimator.addUpdateListener(animation -> {
            if (mRootView.getBackground().getAlpha() != 0) {
                mRootView.getBackground().setAlpha((Integer) valueAnimator.getAnimatedValue());
            }
        });
        return valueAnimator;
    }

    private AnimatorSet getInAnimatorForView(View view) {
        // A target of 0 returns the view to its layout position.
        return getInAnimatorForView(view, 0f);
    }

    private AnimatorSet getOutAnimatorForView(View view) {
        // The default hide target pushes the view translationY (400 px) down.
        return getOutAnimatorForView(view, translationY);
    }

    private AnimatorSet getOutAnimatorForView(View view, float moveEndPosition) {
        return getOutAnimatorForView(view, null, moveEndPosition);
    }

    private AnimatorSet getInAnimatorForView(View view, float moveEndPosition) {
        return getInAnimatorForView(view, null, moveEndPosition);
    }

    /**
     * Disposes any pending countdown before subscribing again, so only one timer runs and each
     * call restarts the full three seconds.
     */
    protected void startFadeTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = timerObservable.subscribe(o -> fade(false));
    }

    protected void fade(boolean fadeIn) {
        // Does nothing while a previous fade animation is running or while position 1 has no view
        // holder yet.
        if (getOtherRowView() != null && animationFinished) {
            if (fadeIn) {
                // From hidden, only the controls row slides to its resting offset of translationY
                // (400 px) and the top view returns to 0; grid scrolling is turned off and row 1
                // and the bottom controls stay invisible.
                if (currentFadeState == FADE_STATE_IDLE) {
                    getVerticalGridView().setScrollEnabled(false);
                    getBottomContorlView().setVisibility(View.INVISIBLE);
                    getOtherRowView().setVisibility(View.INVISIBLE);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(getInAnimatorForView(getControlRowView(), translationY),
                                             getInAnimatorForView(getTopContorlView())
                    );
                    animatorSet.addListener(new FadeInAnimatorListener());
                    animatorSet.start();
                    // The state changes as soon as the animation starts, not when it ends.
                    currentFadeState = FADE_STATE_NOT_FOCUSED;
                } else if (currentFadeState == FADE_STATE_NOT_FOCUSED) {
                    // From partial to full, views are made visible and scrolling is enabled first,
                    // so rows 0 and 1 and the top view slide to 0 while the background dims in.
                    getBottomContorlView().setVisibility(View.VISIBLE);
                    getOtherRowView().setVisibility(View.VISIBLE);
                    getVerticalGridView().setScrollEnabled(true);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new FadeInAnimatorListener());
                    animatorSet.playTogether(getInAnimatorForView(getControlRowView()),
                            getInAnimatorForView(getOtherRowView()),
                            getInAnimatorForView(getTopContorlView()),
                            getBgInAnimator()
                    );
                    animatorSet.start();
                    currentFadeState = FADE_STATE_FOCUSED;
                }
                // Runs for every fadeIn call that passes the guard, including from FOCUSED where
                // nothing animates, so the hide countdown restarts.
                startFadeTimer();
            } else {
                // Hides the overlay: rows 0 and 1 fade and drop to 400 px, the top view rises to
                // -400 px and the background clears. Row 1 and the bottom controls become
                // invisible only when this animation ends.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether( getOutAnimatorForView(getControlRowView()),
                        getOutAnimatorForView(getOtherRowView()),
                        getOutAnimatorForView(getTopContorlView(), -translationY),
                        getBgOutAnimator()
                );
                animatorSet.addListener(new FadeOutAnimatorListener());
                animatorSet.start();
                currentFadeState = FADE_STATE_IDLE;
            }
        }

    }

    /**
     * Marks a show animation as running until it ends, and refocuses the grid when it starts.
     */
    private class FadeInAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            getVerticalGridView().requestFocus();
            animationFinished = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animationFinished = true;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Blocks further fades and turns off child layout animation while hiding; on end it hides row
     * 1 and the bottom controls, refocuses the grid and restores both flags.
     */
    private class FadeOutAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            animationFinished = false;
            getVerticalGridView().setAnimateChildLayout(false);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            getBottomContorlView().setVisibility(View.INVISIBLE);
            getOtherRowView().setVisibility(View.INVISIBLE);
            getVerticalGridView().requestFocus();
            animationFinished = true;
            getVerticalGridView().setAnimateChildLayout(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Puts each item's alignment point at its bottom edge (item percent 100) and lines it up with
     * the bottom of the window (window percent 100), with 300 px of top padding.
     */
    private void setAlignment(VerticalGridView gridView) {
        if (gridView != null) {
            gridView.setPadding(gridView.getPaddingLeft(), 300, gridView.getPaddingRight(), 0);
            gridView.setItemAlignmentOffset(0);
            gridView.setItemAlignmentOffsetPercent(100);
            gridView.setWindowAlignmentOffset(0);
            gridView.setWindowAlignmentOffsetPercent(100);
            gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        }
    }

    /**
     * Wraps the rows adapter for the grid, which exists only after onCreateView; mAdapter keeps
     * the unwrapped adapter for presenter lookup.
     */
    public void setAdapter(ArrayObjectAdapter adapter) {
        mAdapter = adapter;
        verticalGridView.setAdapter(new ItemBridgeAdapter(adapter));
    }

    @Override
    public void notifyPlaybackRowChanged(int position) {
        // Assumes adapter item 0 is the controls row drawn by MPlaybackControlsRowPresenter, and
        // forwards the position as its timeline progress.
        MPlaybackControlsRowPresenter mPresenter = (MPlaybackControlsRowPresenter) mAdapter.getPresenter(mAdapter.get(0));
        mPresenter.setTimelineProgress(position);
    }

    @Override
    public View getControlRowView() {
        View view = null;
        if (getVerticalGridView() != null) {
            // Returns null when adapter position 0 has no bound view holder, such as before the
            // first layout.
            RecyclerView.ViewHolder viewHolder = getVerticalGridView().findViewHolderForPosition(0);
            if (viewHolder != null) {
                view = viewHolder.itemView;
            }
        }
        return view;
    }

    private View getOtherRowView() {
        View view = null;
        if (getVerticalGridView() != null) {
            // Does the same lookup for position 1, the first row after the controls; fade skips
            // its work when this is null.
            RecyclerView.ViewHolder viewHolder = getVerticalGridView().findViewHolderForPosition(1);
            if (viewHolder != null) {
                view = viewHolder.itemView;
            }
        }
        return view;
    }

    @Override
    public View getBottomContorlView() {
        // Found in this fragment's own layout, so it requires the view to be created.
        return getView().findViewById(R.id.playback_bottom_container);
    }

    @Override
    public View getTopContorlView() {
        // Found in the activity's view hierarchy rather than this fragment's layout, so fades also
        // move a view that sits outside the fragment.
        return getActivity().findViewById(R.id.top_clock_categories);
    }

    @Override
    public VerticalGridView getVerticalGridView() {
        return verticalGridView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending hide countdown, then puts the activity's top view back at its
        // resting position and full alpha, undoing any fade-out.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        getTopContorlView().setTranslationY(0);
        getTopContorlView().setAlpha(1);
    }

}
