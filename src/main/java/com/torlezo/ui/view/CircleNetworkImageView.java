/*
 * Image view that loads from a URL through Volley's NetworkImageView and draws the result clipped
 * to a centred circle. setImageUrl remembers the URL, so onLayout can skip the parent's layout
 * step while no URL is set. onSizeChanged rebuilds the circle path, and onDraw clips every frame
 * to it.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose content is drawn inside the largest circle that fits the view. While it
 * has no URL, an image set on it directly (setImageResource, setImageBitmap) stays.
 */
public class CircleNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();
    /**
     * Stored before the parent's setImageUrl runs, so onLayout always checks the URL most recently
     * set.
     */
    private String mUrl;

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    /** NetworkImageView's layout would replace an image set directly with nothing while there is no URL. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!TextUtils.isEmpty(mUrl)) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The circle is centred, with radius half the shorter side: a 100×60 view gets centre (50,
        // 30) and radius 30, leaving the sides unpainted.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the clip keeps it from limiting anything drawn after this
        // view's content.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
