package com.bx.loading.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bx.pay.core.PayConfig;
import com.bx.pay.utils.ImageUtils;

/**
 * Loading dialog with a determinate bar (0 to 100) beside a label, centered in a window sized to
 * the configured screen.
 */
public final class LoadingDialog extends BaseDialog {
    private ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context);
    }

    // Converts dp to pixels, rounded to the nearest pixel.
    private static int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Sizes are scaled from the design resolution to the actual screen.
            int boxWidth = PayConfig.width * 240 / PayConfig.designWidth;
            int boxHeight = PayConfig.height * 140 / PayConfig.designHeight;
            int barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            // Orientation 2 is landscape and 1 is portrait. Any other value keeps the portrait
            // sizes set above. Multiplying before dividing truncates only once, e.g. width 720 at
            // design width 480 gives 720 * 240 / 480 = 360.
            if (this.getContext().getResources().getConfiguration().orientation == 2) {
                boxWidth = PayConfig.width * 140 / PayConfig.designWidth;
                boxHeight = PayConfig.height * 200 / PayConfig.designHeight;
                barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            }
            else if (this.getContext().getResources().getConfiguration().orientation == 1) {
                boxWidth = PayConfig.width * 240 / PayConfig.designWidth;
                boxHeight = PayConfig.height * 140 / PayConfig.designHeight;
                barHeight = PayConfig.height * 4 / PayConfig.designHeight;
            }

            LinearLayout contentLayout = new LinearLayout(this.getContext());
            // Gravity 1 centers children horizontally, and orientation 1 stacks them vertically.
            contentLayout.setGravity(1);
            contentLayout.setOrientation(1);
            LinearLayout innerLayout = new LinearLayout(this.getContext());
            LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(boxWidth, PayConfig.height * 60 / PayConfig.designHeight);
            // These margins are raw pixels, not scaled by density or design size.
            innerParams.topMargin = 5;
            innerParams.leftMargin = 5;
            innerParams.rightMargin = 5;
            innerLayout.setGravity(1);
            innerLayout.setOrientation(1);
            new LinearLayout.LayoutParams(boxWidth - 40, barHeight, 16).rightMargin = 0;
            new LinearLayout.LayoutParams(boxWidth - 40, barHeight, 16);
            LinearLayout progressRow = new LinearLayout(this.getContext());
            // 5dp rounds to 8px at density 1.5 (7.5 + 0.5, truncated).
            progressRow.setPadding(LoadingDialog.dpToPx(this.getContext(), 5), LoadingDialog.dpToPx(this.getContext(), 5),
                    LoadingDialog.dpToPx(this.getContext(), 5), LoadingDialog.dpToPx(this.getContext(), 5));
            // Gravity 16 centers the bar and label vertically within a horizontal row.
            progressRow.setGravity(16);
            progressRow.setOrientation(0);
            // The row matches the parent's width and wraps its content's height.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.setMargins(LoadingDialog.dpToPx(this.getContext(), 10), 0, LoadingDialog.dpToPx(this.getContext(), 10), 0);
            Context context = this.getContext();
            float[] radii = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
            shape.getPaint().setColor(Color.parseColor("#FF881A"));
            // Gravity 3 (left) with horizontal clipping makes the fill grow from the left edge as
            // progress rises toward the maximum of 100.
            ClipDrawable clip = new ClipDrawable(shape, 3, 1);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgressDrawable(clip);
            progressRow.addView(this.progressBar);

            LinearLayout textLayout = new LinearLayout(this.getContext());
            textLayout.setPadding(LoadingDialog.dpToPx(this.getContext(), 10), 0, 0, 0);
            TextView label = new TextView(this.getContext());
            label.setText("正在加载数据......");
            textLayout.addView(label);
            progressRow.addView(textLayout);
            innerLayout.addView(progressRow, rowParams);
            contentLayout.addView(innerLayout, innerParams);
            LinearLayout rootLayout = new LinearLayout(this.getContext());
            rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(boxWidth, boxHeight));
            contentLayout.setGravity(1);
            contentLayout.setOrientation(1);
            rootLayout.setGravity(17);
            rootLayout.setOrientation(1);
            // The root fills the configured screen size, and gravity 17 centers the box inside it.
            this.setContentView(rootLayout, new LinearLayout.LayoutParams(PayConfig.width, PayConfig.height));
            this.getWindow().setBackgroundDrawable(new BitmapDrawable(ImageUtils.getImage("transparent_back.png")));
        }
        catch(Exception e) {
            // Any failure while building leaves the dialog without its content. The exception is
            // only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (key code 4) dismisses the dialog but still returns false. Other keys go to the
        // base class, which swallows back.
        boolean handled = false;
        switch (keyCode) {
            case 4: {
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
