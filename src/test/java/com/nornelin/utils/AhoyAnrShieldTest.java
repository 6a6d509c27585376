/*
 * Robolectric tests of AhoyAnrShield's watchdog thread. Each test enables it with the shield
 * chance at 0 and then drives the paused main looper by hand. The watchdog is read through the
 * private static _shieldThread field, and its messages through the AhoyANR log tag. tearDown
 * disables the shield and waits for the thread, so no watchdog runs on into the next test.
 */
package com.nornelin.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AhoyAnrShieldTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The first test expects a detected ANR at chance 0 to be logged and ignored.
        AhoyAnrShield.SetANRShieldChances(0f);
    }

    @After
    public void tearDown() throws Exception {
        // The thread is read before disabling, so the join waits on the watchdog whatever the
        // field holds afterwards.
        Thread watchdog = watchdog();
        AhoyAnrShield.DisableANRShield();
        if (watchdog != null) {
            watchdog.join(1000);
        }
    }

    private static Thread watchdog() throws Exception {
        Field field = AhoyAnrShield.class.getDeclaredField("_shieldThread");
        field.setAccessible(true);
        return (Thread) field.get(null);
    }

    private static boolean logged(String message) {
        // Matches by prefix, so messages with text after the expected start still count.
        return ShadowLog.getLogsForTag("AhoyANR").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void triggeredAnrIsLoggedAndIgnoredAtChanceZero() throws Exception {
        AhoyAnrShield.EnableANRShield();
        Thread watchdog = watchdog();
        AhoyAnrShield.TriggerANR();
        Thread mainThread = Thread.currentThread();
        // The helper waits up to 10 s for the watchdog to end and then interrupts the main thread.
        // That frees it from TriggerANR's block, so idle() below can return.
        new Thread(() -> {
            try {
                watchdog.join(10000);
            } catch (InterruptedException ignored) {
            }
            mainThread.interrupt();
        }).start();

        // Runs TriggerANR's block until the watchdog has ended.
        shadowOf(getMainLooper()).idle();

        assertFalse(watchdog.isAlive());
        assertTrue(logged("ANR was detected"));
        assertTrue(logged("Ignoring the ANR."));
    }

    @Test
    public void responsiveMainThreadIsNoAnr() throws Exception {
        AhoyAnrShield.EnableANRShield();
        Thread watchdog = watchdog();
        // A second enable while the watchdog runs must keep the same thread and not start another.
        AhoyAnrShield.EnableANRShield();
        assertSame(watchdog, watchdog());

        // Pumping the looper every 10 ms for 7 s keeps the main thread answering. The watchdog
        // should then log "Active" but no ANR, and stay alive.
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(logged("Active"));
        assertFalse(logged("ANR was detected"));
        assertTrue(watchdog.isAlive());
    }

    @Test
    public void disableStopsTheWatchdogNowOrAfterTheDelay() throws Exception {
        AhoyAnrShield.EnableANRShield();
        Thread watchdog = watchdog();
        // Past the grace period, while it polls a tick that the paused main looper leaves unrun.
        Thread.sleep(2500);
        // DisableANRShield alone must end the thread within the 1 s join, even mid-poll.
        AhoyAnrShield.DisableANRShield();
        watchdog.join(1000);
        assertFalse(watchdog.isAlive());
        assertTrue(logged("Exiting the thread"));

        AhoyAnrShield.EnableANRShield();
        watchdog = watchdog();
        // A 100 ms delayed stop, given a 1 s join as margin.
        AhoyAnrShield.DisableANRShieldAfterTime(100);
        watchdog.join(1000);
        assertFalse(watchdog.isAlive());
    }

    @Test
    public void laterCallOrEnablingAgainCancelsAPendingStop() throws Exception {
        AhoyAnrShield.EnableANRShield();
        Thread watchdog = watchdog();
        AhoyAnrShield.DisableANRShieldAfterTime(100);
        // The later 60 s request replaces the pending 100 ms stop, so the thread is still alive
        // after 500 ms.
        AhoyAnrShield.DisableANRShieldAfterTime(60000);
        watchdog.join(500);
        assertTrue(watchdog.isAlive());

        AhoyAnrShield.DisableANRShieldAfterTime(100);
        // Enabling again cancels the pending 100 ms stop.
        AhoyAnrShield.EnableANRShield();
        watchdog.join(500);
        assertTrue(watchdog.isAlive());
    }
}
