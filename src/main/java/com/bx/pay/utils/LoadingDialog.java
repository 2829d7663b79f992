/*
 * Builds a small dialog in code with a spinner beside a message. Its size is scaled from
 * ScreenConfig's base dimensions, and its background image is loaded from the classpath. Call
 * setMessage before the dialog is first shown, because onCreate reads the stored message.
 * setMessageText changes the visible text later and needs onCreate to have run, since messageView
 * is created there.
 */
package com.bx.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bx.pay.base.ScreenConfig;

import java.io.InputStream;

public final class LoadingDialog extends Dialog {
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setMessageText(String message) {
        this.messageView.setText(message);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        try {
            LinearLayout rootLayout = new LinearLayout(getContext());
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout msgLayout = new LinearLayout(getContext());
            // Scales the design size to the screen with integer division. For example, a width of
            // 1080 against a base of 480 gives 240*1080/480 = 540 px.
            int msgWidth = (240 * ScreenConfig.width) / ScreenConfig.baseWidth;
            int msgHeight = (60 * ScreenConfig.height) / ScreenConfig.baseHeight;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(msgWidth, msgHeight);
            // The margins are raw pixels and are not scaled.
            layoutParams.topMargin = 5;
            layoutParams.leftMargin = 5;
            msgLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            msgLayout.addView(new ProgressBar(getContext()), progressParams);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.rightMargin = 0;
            this.messageView = new TextView(getContext());
            this.messageView.setText(this.message);
            this.messageView.setTextColor(Color.BLACK);
            this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            msgLayout.addView(this.messageView, textParams);
            rootLayout.addView(msgLayout, layoutParams);
            // The content height comes from 70 base units, 10 more than the message row.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(msgWidth, (ScreenConfig.height * 70) / ScreenConfig.baseHeight);
            setContentView(rootLayout, contentParams);
            // Found through the class loader rather than Android resources, so the PNG must sit on
            // the classpath at this path. The stream is closed once decoding finishes.
            try (InputStream image = getClass().getClassLoader().getResourceAsStream("com/bx/pay/apkupdate/no.png")) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(image)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
