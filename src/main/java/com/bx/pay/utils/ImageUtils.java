package com.bx.pay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {

    /** Decodes an image shipped on the class path beside this class. */
    public static Bitmap getImage(String name) {
        try (InputStream image = ImageUtils.class.getResourceAsStream(name)) {
            return BitmapFactory.decodeStream(image);
        } catch (IOException e) {
            return null;
        }
    }
}
