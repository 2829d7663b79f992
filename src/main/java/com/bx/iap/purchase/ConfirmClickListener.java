/*
 * Dialog button handler that, when clicked, orders one unit of the manager's product code through
 * the shared static purchase instance, reporting to the manager's listener.
 */
package com.bx.iap.purchase;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final Context context;
	final PurchaseManager manager;

    ConfirmClickListener(PurchaseManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PurchaseManager.purchase.order(this.context, this.manager.productCode, 1, "", false, this.manager.listener);
    }
}
