/*
 * Wraps a map in a frame that tells a listener when a finger first touches down and when the last
 * one lifts, then hands every event on to the children unchanged. dispatchTouchEvent sees events
 * before the map does, so the callbacks run before the map reacts.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around a map that reports when a finger goes down on it and when it lifts. The touches
 * still reach the map.
 */
public class TouchWrapper extends FrameLayout {

    /**
     * Holds the nested listener type; this setter overloads View.setOnTouchListener rather than
     * replacing it, so a View.OnTouchListener can still be set separately.
     */
    private OnTouchListener mOnTouchListener;

    public TouchWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnTouchListener != null) {
            // Only DOWN and UP are reported; moves, extra pointers and cancels go to the children
            // without a callback.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mOnTouchListener.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                    mOnTouchListener.onTouchUp();
                    break;
            }
        }
        // Always passes the event on, so the map keeps receiving every gesture.
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {

        void onTouchUp();

        void onTouchDown();

    }
}
