/*
 * Builds property animators that fade a drawable or any object, and one that resizes a grid and
 * its background together. A further helper puts a list of animators into one set that plays them
 * in parallel over 300 ms with an accelerate-decelerate curve. Every method returns an animator
 * that has not been started, so callers start it themselves or pass it into the set helper.
 */
package com.zenrorio.phoenix_tv.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

public class AnimatorUtils {
    public static final String TAG = AnimatorUtils.class.getSimpleName();
    /**
     * Full opacity on the 0–255 integer scale used by Drawable alpha.
     */
    public static final int DEFAULT_ALPHA = 255;


    @SuppressLint("NewApi")
    public static ValueAnimator prepareViewAlphaAnimator(Drawable target, float toAlpha) {
        // Animates the drawable's integer alpha from its current value to toAlpha scaled to 0–255.
        // For example, toAlpha 0.5 gives (int)(255 * 0.5) = 127. The property name "alpha"
        // resolves to the drawable's setAlpha(int).
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofInt(View.ALPHA.getName(), target.getAlpha(), (int) (DEFAULT_ALPHA * toAlpha)));
        alphaAnimator.setTarget(target);
        return alphaAnimator;
    }

    public static ValueAnimator prepareViewAlphaAnimator(Object target, float toAlpha) {
        // Only the end value is given, so ObjectAnimator reads the start value from the target's
        // getAlpha when the animation starts.
        return ObjectAnimator.ofFloat(target, View.ALPHA.getName(), new float[]{toAlpha});
    }

    @NonNull
    public static AnimatorSet prepareAnimatorSetForAnimatorList(ArrayList<Animator> animatorList) {
        AnimatorSet mAnimatorSet = new AnimatorSet();
        // The children play in parallel. The set's interpolator and its 300 ms duration replace
        // the children's own values.
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.setDuration(300);
        return mAnimatorSet;
    }

    public static ValueAnimator prepareWidthAnimator(VerticalGridView verticalGridView, View background, int width) {
        // Starts from the grid's measured width, so the grid must have been measured already. Each
        // frame writes the same width into the layout params of both views.
        ValueAnimator mAnimator = ValueAnimator.ofInt(verticalGridView.getMeasuredWidth(), width);
        mAnimator.addUpdateListener(animator -> {
            verticalGridView.getLayoutParams().width = (int) mAnimator.getAnimatedValue();
            background.getLayoutParams().width = (int) mAnimator.getAnimatedValue();
            verticalGridView.requestLayout();
        });
        return mAnimator;
    }


}
