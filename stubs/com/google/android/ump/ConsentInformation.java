// Stand-in for Google's consent SDK (an ad service, not served here): the consent state, kept in
// SharedPreferences. The system property ump.consentRegion (true or false) says whether the
// device is in a region that requires consent; without it the consent service can't be reached.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    public static final String REGION_PROPERTY = "ump.consentRegion";
    private static final String STATUS_KEY = "consentStatus";

    /**
     * An enum here, while the SDK's ConsentStatus holds int constants and getConsentStatus returns
     * an int.
     */
    public enum ConsentStatus {
        UNKNOWN,
        REQUIRED,
        NOT_REQUIRED,
        OBTAINED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        String region = System.getProperty(REGION_PROPERTY);
        UserMessagingPlatform.post(() -> {
            if (region == null) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "Consent service unreachable: " + REGION_PROPERTY + " is not set"));
                return;
            }
            if (!Boolean.parseBoolean(region)) {
                store(ConsentStatus.NOT_REQUIRED);
            } else if (getConsentStatus() != ConsentStatus.OBTAINED) {
                store(ConsentStatus.REQUIRED);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public boolean isConsentFormAvailable() {
        ConsentStatus status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public boolean canRequestAds() {
        ConsentStatus status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    void store(ConsentStatus status) {
        preferences.edit().putString(STATUS_KEY, status.name()).apply();
    }
}
