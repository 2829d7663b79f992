package com.bx.pay.base;

import android.content.Context;

/** The application context the SDK was set up with. */
public final class ContextHolder {
    public static Context context;
}
