/*
 * Runs the plug-ins once, in the order the game's scripts would, and prints what each does. First
 * it posts a rich notification and shows its view and tap intent. It then runs the ANR watchdog
 * with TriggerANR cut short, stops the watchdog after a delay, and walks the consent flow in a
 * region that requires consent. Robolectric's log goes to standard output, so the plug-ins' own
 * log lines appear between the printed headings. The main looper stays paused, so each step idles
 * it to run posted work.
 */
package com.nornelin.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.nornelin.plugins.AndroidNotificationsUtils;
import com.nornelin.plugins.wrappers.RichNotificationIds;
import com.nornelin.plugins.wrappers.RichNotificationWrapper;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part under Robolectric, calling each job as the game's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void runJobs() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        System.out.println("== Rich notification");
        // The colours are signed ARGB ints: -15132391 is 0xFF191919, -1 is 0xFFFFFFFF and -3355444
        // is 0xFFCCCCCC. backgroundFill is absent.
        Notification notification = new RichNotificationWrapper(new JSONObject("{\"channelId\":\"game\","
                + "\"title\":\"Daily bonus\",\"text\":\"Free chips are waiting\",\"smallIcon\":\"star_on\","
                + "\"largeIcon\":\"sym_def_app_icon\",\"resourcesPackage\":\"android\",\"backgroundRight\":\"star_big_on\","
                + "\"backgroundColor\":-15132391,\"primaryTextColor\":-1,\"secondaryTextColor\":-3355444}"))
                .createNotification(activity);
        // Posts under id 1; posting again with the same id would replace this notification.
        activity.getSystemService(NotificationManager.class).notify(1, notification);
        // Inflates the notification's RemoteViews so the texts it shows can be printed next to the
        // builder's extras.
        View view = notification.contentView.apply(activity, null);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        System.out.println("title: " + notification.extras.get(Notification.EXTRA_TITLE)
                + ", text: " + notification.extras.get(Notification.EXTRA_TEXT)
                + "\nview: " + ((TextView) view.findViewById(RichNotificationIds.TITLE_TEXT)).getText()
                + " / " + ((TextView) view.findViewById(RichNotificationIds.DESCRIPTION_TEXT)).getText()
                + "\ntap opens " + tap.getComponent().getClassName()
                + " with " + tap.getStringExtra(AndroidNotificationsUtils.NOTIFICATION_JSON_EXTRA));

        System.out.println("== ANR watchdog at chance 0, then TriggerANR");
        AhoyAnrShield.SetANRShieldChances(0f);
        AhoyAnrShield.EnableANRShield();
        AhoyAnrShield.TriggerANR();
        Thread mainThread = Thread.currentThread();
        // Polls the log every 50 ms until the watchdog logs "Ignoring". It then interrupts the
        // main thread so the idle() below leaves TriggerANR's block.
        new Thread(() -> {
            try {
                while (ShadowLog.getLogsForTag("AhoyANR").stream().noneMatch(log -> log.msg.startsWith("Ignoring"))) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException ignored) {
            }
            System.out.println("(the example cuts TriggerANR's block short)");
            mainThread.interrupt();
        }).start();
        shadowOf(Looper.getMainLooper()).idle();
        // Ends this watchdog before the next part enables a new one.
        AhoyAnrShield.DisableANRShield();

        System.out.println("== ANR watchdog stopped after 300 ms");
        AhoyAnrShield.EnableANRShield();
        AhoyAnrShield.DisableANRShieldAfterTime(300);
        // Sleeps twice the 300 ms delay so the stop happens before the consent part.
        Thread.sleep(600);

        System.out.println("== Consent, in a region that requires it");
        System.setProperty(ConsentInformation.REGION_PROPERTY, "true");
        AhoyGoogleUMP.RequestConsentInfoUpdate();
        // Runs the stub's update callback, which stores REQUIRED; ads should stay off and a form
        // should be wanted.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ShouldInitializeAds: " + AhoyGoogleUMP.ShouldInitializeAds()
                + ", ShouldShowConsentForm: " + AhoyGoogleUMP.ShouldShowConsentForm());
        AhoyGoogleUMP.ShowConsentForm();
        // Runs the posted form load and show callbacks, which store OBTAINED and dismiss the form.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("IsConsentFormDismissed: " + AhoyGoogleUMP.IsConsentFormDismissed()
                + ", ShouldInitializeAds: " + AhoyGoogleUMP.ShouldInitializeAds());
    }
}
