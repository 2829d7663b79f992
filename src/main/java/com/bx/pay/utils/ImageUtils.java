package com.bx.pay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {

    /** Decodes an image shipped on the class path beside this class. */
    public static Bitmap getImage(String name) {
        return BitmapFactory.decodeStream(ImageUtils.class.getResourceAsStream(name));
    }
}
