/*
 * Adds a tap target to the card number field. setIconListener places the host's camera icon in the
 * end slot. onTouchEvent turns a finger lift over that icon into onIconClick.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.beldevex.mastercard.db.Utils;

/**
 * A card number field with the host's camera icon at its end; tapping the icon asks for a scan.
 */
public class MaskedMfsIconEditText extends MaskedMfsEditText {

    public interface IconListener {
        void onIconClick();
    }

    private IconListener iconListener;

    public MaskedMfsIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows Utils.getCameraIcon() at the end of the field and reports taps on it.
     */
    public void setIconListener(IconListener iconListener) {
        this.iconListener = iconListener;
        setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getCameraIcon(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand compound drawable, the slot that setIconListener fills.
        Drawable icon = getCompoundDrawables()[2];
        // The hit area starts at the icon's left edge, found from the right padding and the icon
        // width, and runs to the view's right edge. If Utils.getCameraIcon() was null, icon is
        // null and no tap is intercepted.
        if (iconListener != null && icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
            iconListener.onIconClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
