package com.bx.pay.core;

import java.util.Map;

/** The pay config loaded by BXPay, and the screen size over the design size the dialogs scale from. */
public final class PayConfig {
    public static Map<String, Object> config;
    public static int width;
    public static int height;
    public static int designWidth = 480;
    public static int designHeight = 800;
}
