// Stand-in for Google's consent SDK (an ad service, not served here): a consent form. Showing it
// stands for the user answering it: consent is obtained and the form is dismissed.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /**
     * The activity is ignored here; the SDK shows its form over it.
     */
    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        UserMessagingPlatform.post(() -> {
            consentInformation.store(ConsentInformation.ConsentStatus.OBTAINED);
            onDismissed.onConsentFormDismissed(null);
        });
    }
}
