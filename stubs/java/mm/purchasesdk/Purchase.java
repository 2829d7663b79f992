/*
 * Stand-in for carrier billing (mm.purchasesdk.Purchase), outside code that no registry serves.
 * No money moves: every order answers unpaid, unless a test's own call to answerPaid(true) made it
 * answer paid, with order details built from the order's input.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 102;
    public static final int ORDER_UNPAID = 401;
    private static Purchase instance;
    private static boolean paid;
    private String appId;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    /** For tests only: whether later orders answer paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String productCode, int quantity, String tradeId, boolean thirdParty,
            OnPurchaseListener listener) {
        if (!paid) {
            listener.onBillingFinish(ORDER_UNPAID, null);
            return;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("OrderId", appId + "-" + UUID.randomUUID());
        result.put("Paycode", productCode);
        result.put("TradeID", tradeId);
        listener.onBillingFinish(ORDER_OK, result);
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化成功";
            case ORDER_OK:
                return "订购成功";
            default:
                return "未支付(计费替身) " + code;
        }
    }
}
