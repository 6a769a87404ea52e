/*
 * Tests the launcher screen: ad loading, the consent form, the buttons that open other screens,
 * the night-mode radios, the back-press exit and the menu. Ads and consent come into play only
 * after goOnline has given the network internet. Consent forms are counted through their log
 * entries, and started screens are read one at a time from the shadow's queue. Ad loads and
 * interstitial dismissals run on the main looper, so a test idles it before reading their effect.
 * tearDown destroys each test's activity and puts back the static night-mode state.
 */
package com.prirovel.minshawyfullquranarabicnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class LaunchingActivityTest {
    /**
     * Set by each test, through open or directly; tearDown destroys whatever it holds.
     */
    private ActivityController<LaunchingActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Both settings are static and would otherwise carry over to the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        LaunchingActivity.isDarkModeOn = false;
    }

    /**
     * Without this the launcher loads no ads and shows no consent form, as the offline test shows.
     */
    static void goOnline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private LaunchingActivity open() {
        controller = Robolectric.buildActivity(LaunchingActivity.class).setup();
        // setup only runs the lifecycle; idling runs the ad loads and other work it posted.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static int consentFormsShown() {
        // Each shown form writes one entry under this tag, so the count is the number of forms
        // shown so far.
        return ShadowLog.getLogsForTag("ConsentForm").size();
    }

    private static int consentStatus() {
        return UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).getConsentStatus();
    }

    private String nextStarted() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Each call takes the next start off the queue. Null means nothing was started, as when a
        // click waits for an ad.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    @Test
    public void onlineOpenLoadsBothAdsAndShowsTheConsentFormUntilObtained() {
        goOnline();
        LaunchingActivity activity = open();
        assertNotNull(activity.interstitialAdListen);
        assertNotNull(activity.interstitialAdListenAndRead);
        assertEquals(1, consentFormsShown());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentStatus());

        // Consent is kept, so a later start asks for it no more.
        controller.pause().stop().destroy();
        open();
        assertEquals(1, consentFormsShown());
    }

    @Test
    public void offlineOpenAsksNothingAndBothButtonsOpenTheirScreensAtOnce() {
        // Only create runs here, so the fields are checked before resume, which clears and reloads
        // the ads.
        controller = Robolectric.buildActivity(LaunchingActivity.class).create();
        shadowOf(getMainLooper()).idle();
        assertNull(controller.get().interstitialAdListen);
        assertEquals(0, consentFormsShown());
        controller.start().resume();

        // Two rounds cover the clicks on which an online launcher would show an ad.
        for (int i = 0; i < 2; i++) {
            click(R.id.listen);
            assertEquals(ListenActivity.class.getName(), nextStarted());
            click(R.id.listenAndRead);
            assertEquals(MainActivity.class.getName(), nextStarted());
        }
    }

    @Test
    public void everySecondOnlineClickShowsTheAdFirstAndFallsBackWithoutOne() {
        goOnline();
        LaunchingActivity activity = open();

        // Both buttons share one click count. This first click opens at once, and the second, on
        // the other button, waits for the ad.
        click(R.id.listen);
        assertEquals(ListenActivity.class.getName(), nextStarted());

        click(R.id.listenAndRead);
        // Nothing yet: the screen starts only when the ad's dismissal runs on the looper.
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted());
        // The shown ad is dropped from its field.
        assertNull(activity.interstitialAdListenAndRead);

        // The third click opens at once again.
        click(R.id.listenAndRead);
        assertEquals(MainActivity.class.getName(), nextStarted());

        // No ad: the screen opens at once and the counter stays odd, so the next click tries the ad.
        InterstitialAd listenAd = activity.interstitialAdListen;
        activity.interstitialAdListen = null;
        click(R.id.listen);
        assertEquals(ListenActivity.class.getName(), nextStarted());
        activity.interstitialAdListen = listenAd;
        click(R.id.listen);
        // Held back, because this click found an ad to show.
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idle();
        assertEquals(ListenActivity.class.getName(), nextStarted());
        assertNull(activity.interstitialAdListen);
    }

    @Test
    public void athanAndOurAppsButtonsOpenTheirScreens() {
        open();
        click(R.id.athan);
        assertEquals(Adhan.class.getName(), nextStarted());

        click(R.id.ourApps);
        Intent ourApps = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ourApps.getAction());
        assertTrue(ourApps.getDataString().contains("/developer?id="));
    }

    @Test
    public void dayAndDarkRadioButtonsSwitchTheNightMode() {
        open();
        click(R.id.radioDarkMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(LaunchingActivity.isDarkModeOn);

        click(R.id.radioDayMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(LaunchingActivity.isDarkModeOn);
    }

    @Test
    public void backShowsAHintAndOnlyASecondPressWithinTwoSecondsExits() throws InterruptedException {
        LaunchingActivity activity = open();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The window is read from the wall clock.
        Thread.sleep(2100);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // More than two seconds after the first press, this one counts as a first press again, so
        // a second hint appears instead of an exit.
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // Coming right after the last hint, this press is inside the window and finishes the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuSharesAndOpensThePrivacyPolicyAndTheStorePage() {
        LaunchingActivity activity = open();
        // Share, privacy policy, rate and change consent: the four items the tests click.
        assertEquals(4, shadowOf(activity).getOptionsMenu().size());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_budy_massage), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("privacypolicy.html"));

        shadowOf(activity).clickMenuItem(R.id.rate_the_app);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link names the app by its own package id.
        assertTrue(rate.getDataString().endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void changeConsentAsksAgainWhenObtainedAndOtherwiseTellsTheUser() {
        goOnline();
        LaunchingActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.change_consent_for_personalized_ads);
        // One form at start and one from the menu, since consent was already obtained.
        assertEquals(2, consentFormsShown());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentStatus());

        // After the reset the count stays at 2, because the menu item only shows a toast.
        UserMessagingPlatform.getConsentInformation(activity).reset();
        shadowOf(activity).clickMenuItem(R.id.change_consent_for_personalized_ads);
        assertEquals(activity.getString(R.string.you_are_of_line_or_not_in_EEA), ShadowToast.getTextOfLatestToast());
        assertEquals(2, consentFormsShown());
    }

    @Test
    public void aConsentFormThatFailsToLoadIsTriedAgainAMinuteLater() {
        goOnline();
        LaunchingActivity activity = open();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Capabilities without internet take the connection away before the menu asks for a form,
        // so none is shown and the status stays REQUIRED.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        shadowOf(activity).clickMenuItem(R.id.change_consent_for_personalized_ads);
        assertEquals(1, consentFormsShown());
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consentStatus());

        goOnline();
        // With the connection back, a minute of looper time reaches the retry, which shows the
        // form.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, consentFormsShown());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consentStatus());
    }

    @Test
    public void resumeDropsBothAdsAndLoadsThemAfresh() {
        goOnline();
        LaunchingActivity activity = open();
        InterstitialAd listenAd = activity.interstitialAdListen;
        InterstitialAd listenAndReadAd = activity.interstitialAdListenAndRead;

        // Resume clears both ad fields at once, and the new ads arrive only when the looper is
        // idled.
        controller.pause().resume();
        assertNull(activity.interstitialAdListen);
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.interstitialAdListen);
        // Different objects show that both ads were loaded again, not kept.
        assertNotSame(listenAd, activity.interstitialAdListen);
        assertNotSame(listenAndReadAd, activity.interstitialAdListenAndRead);
    }
}
