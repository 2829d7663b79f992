/*
 * Tests the game's calls that need no backend answer: claiming the daily award and its next-day
 * reminder, the rate dialog, sharing the bundled image, and the loading progress bar. Each test
 * starts the game and waits for the login award. It then calls a GameActivity static entry and
 * idles the main looper so the work posted there runs before the asserts. Alarms, notifications,
 * started activities and window views are read back through Robolectric shadows, not by waiting
 * for real time.
 */
package com.alveren.ghostsword;

import static com.alveren.ghostsword.ShadowGameActivity.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class GameCallsTest extends GameTestCase {

    /**
     * Runs only what is queued on the main looper, without sleeping, so it covers work posted to
     * the main thread and nothing still running elsewhere.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Claims the award, then overwrites LoginCounter before the alarm fires, so the reminder is
     * built from the given counter and not from the one the claim stored. Returns the
     * notification's text so a test can check which reward it names.
     */
    private String reminderFor(GameActivity activity, int loginCounter) throws Exception {
        GameActivity.awardClaimed();
        idle();
        settings.edit().putInt("LoginCounter", loginCounter).commit();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GameActivityHandler.CLOSE_INTERSTITIAL);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void awardClaimedSavesTheAwardAndSetsTheReminderAlarm() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        long before = System.currentTimeMillis();
        GameActivity.awardClaimed();
        idle();
        // On a first start the claim stores counter 1 and stores the session's login time as the
        // last login.
        assertEquals(1, settings.getInt("LoginCounter", 0));
        assertEquals(activity._loginTimestamp, settings.getLong("LastLoginTimestamp", 0));
        ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        long ahead = alarm.triggerAtTime - before;
        // The alarm must fall 1430 to 1431 minutes after before, that is 85,800,000 to 85,860,000
        // ms; the one-minute window absorbs the time the claim takes.
        assertTrue(ahead >= (23 * 60 + 50) * 60 * 1000L && ahead < (23 * 60 + 51) * 60 * 1000L);
        // The alarm's PendingIntent is aimed at AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderNamesTheNextRewardAndOpensTheGame() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        // With counter 1 the reminder names the reward of the next counter.
        assertEquals("每日签到登录领奖啦！4888金币等你拿", reminderFor(activity, 1));
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GameActivityHandler.CLOSE_INTERSTITIAL);
        // Tapping the reminder opens GameActivity.
        assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderAfterTheSeventhDayNamesTheFirstReward() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        // After counter 7 the cycle starts again, so the reminder names the reward of counter 1.
        assertEquals("每日签到登录领奖啦！4个水晶等你拿", reminderFor(activity, 7));
    }

    @Test
    public void rateYesOpensTheStorePageAndNoNothing() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        GameActivity.rate();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // No is pressed first and must start nothing; Yes on a second dialog must then open the
        // store page of com.alveren.ghostsword.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        GameActivity.rate();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.alveren.ghostsword"), store.getData());
    }

    @Test
    public void shareStartsAChooserWithACopyOfTheAsset() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        GameActivity.share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream asset = activity.getAssets().open("Share/share.jpg");
        // The shared file must hold the same bytes as the Share/share.jpg asset, since
        // ShareFileUtil copies the asset into the files directory.
        assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(uri.getPath()).toPath()));
    }

    @Test
    public void loadingProgressIsAddedOnceAndShownOnRequest() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        GameActivity.createLoadingProgress();
        // The second call must not add a second bar; the count below checks that the window
        // manager holds one ProgressBar.
        GameActivity.createLoadingProgress();
        idle();
        ProgressBar bar = activity.progressBar;
        // The bar starts invisible and turns visible only on showLoadProgress(View.VISIBLE).
        assertEquals(View.INVISIBLE, bar.getVisibility());
        GameActivity.showLoadProgress(View.VISIBLE);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Counts ProgressBar views among those added straight to the window manager.
        long bars = windows.getViews().stream()
                .filter(view -> view instanceof ProgressBar).count();
        assertEquals(1, bars);
    }
}
