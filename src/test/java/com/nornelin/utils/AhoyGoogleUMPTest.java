/*
 * Tests AhoyGoogleUMP's consent flow against the stub UMP classes. The stubs answer on the main
 * looper and take the region from the ump.consentRegion system property. AhoyGoogleUMP's three
 * private static AtomicBoolean flags are cleared by reflection before each test, and the property
 * after it. Within a test, the stub's consent status persists in SharedPreferences across calls.
 */
package com.nornelin.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.ump.ConsentInformation;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AhoyGoogleUMPTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The flags are static, so values from an earlier test would otherwise remain.
        resetFlags();
    }

    @After
    public void tearDown() {
        System.clearProperty(ConsentInformation.REGION_PROPERTY);
    }

    private static void resetFlags() throws Exception {
        for (String name : new String[] {"shouldInitializeAds", "shouldShowConsentForm", "isConsentFormDismissed"}) {
            Field field = AhoyGoogleUMP.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
    }

    private static void idle() {
        // Runs the stub callbacks posted to the paused main looper; without it no listener runs
        // and no flag changes.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void inTheRegionTheFormIsShownThenAdsMayStart() throws Exception {
        // "true" makes the stub store REQUIRED, so a form is available and ads stay off until it
        // is dismissed.
        System.setProperty(ConsentInformation.REGION_PROPERTY, "true");
        AhoyGoogleUMP.RequestConsentInfoUpdate();
        idle();
        assertTrue(AhoyGoogleUMP.ShouldShowConsentForm());
        assertFalse(AhoyGoogleUMP.ShouldInitializeAds());

        AhoyGoogleUMP.ShowConsentForm();
        idle();
        assertTrue(AhoyGoogleUMP.IsConsentFormDismissed());
        assertTrue(AhoyGoogleUMP.ShouldInitializeAds());
        assertFalse(AhoyGoogleUMP.ShouldShowConsentForm());

        // The consent stays obtained: on the next start ads may start at once.
        resetFlags();
        // The stored status is already OBTAINED, so ShouldInitializeAds is expected true right
        // after the call, before any callback runs.
        AhoyGoogleUMP.RequestConsentInfoUpdate();
        assertTrue(AhoyGoogleUMP.ShouldInitializeAds());
        idle();
        // After the update, OBTAINED is kept rather than turned back to REQUIRED, so no form is
        // asked for.
        assertFalse(AhoyGoogleUMP.ShouldShowConsentForm());
    }

    @Test
    public void outsideTheRegionAdsMayStartWithoutAForm() {
        // "false" makes the stub store NOT_REQUIRED, for which canRequestAds is true.
        System.setProperty(ConsentInformation.REGION_PROPERTY, "false");
        AhoyGoogleUMP.RequestConsentInfoUpdate();
        idle();
        assertTrue(AhoyGoogleUMP.ShouldInitializeAds());
        assertFalse(AhoyGoogleUMP.ShouldShowConsentForm());
    }

    @Test
    public void failedUpdateLeavesAdsOffEvenWhenTheMissingFormIsShown() {
        // With the property unset, the stub reports a failed update and the status stays UNKNOWN.
        AhoyGoogleUMP.RequestConsentInfoUpdate();
        idle();
        assertFalse(AhoyGoogleUMP.ShouldInitializeAds());
        assertFalse(AhoyGoogleUMP.ShouldShowConsentForm());

        // With UNKNOWN the stub's form load fails. The test still expects the form to count as
        // dismissed, while ads stay off.
        AhoyGoogleUMP.ShowConsentForm();
        idle();
        assertTrue(AhoyGoogleUMP.IsConsentFormDismissed());
        assertFalse(AhoyGoogleUMP.ShouldInitializeAds());
    }
}
