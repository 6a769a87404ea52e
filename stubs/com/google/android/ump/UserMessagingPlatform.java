// Stand-in for the User Messaging Platform (consent) SDK, which is not served here: the consent
// status is kept in the app's SharedPreferences, every update asks for consent until it is
// OBTAINED, and the form, which the SDK fetches, fails to load without a network.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            onFailure.onConsentFormLoadFailure(new FormError());
            return;
        }
        // Calls the success listener synchronously, whereas the SDK loads the form asynchronously.
        onSuccess.onConsentFormLoadSuccess(new ConsentForm(new StoredConsentInformation(context)));
    }

    static class StoredConsentInformation implements ConsentInformation {
        private final SharedPreferences preferences;
        private boolean formAvailable;

        StoredConsentInformation(Context context) {
            preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        }

        @Override
        public int getConsentStatus() {
            return preferences.getInt("status", ConsentStatus.UNKNOWN);
        }

        void setConsentStatus(int status) {
            preferences.edit().putInt("status", status).apply();
        }

        @Override
        public boolean isConsentFormAvailable() {
            return formAvailable;
        }

        /**
         * Ignores the activity and params and never calls onFailure, whereas the SDK contacts a
         * server and can report failure.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                setConsentStatus(ConsentStatus.REQUIRED);
            }
            formAvailable = true;
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public void reset() {
            setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }
}
