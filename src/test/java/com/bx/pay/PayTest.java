/*
 * Tests the pay SDK end to end against a local PayServer whose reports list holds each report it
 * receives. It covers the confirm dialog for a pay code, paid and unpaid results, order ids taken
 * from a pay code's content, the no-network prompt, and the SDK's loading dialogs.
 * Purchase.answerPaid decides whether a purchase comes back paid, and it is set back to unpaid
 * after each test so one test's answer does not carry into the next. A payment is driven by
 * confirming its dialog and polling until the report arrives, whose JSON is then checked field by
 * field.
 */
package com.bx.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alveren.ghostsword.GameActivity;
import com.alveren.ghostsword.GameTestCase;
import com.alveren.ghostsword.ShadowGameActivity;
import com.bx.iap.purchase.PurchaseManager;
import com.bx.loading.ui.BaseDialog;
import com.bx.pay.base.ScreenConfig;
import com.bx.pay.core.PayConfig;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class PayTest extends GameTestCase {
    private GameActivity activity;

    @Before
    public void startGameAndPayServer() throws Exception {
        // Reports left from earlier tests are cleared so that remove(0) in confirmAndReport
        // returns this test's report.
        PayServer.start();
        PayServer.reports.clear();
        activity = start();
        ShadowGameActivity.await("awardCrystal");
    }

    @After
    public void answerUnpaid() {
        Purchase.answerPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses confirm, then idles the main looper and sleeps 20 ms up to 500 times, about 10 s,
     * until a report arrives; BXPay.execute sends it from its own thread. It removes and parses
     * the first report, and throws if none came.
     */
    private static JSONObject confirmAndReport(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && PayServer.reports.isEmpty(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return new JSONObject(PayServer.reports.remove(0));
    }

    @Test
    public void unpaidPaymentReportsFailAndAddsNoCrystals() throws Exception {
        GameActivity.payment(2);
        AlertDialog confirm = latestDialog();
        // The confirm dialog for pay code index 2 shows the pack, its price and how it is billed.
        assertEquals("购买水晶礼包3，资费6元，通过短信代收",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        JSONObject report = confirmAndReport(confirm);
        assertEquals("fail", report.getString("result"));
        // An unpaid answer gives result fail with the ORDER_UNPAID reason; appId and channelCode
        // are added to every report by BXPay.execute.
        assertEquals("订购结果：" + Purchase.getReason(Purchase.ORDER_UNPAID), report.getString("showMsg"));
        assertEquals("ghostsword", report.getString("appId"));
        assertEquals("default", report.getString("channelCode"));
        // A failed payment must never reach the engine as addCrystal.
        assertFalse(ShadowGameActivity.calls.toString(), ShadowGameActivity.calls.toString().contains("addCrystal"));
    }

    @Test
    public void paidPaymentAddsCrystalsAndReportsTheOrder() throws Exception {
        Purchase.answerPaid(true);
        GameActivity.payment(5);
        JSONObject report = confirmAndReport(latestDialog());
        assertEquals("success", report.getString("result"));
        assertTrue(report.getString("showMsg"), report.getString("showMsg").contains(",Paycode:30000800000106"));
        // Index 5 maps to pay code 0006 at price 1500, which feeJson echoes, and the message
        // carries the full pay code; the engine then gets addCrystal(5).
        assertEquals("{\"payCode\":\"0006\",\"price\":1500}", report.getString("feeJson"));
        assertEquals("addCrystal(5)", ShadowGameActivity.await("addCrystal"));
    }

    @Test
    public void contentWithoutThreePartsKeepsTheIdsGivenBefore() throws Exception {
        Purchase.answerPaid(true);
        // Copies the 0001 pay code's config so its content can change without altering
        // PayConfig.config.
        Map<String, Object> params = new HashMap<String, Object>((Map) PayConfig.config.get("0001"));
        params.put("content", "111,222,333");
        // An empty callback, since this test drives PurchaseManager directly and not through
        // BXPay.pay.
        PurchaseManager.payCallback = (Map result) -> { };
        new PurchaseManager().startPay(activity, params);
        // Content 111,222,333 has three comma parts, and the order id starts with the first, 111.
        assertTrue(confirmAndReport(latestDialog()).getString("showMsg").contains("OrderID ： 111-"));
        params.put("content", "444,555");
        new PurchaseManager().startPay(activity, params);
        // With two parts, 444,555, the ids set before are kept, so the order id still starts with
        // 111.
        assertTrue(confirmAndReport(latestDialog()).getString("showMsg").contains("OrderID ： 111-"));
    }

    @Test
    public void noNetworkPromptsForSettingsInsteadOfPaying() throws Exception {
        // With no active network, BXPay.pay only shows the settings prompt, whose positive button
        // reads 设置.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GameActivity.payment(0);
        AlertDialog prompt = latestDialog();
        assertEquals("设置", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the wireless settings, and on a second prompt the negative
        // button just closes it and starts nothing.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        GameActivity.payment(0);
        prompt = latestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Depth-first search that checks a view before its children, in child order, and returns the
     * first view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first child of the window's content frame is the view the dialog set as its content.
     */
    private static View contentOf(Dialog dialog) {
        return ((ViewGroup) dialog.getWindow().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadingDialogsAreSizedFromTheConfigAndOnlyTheLoadingOneClosesOnBack() throws Exception {
        // Building BXPay loads bxpay.json into PayConfig.config and copies the display size into
        // PayConfig and ScreenConfig, which the dialogs below size themselves from.
        new BXPay(activity);
        com.bx.loading.ui.LoadingDialog loading = new com.bx.loading.ui.LoadingDialog(activity);
        loading.show();
        // The loading dialog's content is as wide as the screen and holds a determinate bar out of
        // 100.
        assertEquals(PayConfig.width, contentOf(loading).getLayoutParams().width);
        assertEquals(100, find(contentOf(loading), ProgressBar.class).getMax());
        assertFalse(find(contentOf(loading), ProgressBar.class).isIndeterminate());
        assertEquals("正在加载数据......", find(contentOf(loading), TextView.class).getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(loading.isShowing());

        BaseDialog base = new BaseDialog(activity);
        base.show();
        // Back leaves a plain BaseDialog open, but its clickListener closes it, since
        // DialogClickListener dismisses a cancelable dialog.
        base.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(base.isShowing());
        base.clickListener.onClick(null);
        assertFalse(base.isShowing());

        com.bx.pay.utils.LoadingDialog message = new com.bx.pay.utils.LoadingDialog(activity);
        message.setMessage("正在支付");
        message.show();
        // The message dialog is 240 base pixels wide, scaled by screen width over the 480 base: on
        // a 720-pixel screen, 240 × 720 / 480 = 360.
        assertEquals(240 * ScreenConfig.width / ScreenConfig.baseWidth, contentOf(message).getLayoutParams().width);
        assertEquals("正在支付", find(contentOf(message), TextView.class).getText().toString());
    }
}
