/*
 * Animates a view's layout height linearly from the height it has when the animation is created to
 * a given target over 500 ms.
 */
package com.torlezo.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from its current height to the target height.
 */
public class ResizeAnimation extends Animation {

    private static final int DURATION = 500;

    private final View mView;
    private final int mStartHeight;
    private final int mTargetHeight;

    public ResizeAnimation(View view, int targetHeight) {
        mView = view;
        // The start height is read at construction, so the animation should be built just before
        // it starts, after the view has been laid out.
        mStartHeight = view.getHeight();
        mTargetHeight = targetHeight;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 px, half way gives 100 + 200 × 0.5 = 200 px; a smaller target makes the
        // difference negative and shrinks the view.
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
