/*
 * A dialog button listener that opens the system wireless settings screen with the context it was
 * built with. It does not dismiss the dialog itself.
 */
package com.bx.pay.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
    private final Context context;

    WirelessSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the stored context needs to be an Activity for
        // startActivity to work.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        this.context.startActivity(intent);
    }
}
