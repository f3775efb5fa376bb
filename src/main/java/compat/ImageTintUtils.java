package compat;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Image tinting that works on every supported API level.
 */
public final class ImageTintUtils {

    private ImageTintUtils() {
    }

    public static void setTint(ImageView imageView, ColorStateList tint) {
        ImageViewCompat.setImageTintList(imageView, tint);
    }
}
