/*
 * Drives the Google User Messaging Platform consent flow for the current Unity activity and
 * reports the outcome through three atomic flags that callers poll: may ads be initialized, is a
 * loaded form waiting to be shown, and is the form flow over. RequestConsentInfoUpdate runs first.
 * When consent is required and a form is available, it loads the form and raises
 * shouldShowConsentForm; otherwise it raises shouldInitializeAds. ShowConsentForm then shows the
 * stored form at most once on the UI thread, and dismissal raises both remaining flags. Exceptions
 * and form-load failures also raise shouldInitializeAds; a failed info update only logs, which
 * leaves ad startup to the canRequestAds check.
 */
package com.nornelin.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

class AhoyGoogleUMP {
    private static String TAG = "UnityAhoyGoogleUMP";
    /**
     * Set by RequestConsentInfoUpdate and read again inside its success callback.
     */
    private volatile static ConsentInformation consentInformation;
    /**
     * Passes the form from the load callback to ShowConsentForm and is cleared once taken.
     */
    private volatile static ConsentForm loadedForm;

    private volatile static AtomicBoolean shouldInitializeAds = new AtomicBoolean(false);
    private volatile static AtomicBoolean shouldShowConsentForm = new AtomicBoolean(false);
    private volatile static AtomicBoolean isConsentFormDismissed = new AtomicBoolean(false);

    public static boolean ShouldInitializeAds() {
        return shouldInitializeAds.get();
    }

    public static boolean ShouldShowConsentForm() {
        return shouldShowConsentForm.get();
    }

    public static boolean IsConsentFormDismissed() {
        return isConsentFormDismissed.get();
    }

    public static void ShowConsentForm() {
        try {
            // Read once into a local so that the null check and the show use the same form.
            final ConsentForm consentForm = loadedForm;
            // compareAndSet consumes the flag, so a second call falls to the else branch and only
            // marks the flow as finished. The flag is consumed even when the form turns out to be
            // null.
            if (shouldShowConsentForm.compareAndSet(true, false) && consentForm != null) {
                loadedForm = null;
                final Activity activity = UnityPlayer.currentActivity;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This callback runs when the form closes, with or without an error, and
                        // unblocks ad initialization.
                        consentForm.show(activity, formError -> {
                            isConsentFormDismissed.set(true);
                            shouldInitializeAds.set(true);
                            if (formError != null) {
                                Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            //Consent obtaining process is finished.
                            Log.w(TAG, "Consent dismissed.");

                        });
                    }
                });
            } else {
                // Marks the flow as finished without raising shouldInitializeAds.
                isConsentFormDismissed.set(true);
                Log.w(TAG, "Consent form was not loaded but we tried to show it.");
            }
        } catch (Exception e) {
            isConsentFormDismissed.set(true);
            Log.e(TAG, String.format("Error: %s", e.getMessage()));
        }
    }

    public static void RequestConsentInfoUpdate() {
        try {
            // Default parameters, with no debug settings or age tag.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            final Activity currentActivity = UnityPlayer.currentActivity;
            consentInformation = UserMessagingPlatform.getConsentInformation(currentActivity);
            consentInformation.requestConsentInfoUpdate(
                    currentActivity,
                    params,
                    () -> {
                        try {
                            Log.w(TAG, String.format("Consent info: %s", consentInformation.getConsentStatus()));

                            // A form is loaded only when consent is both required and available;
                            // every other status goes straight to allowing ads.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && consentInformation.isConsentFormAvailable()) {
                                UserMessagingPlatform.loadConsentForm(
                                        currentActivity,
                                        consentForm -> {
                                            // With no form to show, ads are allowed to initialize
                                            // straight away.
                                            if (consentForm == null) {
                                                Log.w(TAG, "consentForm was null");
                                                shouldInitializeAds.set(true);
                                                return;
                                            }
                                            Log.w(TAG, "Consent form loaded.");
                                            loadedForm = consentForm;
                                            shouldShowConsentForm.set(true);
                                        },
                                        formError -> {
                                            if (formError != null) {
                                                Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                            }
                                            Log.w(TAG, "Consent dismissed.");
                                            shouldInitializeAds.set(true);
                                        });
                            } else {
                                shouldInitializeAds.set(true);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, String.format("Error: %s", e.getMessage()));
                            shouldInitializeAds.set(true);
                        }
                    },
                    formError -> {
                        // A failed update only logs; shouldInitializeAds then depends on the check
                        // below.
                        Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    });

            // Checked right after the request is issued, without waiting for its callbacks, so
            // consent already stored on the device can allow ads early.
            if (consentInformation.canRequestAds()) {
                shouldInitializeAds.set(true);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error: %s", e.getMessage()));
            shouldInitializeAds.set(true);
        }
    }
}
