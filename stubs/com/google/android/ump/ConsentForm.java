// Stand-in for the User Messaging Platform (consent) SDK, which is not served here: showing the
// form stands for the user answering it, so consent becomes OBTAINED and the form is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final UserMessagingPlatform.StoredConsentInformation consent;

    ConsentForm(UserMessagingPlatform.StoredConsentInformation consent) {
        this.consent = consent;
    }

    /**
     * Calls back at once; the SDK waits until the user closes the form.
     */
    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        Log.i("ConsentForm", "shown");
        consent.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        onDismissed.onConsentFormDismissed(null);
    }
}
