/*
 * Dialog base that starts out cancelable, creates a click listener bound to itself, and keeps the
 * back key from reaching Dialog's own handling.
 */
package com.bx.loading.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class BaseDialog extends Dialog {
    public View.OnClickListener clickListener;
    public boolean cancelable;

    public BaseDialog(Context context) {
        super(context);
        this.cancelable = true;
        // The listener is created per dialog and handed this instance.
        this.clickListener = new DialogClickListener(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    // The back key is swallowed; other keys use the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }

        // For back this returns false without calling super, while other keys return whatever
        // Dialog reports.
        return handled;
    }
}
