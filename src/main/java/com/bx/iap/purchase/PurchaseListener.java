/*
 * Receives purchase SDK callbacks and turns a finished billing into two reports. On billing finish
 * it reads payCode, logCode, price and feejson from the map given at construction. It treats
 * status 102 or 104 as success and any other status as failure, and builds a display message. It
 * then sends the result to the pay server through BXPay, and afterwards passes a second map to the
 * static payCallback. Query and unsubscribe callbacks build messages from the SDK's reason text,
 * and init only logs its status.
 */
package com.bx.iap.purchase;

import android.content.Context;
import android.util.Log;

import com.bx.pay.BXPay;
import com.bx.pay.backinf.PayCallback;
import com.bx.pay.core.PayConfig;
import com.bx.pay.core.PaySession;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public final class PurchaseListener implements OnPurchaseListener {
    private String payCode;
    /**
     * Static, so each new listener replaces the callback for every instance; onBillingFinish uses
     * whichever one was assigned last.
     */
    public static PayCallback payCallback;
    private Context context;
    private String logCode;
    private String price;
    private final String logTag;
    /**
     * Read only when billing finishes, so entries the caller changes after construction are still
     * seen.
     */
    private Map params;
    private String feeJson;

    public PurchaseListener(Context context, PayCallback callback, Map params) {
        this.logTag = "IAPListener";
        this.context = context;
        payCallback = callback;
        this.params = params;
    }

    @Override
    public final void onAfterApply() {
    }

    @Override
    public final void onAfterDownload() {
    }

    @Override
    public final void onBeforeApply() {
    }

    @Override
    public final void onBeforeDownload() {
    }

    @Override
    public final void onBillingFinish(int orderStatus, HashMap orderInfo) {
        // These fields are refreshed from params on every billing result rather than fixed at
        // construction.
        payCode = (String)params.get("payCode");
        logCode = (String)params.get("logCode");
        price = (String)params.get("price");
        feeJson = (String)params.get("feejson");
        String result = "";
        String showMsg = "";
        Log.d(logTag, "billing finish, status code = " + orderStatus);
        switch (orderStatus) {
            case 102:
            case 104: {
                result = "success";
                showMsg = "支付成功!祝您游戏愉快！";
                // With orderInfo present, each non-blank entry is appended and blank or
                // whitespace-only ones are skipped. For example, OrderId "A1" alone appends
                // ",OrderID ： A1" to the success text. A null orderInfo keeps the bare success
                // text.
                if(orderInfo != null) {
                    String value = (String)orderInfo.get("LeftDay");
                    if(value != null && value.trim().length() != 0) {
                        showMsg = showMsg + ",剩余时间 ： " + value;
                    }

                    value = (String)orderInfo.get("OrderId");
                    if(value != null && value.trim().length() != 0) {
                        showMsg = showMsg + ",OrderID ： " + value;
                    }

                    value = (String)orderInfo.get("Paycode");
                    if(value != null && value.trim().length() != 0) {
                        showMsg = showMsg + ",Paycode:" + value;
                    }

                    value = (String)orderInfo.get("TradeID");
                    if(value != null && value.trim().length() != 0) {
                        showMsg = showMsg + ",tradeID:" + value;
                    }

                    value = (String)orderInfo.get("OrderType");
                    if(value != null && value.trim().length() != 0) {
                        showMsg = showMsg + ",ORDERTYPE:" + value;
                    }

                    break;
                }

                break;
            }
            default: {
                result = "fail";
                // Failure text combines a fixed prefix with the SDK's reason for this status code.
                showMsg = "订购结果：" + Purchase.getReason(orderStatus);
                break;
            }
        }

        // Report the result to the pay server, then notify the caller.
        Map reportParams = new HashMap();
        // Requires params to hold "feejson"; if it is missing, toString throws here and neither
        // report is sent.
        reportParams.put("feeJson", feeJson.toString());
        reportParams.put("method", "result");
        reportParams.put("payType", "mmpay");
        reportParams.put("result", result);
        reportParams.put("showMsg", showMsg);
        // The server report goes out before the caller's callback, using appId and channelCode
        // from PayConfig.config and the session context.
        new BXPay(context, (String)PayConfig.config.get("appId"), (String)PayConfig.config.get("channelCode"), true).execute(reportParams, PaySession.context, payCallback);

        Map callbackParams = new HashMap();
        callbackParams.put("price", price);
        callbackParams.put("logCode", logCode);
        // The caller's map uses payType "wpay" and spResult "MO", unlike the server report's
        // "mmpay"; both maps share result and showMsg.
        callbackParams.put("payType", "wpay");
        callbackParams.put("result", result);
        callbackParams.put("spResult", "MO");
        callbackParams.put("payCode", payCode);
        callbackParams.put("showMsg", showMsg);
        payCallback.pay(callbackParams);
    }

    @Override
    public final void onInitFinish(int statusCode) {
        Log.d(logTag, "Init finish, status code = " + statusCode);
    }

    @Override
    public final void onQueryFinish(int statusCode, HashMap orderInfo) {
        Log.d(logTag, "license finish, status code = " + statusCode);
        String showMsg = "";

        switch(statusCode) {
            // Status 101 lists LeftDay, OrderId and Paycode when they are non-blank; this branch
            // expects orderInfo to be non-null.
            case 101: {
                showMsg = "查询成功,该商品已购买";

                String value = (String)orderInfo.get("LeftDay");
                if (value != null && value.trim().length() != 0) {
                    showMsg = showMsg + ",剩余时间 ： " + value;
                }

                value = (String)orderInfo.get("OrderId");
                if (value != null && value.trim().length() != 0) {
                    showMsg = showMsg + ",OrderID ： " + value;
                }

                value = (String)orderInfo.get("Paycode");
                if (!(value == null || value.trim().length() == 0)) {
                    showMsg = showMsg + ",Paycode:" + value;
                }

                break;
            }
            default: {
                showMsg = "查询结果：" + Purchase.getReason(statusCode);
                break;
            }
        }
    }

    @Override
    public final void onUnsubscribeFinish(int result) {
        String showMsg = "退订结果：" + Purchase.getReason(result);
    }
}
