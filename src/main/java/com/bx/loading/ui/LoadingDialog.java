/*
 * Shows a modal loading box built entirely in code: a determinate horizontal progress bar and a
 * text label, sized in proportion to PayConfig's screen and design dimensions. The box is centered
 * in a root layout as large as the configured screen, over a transparent background image. Any
 * exception while building the layout is printed, and the dialog stays up with whatever was set.
 * Unlike its base class, this dialog closes on back.
 */
package com.bx.loading.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bx.pay.core.PayConfig;
import com.bx.pay.utils.ImageUtils;

public final class LoadingDialog extends BaseDialog {
    private ProgressBar progressBar;

    /**
     * Layout is deferred to onCreate, so nothing is built until the dialog is first created.
     */
    public LoadingDialog(Context context) {
        super(context);
    }

    // Converts dp to pixels, rounded to the nearest pixel.
    private static int dpToPx(Context context, float dp) {
        // For example, 5dp at density 1.5 gives 7.5 + 0.5 = 8 pixels, and at density 2 gives 10.5,
        // truncated to 10.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Sizes are scaled from the design resolution to the actual screen.
            int boxWidth = PayConfig.width * 240 / PayConfig.designWidth;
            int boxHeight = PayConfig.height * 140 / PayConfig.designHeight;
            int barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            // Any other orientation keeps the portrait sizes set above. Multiplying before dividing
            // truncates only once, e.g. width 720 at design width 480 gives 720 * 240 / 480 = 360.
            if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape switches to a narrower, taller box: 140 by 200 design units instead of
                // 240 by 140.
                boxWidth = PayConfig.width * 140 / PayConfig.designWidth;
                boxHeight = PayConfig.height * 200 / PayConfig.designHeight;
                barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            }
            else if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                boxWidth = PayConfig.width * 240 / PayConfig.designWidth;
                boxHeight = PayConfig.height * 140 / PayConfig.designHeight;
                barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            }

            LinearLayout contentLayout = new LinearLayout(this.getContext());
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout innerLayout = new LinearLayout(this.getContext());
            // The inner block is 60 design units tall; its 5-pixel margins are raw pixels, not
            // converted from dp.
            LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(boxWidth, PayConfig.height * 60 / PayConfig.designHeight);
            innerParams.topMargin = 5;
            innerParams.leftMargin = 5;
            innerParams.rightMargin = 5;
            innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout progressRow = new LinearLayout(this.getContext());
            // 5dp padding on every side of the row that holds the bar and the label.
            progressRow.setPadding(LoadingDialog.dpToPx(this.getContext(), 5), LoadingDialog.dpToPx(this.getContext(), 5),
                    LoadingDialog.dpToPx(this.getContext(), 5), LoadingDialog.dpToPx(this.getContext(), 5));
            progressRow.setGravity(Gravity.CENTER_VERTICAL);
            progressRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10dp margins on the left and right of the row within the inner block.
            rowParams.setMargins(LoadingDialog.dpToPx(this.getContext(), 10), 0, LoadingDialog.dpToPx(this.getContext(), 10), 0);
            Context context = this.getContext();
            // Eight values give the x and y radii for the four corners, 5 pixels each.
            float[] radii = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
            shape.getPaint().setColor(Color.parseColor("#FF881A"));
            // Clipped from the left, the fill grows from the left edge as progress rises toward the
            // maximum of 100.
            ClipDrawable clip = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // Built with the horizontal bar style and set determinate, so the clip drawable shows
            // the current progress instead of an animation.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgressDrawable(clip);
            // The bar goes first in the horizontal row, with the label after it on the right.
            progressRow.addView(this.progressBar);

            LinearLayout textLayout = new LinearLayout(this.getContext());
            // 10dp left padding keeps the label clear of the bar.
            textLayout.setPadding(LoadingDialog.dpToPx(this.getContext(), 10), 0, 0, 0);
            TextView label = new TextView(this.getContext());
            label.setText("正在加载数据......");
            textLayout.addView(label);
            progressRow.addView(textLayout);
            innerLayout.addView(progressRow, rowParams);
            contentLayout.addView(innerLayout, innerParams);
            LinearLayout rootLayout = new LinearLayout(this.getContext());
            // Only this box takes the computed boxWidth by boxHeight size.
            rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(boxWidth, boxHeight));
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            // The root fills the configured screen size, and the box is centered inside it.
            this.setContentView(rootLayout, new LinearLayout.LayoutParams(PayConfig.width, PayConfig.height));
            // The window background is the image ImageUtils loads under the name
            // transparent_back.png.
            this.getWindow().setBackgroundDrawable(new BitmapDrawable(ImageUtils.getImage("transparent_back.png")));
        }
        catch(Exception e) {
            // A zero design width or height makes the integer division above throw
            // ArithmeticException, which also lands here.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog but still returns false. Other keys go to the base class,
        // which swallows back.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Dismissing here replaces the base class's swallowing of back.
                this.dismiss();
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return handled;
    }
}
