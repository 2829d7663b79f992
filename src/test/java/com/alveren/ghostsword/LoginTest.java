/*
 * Tests what happens when the game starts: window and audio setup, cancelling a pending reminder,
 * registering a new player in UserLogin, and the login award sent to the engine as
 * awardCrystal(counter, weekend). The counter comes from the saved LoginCounter and
 * LastLoginTimestamp. A first start gives 1, a return 24 hours later gives the next counter with 7
 * going back to 1, and a return after 22 hours gives -1. The weekend flag depends on today, so
 * tests compute it with isWeekendToday and don't fix it.
 */
package com.alveren.ghostsword;

import static com.alveren.ghostsword.ShadowGameActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LoginTest extends GameTestCase {

    /**
     * Today is a weekend when its day of week in the default time zone is Saturday or Sunday.
     */
    private static boolean isWeekendToday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * Calls the private isWeekend(Date) by reflection on a GameActivity built directly without
     * starting it; months are 0-based as in GregorianCalendar.
     */
    private static boolean isWeekend(int year, int month, int day) throws Exception {
        Method isWeekend = GameActivity.class.getDeclaredMethod("isWeekend", Date.class);
        isWeekend.setAccessible(true);
        return (Boolean) isWeekend.invoke(new GameActivity(), new GregorianCalendar(year, month, day).getTime());
    }

    /**
     * Saves a returning player with a fixed UserServerId, the given counter, and a last login that
     * many hours back, such as 24 × 3,600,000 = 86,400,000 ms.
     */
    private void returnAfter(long hours, int loginCounter) {
        settings.edit().putString("UserServerId", "returning-player").putInt("LoginCounter", loginCounter)
                .putLong("LastLoginTimestamp", System.currentTimeMillis() - hours * 3600 * 1000L).commit();
    }

    @Test
    public void startKeepsScreenOnDimsSystemUiAndCancelsTheReminder() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A reminder is posted before start under CLOSE_INTERSTITIAL so the test can see start
        // cancel it.
        notifications.notify(GameActivityHandler.CLOSE_INTERSTITIAL, new Notification());
        GameActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // The whole visibility value is compared, so low profile must be the only system UI flag
        // set.
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertNull(shadowOf(notifications).getNotification(GameActivityHandler.CLOSE_INTERSTITIAL));
        await("awardCrystal");
    }

    @Test
    public void firstStartSavesANewPlayerAndAwardsOne() throws Exception {
        start();
        assertEquals("awardCrystal(1, " + isWeekendToday() + ")", await("awardCrystal"));
        String userServerId = settings.getString("UserServerId", "");
        // A new id is 36 characters of hex digits and dashes, a dash, then the ANDROID_ID that
        // GameTestCase sets; exactly one UserLogin row must carry it.
        assertTrue(userServerId, userServerId.matches("[0-9a-f-]{36}-" + DEVICE_ID));
        assertEquals(1, ParseQuery.getQuery("UserLogin").whereEqualTo("UserId", userServerId).count());
    }

    @Test
    public void returningAfter23HoursAwardsTheNextCounter() throws Exception {
        returnAfter(24, 3);
        start();
        assertEquals("awardCrystal(4, " + isWeekendToday() + ")", await("awardCrystal"));
    }

    @Test
    public void returningAfterTheSeventhDayStartsAgainAtOne() throws Exception {
        returnAfter(24, 7);
        start();
        assertEquals("awardCrystal(1, " + isWeekendToday() + ")", await("awardCrystal"));
    }

    @Test
    public void returningWithin23HoursAwardsNothing() throws Exception {
        returnAfter(22, 3);
        start();
        // Within 22 hours of the last login the award is -1, and the counter does not advance.
        assertEquals("awardCrystal(-1, " + isWeekendToday() + ")", await("awardCrystal"));
    }

    @Test
    public void onlySaturdayAndSundayAreWeekend() throws Exception {
        // A Wednesday, then the Saturday and Sunday of the same week; only the last two count as
        // weekend.
        assertFalse(isWeekend(2026, Calendar.DECEMBER, 16));
        assertTrue(isWeekend(2026, Calendar.DECEMBER, 19));
        assertTrue(isWeekend(2026, Calendar.DECEMBER, 20));
    }

    @Test
    public void infoGettersReadTheManifestAndDevice() throws Exception {
        GameActivity activity = start();
        assertEquals("1.0", activity.getAppVersion());
        assertEquals(Build.MODEL, activity.getDeviceType());
        assertEquals(Build.VERSION.RELEASE, activity.getAndroidOsVersion());
        // The SDK version string is the default locale's country code followed by the SDK level,
        // for example US with 28 gives US28.
        assertEquals(Locale.getDefault().getCountry() + Build.VERSION.SDK_INT, activity.getAndroidSdkVersion());
        await("awardCrystal");
    }

    @Test
    public void windowFocusReachesTheEngine() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        await("awardCrystal");
        // Losing focus reaches the engine with false.
        controller.windowFocusChanged(false);
        assertEquals("nativeOnWindowFocusChanged(false)", await("nativeOnWindowFocusChanged"));
    }
}
