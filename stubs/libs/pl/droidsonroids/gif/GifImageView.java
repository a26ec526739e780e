// Stands for pl.droidsonroids.gif.GifImageView of android-gif-drawable (see GifDrawable here):
// an ImageView whose GIF android:src is shown as a GifDrawable, which getDrawable() answers.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:src is read; the library also loads a GIF android:background.
        int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) {
            setImageDrawable(new GifDrawable(getResources(), src));
        }
    }
}
