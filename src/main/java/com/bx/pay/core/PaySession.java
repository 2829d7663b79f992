package com.bx.pay.core;

import android.content.Context;

/** The context of the payment under way. */
public final class PaySession {
    public static Context context;
}
