package com.torlezo.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear icon at its end, shown while the field has focus and text. Tapping the
 * icon empties the field. Focus changes are followed through onFocusChanged, so a focus listener
 * set by the screen is left alone.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * Null when the drawable cannot be loaded, and refreshClearIcon then does nothing at all.
     */
    private Drawable mClearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from the constructor: it loads the icon, watches text changes and sets the icon's start
     * state, which is hidden because a new field has no focus.
     */
    private void init() {
        mClearIcon = AppCompatResources.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_clear_material);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the setText("") from a tap on the icon, re-checks whether
                // the icon should show.
                refreshClearIcon();
            }
        });
        refreshClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The parent is called first so hasFocus() already gives the new state when the icon is
        // refreshed.
        refreshClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the relative drawables is the end one, which is where refreshClearIcon places
        // the icon.
        Drawable icon = getCompoundDrawablesRelative()[2];
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The hit area is measured from the end edge: in left-to-right with width 300, right
            // padding 16 and a 24 px icon, taps at x 276 or more clear the field; in right-to-left
            // taps at x up to left padding plus 24 do.
            int iconStart = rtl ? getPaddingLeft() + icon.getBounds().width()
                    : getWidth() - getPaddingRight() - icon.getBounds().width();
            boolean onIcon = rtl ? event.getX() <= iconStart : event.getX() >= iconStart;
            if (onIcon) {
                // Returning true ends handling of this tap, so it is not passed on to the
                // EditText's own touch handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void refreshClearIcon() {
        if (mClearIcon == null) {
            return;
        }
        // The icon shows only with both focus and at least one character.
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are passed back unchanged, so only the end slot is
        // replaced.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                visible ? mClearIcon : null, drawables[3]);
    }
}
