/*
 * Static helpers that animate a view's layout height between zero and its content height, setting
 * visibility at the right end of each run. Each builds an anonymous Animation that rewrites the
 * layout height on every frame and requests a layout.
 */
package com.torlezo.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations that fold a view away and unfold it again.
 */
public final class IMAnimation {

    private IMAnimation() {
    }

    /**
     * Grows the view from nothing to its natural (wrap content) height, measured against its
     * parent's width, and makes it visible.
     */
    public static void expand(final View view, int duration) {
        // The view must already have a parent that has been laid out; a parent width of 0 measures
        // the content at width 0 and gives a wrong target height.
        int parentWidth = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring at the exact parent width and an unspecified height gives the height the
        // content wants, e.g. 200 px for a wrapped text block.
        final int targetHeight = view.getMeasuredHeight();

        // A height of 0 would let some layouts skip the view, so it starts at 1 pixel.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a 200 px target, half way (0.5) gives 100 px; at the end the height becomes
                // WRAP_CONTENT so later content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that layout bounds change on each frame, not just the
                // drawing.
                return true;
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current height to nothing, then hides it (GONE).
     */
    public static void collapse(final View view, int duration) {
        // Uses the last measured height, so the view must have been measured and laid out before
        // collapsing.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view goes GONE; the layout height keeps its last small value, and
                // expand resets it before growing.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // With 200 px at 0.25 this gives 200 - 50 = 150 px; the height falls linearly
                    // toward 0.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
