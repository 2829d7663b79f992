/*
 * Runs the game once under Robolectric and makes each call the engine can make, in the numbered
 * order printed: login award, claiming it and its reminder alarm, rate, share, a payment, loading
 * progress, rank list, dump upload, info getters and window focus. Each step prints what the game
 * did or what the engine received instead of asserting anything, so the output reads as a worked
 * example. PayServer is started before the game, and each dialog is answered by pressing its
 * positive button.
 */
package com.alveren.ghostsword;

import static com.alveren.ghostsword.ShadowGameActivity.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bx.pay.PayServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start's example: plays the engine's part. Android launches the game, then the engine makes
 * the calls of every job in turn; what each returns, and what the engine receives, is printed.
 * Inputs: -Dname, -Dkilled, -Dchapter, -Dprice (pay code index 0 to 7).
 */
public class Example extends GameTestCase {

    /**
     * Alternates running the main looper's queued tasks with 20 ms sleeps, 50 times or about one
     * second, so work from background threads that posts back to the main thread also runs.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Prints the latest dialog's message under the job's label and returns it so a button can be
     * pressed; the latest dialog must be an AlertDialog.
     */
    private static AlertDialog dialog(String job) throws InterruptedException {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(job + ": dialog \"" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "\"");
        return dialog;
    }

    @Test
    public void play() throws Exception {
        PayServer.start();
        GameActivity activity = start();
        System.out.println("1-2 start and login: " + await("awardCrystal") + ", UserServerId "
                + settings.getString("UserServerId", ""));

        GameActivity.awardClaimed();
        idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The delay is printed in whole minutes; GameCallsTest expects it between 23 h 50 min and
        // 23 h 51 min, so about 1430.
        System.out.println("3 awardClaimed: LoginCounter " + settings.getInt("LoginCounter", 0) + ", alarm in "
                + (shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000 + " min");
        // Sends the alarm's PendingIntent at once instead of waiting for its trigger time; the
        // reminder is then read back under the CLOSE_INTERSTITIAL id.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();
        Notification reminder = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GameActivityHandler.CLOSE_INTERSTITIAL);
        System.out.println("4 reminder: " + reminder.extras.getCharSequence(Notification.EXTRA_TEXT));

        GameActivity.rate();
        dialog("5 rate").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("5 rate, Yes: opens " + shadowOf(activity).getNextStartedActivity().getData());

        GameActivity.share();
        // share starts a chooser whose EXTRA_INTENT holds the send intent, and that intent's
        // stream is the shared image's file Uri.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("6 share: a chooser for " + send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The confirm dialog's positive button starts the purchase, and every engine call so far
        // is printed afterwards.
        int price = Integer.getInteger("price", 0);
        GameActivity.payment(price);
        dialog("7 payment(" + price + ")").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("7 payment: engine received " + ShadowGameActivity.calls);

        GameActivity.createLoadingProgress();
        GameActivity.showLoadProgress(View.VISIBLE);
        idle();
        System.out.println("8 loading progress: " + activity.progressBar + " visible " + activity.progressBar.isShown());

        // Without -Dkilled, -Dchapter or -Dname the call sends 120 monsters, chapter 2 and the
        // name Ann.
        GameActivity.fetchRankList(Integer.getInteger("killed", 120), Integer.getInteger("chapter", 2), System.getProperty("name", "Ann"));
        System.out.println("9 rank list: " + await("sendRankingList"));

        File dump = new File(activity.getFilesDir(), "example.dmp");
        Files.write(dump.toPath(), "dump".getBytes());
        GameActivity.sendDumpFiles();
        // As in BackendTest, the loop polls about 10 s for the uploaded dump to be deleted.
        for (int i = 0; i < 500 && dump.exists(); i++) {
            Thread.sleep(20);
        }
        System.out.println("10 sendDumpFiles: example.dmp " + (dump.exists() ? "still there" : "uploaded and removed"));

        System.out.println("11 info: " + activity.getAppVersion() + ", " + activity.getDeviceType() + ", "
                + activity.getAndroidOsVersion() + ", " + activity.getAndroidSdkVersion());

        // Calling the callback directly stands for the window gaining focus; the engine receives
        // it as nativeOnWindowFocusChanged.
        activity.onWindowFocusChanged(true);
        System.out.println("12 focus: " + await("nativeOnWindowFocusChanged"));
    }
}
