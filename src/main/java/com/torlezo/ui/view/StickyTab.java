/*
 * Builds a two-segment toggle in code, with two equal-width text segments side by side, and tracks
 * which one is selected. A tap on the segment that is not selected switches the colours and calls
 * the listener with 0 for left or 1 for right. setTexts and setOnItemSelectListener may be called
 * at any time after construction; without a listener, selection still changes but nothing is
 * reported.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlezo.R;
import com.torlezo.utility.UI;

/**
 * Two-segment toggle. The left segment (index 0) is selected at the start; tapping the other
 * segment selects it and reports its index. The start selection is not reported.
 */
public class StickyTab extends LinearLayout implements View.OnClickListener {

    private TextView tvLeft;
    private TextView tvRight;
    /**
     * Always 0 or 1; onClick compares against it so repeat taps on the selected segment are
     * ignored.
     */
    private int mSelectedIndex;
    private OnStickyTabItemSelectListener mListener;

    public StickyTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        tvLeft = createSegment();
        tvRight = createSegment();
        addView(tvLeft);
        addView(tvRight);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // Selects the left segment at construction; no listener can be set yet, so nothing is
        // reported.
        select(0);
    }

    private TextView createSegment() {
        TextView segment = new TextView(getContext());
        int padding = UI.dpToPx(10, getContext());
        segment.setPadding(padding, 0, padding, 0);
        segment.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives each segment half of the toggle's width.
        segment.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return segment;
    }

    public void setTexts(int leftTextResId, int rightTextResId) {
        tvLeft.setText(leftTextResId);
        tvRight.setText(rightTextResId);
    }

    public void setOnItemSelectListener(OnStickyTabItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the two segments have this listener, so anything other than the left one is the
        // right one.
        int index = view == tvLeft ? 0 : 1;
        // A tap on the segment already selected neither redraws nor reports.
        if (index != mSelectedIndex) {
            select(index);
            if (mListener != null) {
                mListener.onStickyTabItemSelect(index);
            }
        }
    }

    private void select(int index) {
        mSelectedIndex = index;
        // The two colours swap roles: the selected segment has a primary background with white
        // text, and the other has a white background with primary text.
        int selectedBackground = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int selectedText = ContextCompat.getColor(getContext(), android.R.color.white);
        // The selected state is also set, so drawables or colour lists that react to it stay in
        // step with the colours below.
        tvLeft.setSelected(index == 0);
        tvRight.setSelected(index == 1);
        tvLeft.setBackgroundColor(index == 0 ? selectedBackground : selectedText);
        tvLeft.setTextColor(index == 0 ? selectedText : selectedBackground);
        tvRight.setBackgroundColor(index == 1 ? selectedBackground : selectedText);
        tvRight.setTextColor(index == 1 ? selectedText : selectedBackground);
    }

    public interface OnStickyTabItemSelectListener {

        void onStickyTabItemSelect(int index);

    }
}
