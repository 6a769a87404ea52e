// Stand-in for the User Messaging Platform (consent) SDK, which is not served here.
package com.google.android.ump;

/**
 * Carries no error code or message, unlike the SDK's FormError.
 */
public class FormError {
}
