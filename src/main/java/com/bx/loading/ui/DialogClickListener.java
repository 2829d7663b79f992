package com.bx.loading.ui;

import android.view.View;

/** Closes its dialog on a click while the dialog is cancelable. */
final class DialogClickListener implements View.OnClickListener {
    private final BaseDialog dialog;

    DialogClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.cancelable) {
            this.dialog.dismiss();
        }
    }
}
