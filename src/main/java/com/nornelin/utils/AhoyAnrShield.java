/*
 * Runs a watchdog thread that checks whether the main thread still responds. Each cycle posts a
 * tick to the main looper and polls every 10 ms for it to run. If no tick arrives within 4000 ms,
 * the thread logs an ANR and, with the probability set by SetANRShieldChances, finishes the
 * activity's task and kills the process; either way the thread then ends. Static methods start and
 * stop one shared instance, and a Timer can stop it after a delay. TriggerANR blocks the main
 * thread for 100000 ms, long enough for the watchdog to detect it.
 */
package com.nornelin.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class AhoyAnrShield extends Thread {
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private final Activity _activity;
    /**
     * Guards reads and writes of _processed between the watchdog and the main thread.
     */
    private Object _lock = new Object();
    private volatile boolean _processed = false;
    private volatile static AhoyAnrShield _shieldThread;
    private volatile static Timer _shieldDisablerTimer;
    /**
     * Probability from 0 to 1; the default 0 means a detected ANR is only logged.
     */
    private volatile static float _shieldReactivenessChances;

    public AhoyAnrShield(Activity activity) {
        _activity = activity;
    }

    /**
     * Cancelling a pending disable first stops an earlier scheduled stop from killing a shield
     * that has just been enabled; a running instance is never duplicated.
     */
    public static void EnableANRShield() {
        CancelShieldDisablingTimer();
        if (_shieldThread == null) {
            _shieldThread = new AhoyAnrShield(UnityPlayer.currentActivity);
            _shieldThread.start();
        }
    }

    public static void DisableANRShield() {
        if (_shieldThread != null) {
            // The interrupt ends the loop at its next sleep or loop check.
            _shieldThread.interrupt();
            _shieldThread = null;
        }
    }

    private static void CancelShieldDisablingTimer() {
        if (_shieldDisablerTimer != null) {
            _shieldDisablerTimer.cancel();
            _shieldDisablerTimer = null;
        }
    }

    /**
     * Does nothing when no shield is running, and replaces any stop that was already scheduled.
     */
    public static void DisableANRShieldAfterTime(final long delayMs) {
        CancelShieldDisablingTimer();
        if (_shieldThread == null) {
            return;
        }
        _shieldDisablerTimer = new Timer();
        _shieldDisablerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("AhoyANR", "Disabling after delay: " + delayMs);
                // Clears the static timer field from inside its own task so that a later enable or
                // delay starts fresh.
                CancelShieldDisablingTimer();
                DisableANRShield();
            }
        }, delayMs);
    }

    public static void SetANRShieldChances(float chances) {
        _shieldReactivenessChances = chances;
    }

    public static void TriggerANR() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean IsAnrShieldReactive() {
        // For example, with chances 0.25 a nextFloat value in [0,1) passes about a quarter of the
        // time. Values of 1 or more always react, and 0 or less never do.
        return _shieldReactivenessChances > 0 && new Random().nextFloat() <= _shieldReactivenessChances;
    }

    private final Runnable _ticker = new Runnable() {
        @Override
        public void run() {
            synchronized (_lock) {
                _processed = true;
            }
        }
    };

    @Override
    public void run() {
        setName("|AhoyANR|");
        Log.i("AhoyANR", "Started thread");

        try {
            // Grace period of 2000 ms before monitoring starts; an interrupt here exits quietly.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            return;
        }

        Log.i("AhoyANR", "Active");

        while (!isInterrupted()) {
            final long startMs = System.currentTimeMillis();
            // Reset before posting so that only this cycle's tick can mark the main thread
            // responsive.
            _processed = false;
            _uiHandler.post(_ticker);

            INNER:
            while (!isInterrupted()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keeps the interrupt so the sleep below and the outer loop see it.
                    interrupt();
                    break INNER;
                }

                final long elapsedMs = System.currentTimeMillis() - startMs;

                boolean processed;
                synchronized (_lock) {
                    processed = _processed;
                }

                if (!processed) {
                    // For example, if the main thread is blocked, elapsed passes 4000 after about
                    // 401 polls of 10 ms.
                    if (elapsedMs > 4000) {
                        Log.e("AhoyANR", "ANR was detected. In ms: " + elapsedMs);

                        if (IsAnrShieldReactive()) {
                            Log.w("AhoyANR", "Reacting to the ANR.");
                            _activity.finishAffinity();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        } else {
                            Log.w("AhoyANR", "Ignoring the ANR.");
                        }
                        // The thread ends after a detection even when the ANR is ignored.
                        // _shieldThread still refers to it, so EnableANRShield will not start a
                        // new one until DisableANRShield runs.
                        return;
                    }
                } else {
                    break INNER;
                }
            }

            try {
                // Pause between cycles, so each check takes about 300 ms plus the main thread's
                // response time.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                break;
            }
        }

        Log.i("AhoyANR", "Exiting the thread");
    }
}
