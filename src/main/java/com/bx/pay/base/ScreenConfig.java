package com.bx.pay.base;

/** The screen size over the base (design) size the dialogs scale from. */
public final class ScreenConfig {
    public static int width;
    public static int height;
    public static int baseWidth = 480;
    public static int baseHeight = 800;
}
