package com.bx.pay;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bx.iap.purchase.PurchaseManager;
import com.bx.pay.backinf.PayCallback;
import com.bx.pay.base.ContextHolder;
import com.bx.pay.base.ScreenConfig;
import com.bx.pay.core.PayConfig;
import com.bx.pay.core.PaySession;
import com.bx.pay.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * The pay SDK's entry: sets the SDK up from the pay config shipped in the assets (bxpay.json),
 * starts the purchase of a pay code, and sends billing reports to the pay server.
 */
public class BXPay {
    private final Context context;
    private final String appId;
    private final String channelCode;

    public BXPay(Context context) {
        this.context = context;
        ContextHolder.context = context.getApplicationContext();
        try {
            PayConfig.config = toMap(new JSONObject(new Scanner(context.getAssets().open("bxpay.json"), "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("pay config bxpay.json unreadable", e);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        PayConfig.width = ScreenConfig.width = metrics.widthPixels;
        PayConfig.height = ScreenConfig.height = metrics.heightPixels;
        this.appId = (String) PayConfig.config.get("appId");
        this.channelCode = (String) PayConfig.config.get("channelCode");
    }

    /** The SDK's own reporter; the flag is the SDK's callers' and changes nothing here. */
    public BXPay(Context context, String appId, String channelCode, boolean flag) {
        this.context = context;
        this.appId = appId;
        this.channelCode = channelCode;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    /** Starts the purchase of payCode, unless there is no network, which only prompts. */
    public void pay(String payCode, PayCallback callback) {
        if (NetworkUtil.promptIfNetworkUnavailable(context)) {
            return;
        }
        PaySession.context = context;
        PurchaseManager.payCallback = callback;
        new PurchaseManager().startPay(context, (Map) PayConfig.config.get(payCode));
    }

    /** Sends a report, with appId and channelCode, to the pay server in the background. */
    public void execute(Map report, Context context, PayCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>(report);
        params.put("appId", appId);
        params.put("channelCode", channelCode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL((String) PayConfig.config.get("payServer")).openConnection();
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                    out.close();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
