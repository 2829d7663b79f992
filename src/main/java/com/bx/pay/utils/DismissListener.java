/*
 * A dialog button listener that only dismisses its dialog. NetworkUtil's prompt uses it for the
 * cancel button.
 */
package com.bx.pay.utils;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
