// Stands for pl.droidsonroids.gif.GifDrawable of android-gif-drawable, whose decoder is a native
// Android library that a JVM cannot load: a GIF drawn by the platform's own decoder, animated
// (AnimatedImageDrawable) from API 28, its first frame only before that.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import java.io.IOException;

public class GifDrawable extends LayerDrawable {

    /**
     * This constructor is package-private and declares no IOException, while the library's
     * GifDrawable(Resources, int) is public and throws IOException when the resource cannot be
     * decoded.
     */
    GifDrawable(Resources resources, int id) {
        super(new Drawable[] {decode(resources, id)});
        if (getDrawable(0) instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable(0)).start();
        }
    }

    private static Drawable decode(Resources resources, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(resources, id));
            } catch (IOException e) {
                // The platform cannot animate it: show it as a still picture.
            }
        }
        return resources.getDrawable(id);
    }

    /** How many times the animation plays; 0 plays it for ever. */
    public void setLoopCount(int loopCount) {
        if (getDrawable(0) instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable(0)).setRepeatCount(
                    loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
        }
    }
}
