/*
 * Checks connectivity, and when no usable network exists, offers to open the system wireless
 * settings.
 */
package com.bx.pay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bx.pay.base.ContextHolder;

public final class NetworkUtil {

    public static boolean promptIfNetworkUnavailable(Context context) {
        // The system service comes from ContextHolder.context, but the dialog uses the caller's
        // context, so that context must be able to show a dialog.
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network counts as unavailable.
        boolean networkUnavailable = connectivityManager.getActiveNetworkInfo() != null ? !connectivityManager.getActiveNetworkInfo().isAvailable() : true;
        // Returns true only when the prompt was shown. Below API 14 it returns false even when
        // there is no network.
        if (networkUnavailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?").setPositiveButton("设置", new WirelessSettingsListener(context)).setNegativeButton("取消", new DismissListener()).show();
            return true;
        }
        return false;
    }
}
