/*
 * Starts one payment by storing the request values and possibly taking app credentials and a
 * product code from the "content" entry. It builds a listener around the static payCallback and
 * sets up the SDK's shared Purchase instance. A failed setAppInfo is only printed, but a failed
 * init returns before any dialog is shown. Otherwise a confirmation dialog appears, and its button
 * places the order through ConfirmClickListener.
 */
package com.bx.iap.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

import com.bx.pay.backinf.PayCallback;

import java.util.Map;

import mm.purchasesdk.Purchase;

public final class PurchaseManager {
    private Context context;
    private String payCode;
    private String logCode;
    private String showMsg;
    private int payMode = 1;
    /**
     * Static, so credentials taken from one call's content stay in effect for later calls that
     * lack valid content.
     */
    private static String appId = "000000000000";
    private static String appKey = "0000000000000000";
    PurchaseListener listener;
    @SuppressWarnings("unused")
	private String price;
    @SuppressWarnings("unused")
	private String feeJson;
    private String showAlertMsg;
    private Integer sdkVersion;
    String productCode;
    @SuppressWarnings("unused")
	private String content;
    public static Purchase purchase;
    public static PayCallback payCallback;

    public final void startPay(Context context, Map params) {
        this.context = context;
        this.content = (String)params.get("content");
        this.payCode = (String)params.get("payCode");
        this.logCode = (String)params.get("logCode");
        this.price = (String)params.get("price");
        this.feeJson = (String)params.get("feejson");
        this.showMsg = (String)params.get("showMsg");
        this.showAlertMsg = (String)params.get("showAlertMsg");
        this.sdkVersion = (Integer)params.get("isSdkVersion");
        // "content" holds appId, appKey and product code separated by commas.
        if(this.content != null) {
            String[] contentStrs = this.content.split(",");
            // Only exactly three parts are used; "a,b" or "a,b,c,d" keeps the previous credentials
            // and product code.
            if(contentStrs.length == 3) {
                appId = contentStrs[0];
                appKey = contentStrs[1];
                productCode = contentStrs[2];
            }
        }

        // payCallback must be assigned before this call, since the listener copies its current
        // value into its own static field.
        this.listener = new PurchaseListener(context, payCallback, params);
        purchase = Purchase.getInstance();

        try {
            purchase.setAppInfo(appId, appKey);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            purchase.init(context, this.listener);
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }

        new AlertDialog.Builder(context).setTitle("计费描述：").setMessage(Html.fromHtml("" + this.showMsg)).setPositiveButton("确定支付", new ConfirmClickListener(this, context)).show();
    }
}
