// Stand-in for the User Messaging Platform (consent) SDK, which is not served here.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Drops the flag, which the SDK keeps.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
