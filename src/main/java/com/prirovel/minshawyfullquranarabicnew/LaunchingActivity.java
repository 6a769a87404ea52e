/*
 * Runs the launch screen. It switches between light and dark theme, opens the Adhan, listening and
 * listen-and-read screens, and shows a full-screen ad before every second online tap on the two
 * listening buttons. When onCreate sees a network, it starts the Mobile Ads SDK, asks the User
 * Messaging Platform for consent and preloads two interstitials; onResume drops them and requests
 * new ones once they are past the hold age. Both click handlers share one counter and open their
 * screen directly whenever the ad is missing or fails. The consent form loops while consent is
 * still required, the options menu offers sharing, privacy, consent reset and rating, and two back
 * presses within two seconds close the activity.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class LaunchingActivity extends AppCompatActivity {
    /**
     * Public static, so it lasts for the process; only the theme radio group below sets it, and it
     * starts false.
     */
    public static boolean isDarkModeOn;
    private RadioGroup themeRadioGroup;
    private RadioButton dayModeRadioButton;
    private RadioButton darkModeRadioButton;
    private ImageView athan;
    private ImageView listen;
    private ImageView listenAndRead;
    private Button ourApps;
    /**
     * Kept so that the second back press can cancel the hint toast before finishing.
     */
    private Toast backToast;
    /**
     * Time of the last hint-giving back press in milliseconds; it starts at 0, so the first press
     * always lands in the hint branch.
     */
    private long backPressedTime;
    private long adLoadedTime = 0;
    /**
     * Stays null until getConsentStatus runs, which happens only if onCreate saw a network.
     */
    private ConsentInformation consentInformation;
    public InterstitialAd interstitialAdListen;
    public InterstitialAd interstitialAdListenAndRead;
    private boolean isAdLoading = false;
    /**
     * Each flag blocks a second load request for its slot while one is in flight; the load
     * callbacks clear it again.
     */
    private boolean isListenAdLoading = false;
    private boolean isListenAndReadAdLoading = false;
    private boolean isAppInBackground = false;
    /**
     * One hour in milliseconds, compared against adLoadedTime in onResume.
     */
    private static final long AD_MAX_HOLD_DURATION = 3600000;
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private final String INT_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Main-looper handler used for the delayed consent-form retries, so they run on the UI thread.
     */
    Handler adHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the listen and listen-and-read buttons and raised only on online taps: a tap on
     * listen then one on listen-and-read sees 0 (opens directly) and then 1 (shows an ad).
     */
    private int adCounter = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launching);

        // SDK start and the consent request happen only with a network, and nothing later in this
        // class repeats them.
        if(isInternetAvailable()){
            try{
                initializeAdMob();
                getConsentStatus();
            }catch (Exception ignored){ }
        }

        // Both interstitials are requested together and their callbacks fill the fields
        // asynchronously, so a tap right after launch can still find null.
        if(isInternetAvailable()){
            try{
                loadListenAd();
                loadListenAndReadAd();
            } catch (Exception ignored){ }
        }

        try{
            themeRadioGroup = findViewById(R.id.radioGroup);
            dayModeRadioButton = findViewById(R.id.radioDayMode);
            darkModeRadioButton = findViewById(R.id.radioDarkMode);

            athan = findViewById(R.id.athan);
            listen = findViewById(R.id.listen);
            listenAndRead = findViewById(R.id.listenAndRead);
            ourApps = findViewById(R.id.ourApps);
        }catch (Exception ignored){ }

        // setDefaultNightMode applies app-wide, and AppCompat recreates running activities so that
        // they pick up the new mode.
        themeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            try{
                if (checkedId == R.id.radioDayMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    isDarkModeOn = false;
                } else if (checkedId == R.id.radioDarkMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    isDarkModeOn = true;
                }
            } catch (Exception ignored){ }
        });

        // The Adhan screen opens without an ad and leaves adCounter unchanged.
        athan.setOnClickListener(view -> StartAthanActivity());

        // Every second online click shows the interstitial before opening the screen
        listen.setOnClickListener(view -> {
            try {
                if (isInternetAvailable()) {
                    // On an odd counter value the ad is due; a missing ad is signalled by
                    // throwing, so the catch blocks below open the screen instead.
                    if (adCounter % 2 != 0) {
                        if (interstitialAdListen != null) {
                            if (isAdReady(interstitialAdListen)) {
                                // The ad is used once: both callbacks open the screen and null the
                                // field, so the next ad turn finds null unless onResume, for
                                // example on return from that screen, has loaded a new one.
                                interstitialAdListen.show(LaunchingActivity.this);
                                interstitialAdListen.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        StartListenActivity();
                                        interstitialAdListen = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        StartListenActivity();
                                        interstitialAdListen = null;
                                    }
                                });
                            } else {
                                throw new AdNotReadyException("Ad is not ready");
                            }
                        } else {
                            throw new NullPointerException("Ad object is null");
                        }
                    } else {
                        StartListenActivity();
                    }
                    // A throw above jumps past this increment, so the counter stays odd and the
                    // next tap tries the ad again.
                    adCounter++;
                } else {
                    StartListenActivity();
                }
            } catch (NullPointerException e) {
                Log.e("AdError", "Null ad object", e);
                StartListenActivity();
            } catch (AdNotReadyException e) {
                Log.e("AdError", "Ad not ready", e);
                StartListenActivity();
            } catch (Exception e) {
                Log.e("AdError", "Unexpected error showing ad", e);
                StartListenActivity();
            }
        });


        // Same flow as the listen button, with its own ad slot and target screen but the shared
        // adCounter.
        listenAndRead.setOnClickListener(view -> {
            try {
                if (isInternetAvailable()) {
                    if (adCounter % 2 != 0) {
                        if (interstitialAdListenAndRead != null) {
                            if (isAdReady(interstitialAdListenAndRead)) {
                                interstitialAdListenAndRead.show(LaunchingActivity.this);
                                interstitialAdListenAndRead.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        StartListenAndReadActivity();
                                        interstitialAdListenAndRead = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        StartListenAndReadActivity();
                                        interstitialAdListenAndRead = null;
                                    }
                                });
                            } else {
                                throw new AdNotReadyException("Ad is not ready");
                            }
                        } else {
                            throw new NullPointerException("Ad object is null");
                        }
                    } else {
                        StartListenAndReadActivity();
                    }
                    adCounter++;
                } else {
                    StartListenAndReadActivity();
                }
            } catch (NullPointerException e) {
                Log.e("AdError", "Null ad object", e);
                StartListenAndReadActivity();
            } catch (AdNotReadyException e) {
                Log.e("AdError", "Ad not ready", e);
                StartListenAndReadActivity();
            } catch (Exception e) {
                Log.e("AdError", "Unexpected error showing ad", e);
                StartListenAndReadActivity();
            }
        });


        // If no app handles this ACTION_VIEW intent, startActivity throws and the tap silently
        // does nothing.
        ourApps.setOnClickListener(view -> {
            try{
                Intent developerPage = new Intent(Intent.ACTION_VIEW);
                developerPage.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(developerPage);
            } catch (Exception ignored){ }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try{
                    // Example: a first press at t=10000 stores 10000 and shows the hint; a second
                    // press at t=11500 passes 10000+2000>11500 and finishes, while one at t=12500
                    // only restarts the window.
                    if (backPressedTime + 2000 > System.currentTimeMillis()) {
                        try {
                            if (backToast != null) {
                                backToast.cancel();
                            }
                            // finish is still reached if cancelling the toast throws.
                            finish();
                        } catch (Exception e) {
                            finish();
                        }
                    } else {
                        try {
                            backToast = Toast.makeText(getBaseContext(), "Press again to exit", Toast.LENGTH_SHORT);
                            backToast.show();

                        } catch (Exception ignored) { }
                        // The time is recorded even when the toast failed, so the two-second
                        // window still opens.
                        backPressedTime = System.currentTimeMillis();
                    }
                } catch (Exception ignored) { }
            }
        });
    }

    private void showAd(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            try{
            interstitialAd.show(this);
            } catch (Exception ignored){ }
        }
    }

    /**
     * Each Start helper swallows launch errors, so a failed launch leaves the user on this screen
     * rather than crashing.
     */
    private void StartAthanActivity(){
        try {
            startActivity(new Intent(getApplicationContext(), Adhan.class));
        } catch (Exception ignored) {}
    }

    private void StartListenActivity(){
        try {
            startActivity(new Intent(getApplicationContext(), ListenActivity.class));
        } catch (Exception ignored) {}
    }

    private void StartListenAndReadActivity(){
        try {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } catch (Exception ignored) {}
    }

    /**
     * Checks only that the active network declares the INTERNET capability, not that it is
     * validated; no active network, or any exception, yields false.
     */
    private boolean isInternetAvailable() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isConnected = true;
                }
            }
        }catch (Exception ignored){ }
        return isConnected;
    }

    private void initializeAdMob() {
        try{
            // The completion callback is empty, and the ad loads in onCreate are issued right
            // after without waiting for it.
            MobileAds.initialize(this, initializationStatus -> {});
        } catch (Exception ignored){ }
    }

    /**
     * Both loaders request the same ad unit and differ only in which field and flag they fill.
     */
    private void loadListenAd() {
        // Returning early while a request for this slot is pending keeps repeated onResume calls
        // from stacking requests.
        if (isListenAdLoading) {
            return;
        }
        try {
            isListenAdLoading = true;
            InterstitialAd.load(this, INT_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAdListen = ad;
                    isListenAdLoading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAdListen = null;
                    isListenAdLoading = false;
                }
            });
        } catch (Exception e) {
            // A synchronous throw means no callback will arrive, so the flag is cleared here to
            // allow a later attempt.
            isListenAdLoading = false;
        }
    }

    private void loadListenAndReadAd() {
        if (isListenAndReadAdLoading) {
            return;
        }
        try {
            isListenAndReadAdLoading = true;
            InterstitialAd.load(this, INT_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAdListenAndRead = ad;
                    isListenAndReadAdLoading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAdListenAndRead = null;
                    isListenAndReadAdLoading = false;
                }
            });
        } catch (Exception e) {
            isListenAndReadAdLoading = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppInBackground = false;

        // Once more than an hour separates now from adLoadedTime, both cached ads are discarded
        // and new ones requested; the loading flags stop duplicates if a request is still pending.
        if (System.currentTimeMillis() - adLoadedTime > AD_MAX_HOLD_DURATION) {
            try {
                interstitialAdListen = null;

                interstitialAdListenAndRead = null;

                loadListenAd();
                loadListenAndReadAd();
            } catch (Exception ignored) {
            }
        }if (isAppInBackground) {
            try {
                loadListenAd();
                loadListenAndReadAd();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            isAppInBackground = true;
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending adHandler message keeps a queued consent-form retry from running
        // against a destroyed activity.
        try {
            if (interstitialAdListen != null) {
                interstitialAdListen = null;
            }
            if (interstitialAdListenAndRead != null) {
                interstitialAdListenAndRead = null;
            }
            if (adHandler != null) {
                adHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Fetches fresh consent info and, on success, loads the form if one is available; update
     * errors are ignored, and the request is marked as not under the age of consent.
     */
    public void getConsentStatus(){
        try{
            consentInformation = UserMessagingPlatform.getConsentInformation(this);

            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false).build();

            // consentInformation is assigned only here, and this runs only if the device was
            // online in onCreate. Until then it stays null, which the change-consent menu item
            // checks; later callers rely on their own try/catch.
            consentInformation.requestConsentInfoUpdate(this,
                    params, () -> {
                        // This callback runs after the assignment above, so consentInformation is
                        // already set when it is read.
                        if (consentInformation.isConsentFormAvailable()) {
                            try {
                                loadForm();
                            } catch (Exception ignored){ }
                        }
                    }, formError -> {});
        } catch (Exception ignored ){ }

    }

    /**
     * Shows the form only while the status is REQUIRED or UNKNOWN; any other status makes the
     * callback do nothing, which ends the loop.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                (ConsentForm form) -> {
                    if(consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED
                            || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN
                    ) {
                        try{
                            // On dismissal loadForm runs again and re-reads the status: a recorded
                            // choice ends the loop, while a status that is still required shows
                            // the form again.
                            form.show(LaunchingActivity.this, formError -> {
                                try{
                                    loadForm();
                                } catch (Exception ignored) { }
                            });
                        }catch (Exception ignored ) { }

                    }
                },(FormError formError) -> {
                    // A load error calls loadForm again a minute later, on adHandler, which
                    // onDestroy clears.
                    adHandler.postDelayed(() -> {
                        try {
                            loadForm();
                        } catch (Exception ignored){ }
                    }, 60000);
                }
        );
    }

    /**
     * Only consent that has already been given is reset. The reset clears the stored choice, and
     * getConsentStatus then asks again, which can bring the form back.
     */
    public void resetConsent(){
        // Precondition: consentInformation must be set; the menu handler checks for null before
        // calling.
        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ) {
            try {
                consentInformation.reset();
            }catch (Exception ignored){ }
            try {
                getConsentStatus();
            }catch (Exception ignored){ }
        }
    }

    /**
     * The menu is inflated into the passed Menu before super runs, and super's return value
     * decides whether it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }catch (Exception ignored){}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try{
            // Each item is tested separately, with its own try block, so a failure in one branch
            // still reaches the super call.
            if (item.getItemId() == R.id.share) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_budy_massage));
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject_message));
                share.setType("text/plain");
                startActivity(share);
            }
        }catch (Exception ignored){}
        if (item.getItemId() == R.id.privacy_policy) {
            Intent privacy = new Intent(Intent.ACTION_VIEW);
            try {
                privacy.setData(Uri.parse("https://developer.example/privacypolicy.html"));
                startActivity(privacy);
            }catch (Exception ignored){}
        }
        if(item.getItemId() == R.id.change_consent_for_personalized_ads){
            try {
                // When consent info is missing or its status is anything but OBTAINED, the user
                // only sees a toast.
                if(consentInformation != null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                    resetConsent();
                } else{
                    Toast.makeText(this, R.string.you_are_of_line_or_not_in_EEA, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored){ }
        }

        if (item.getItemId() == R.id.rate_the_app) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.prirovel.minshawyfullquranarabicnew"));
                startActivity(rateIntent);
            }catch (Exception ignored){}
        }
        // super is called for every item, whether or not a branch above handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Readiness here means only a non-null reference.
     */
    private boolean isAdReady(InterstitialAd interstitialAd) {
        return interstitialAd != null;
    }
    /**
     * Checked exception thrown inside the click handlers and caught in the same handler, where it
     * leads to opening the screen without an ad.
     */
    public static class AdNotReadyException extends Exception {
        public AdNotReadyException(String message) {
            super(message);
        }
    }
}
