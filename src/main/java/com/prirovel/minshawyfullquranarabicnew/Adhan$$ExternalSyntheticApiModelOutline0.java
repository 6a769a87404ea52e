/*
 * Provides a static factory that builds an AudioFocusRequest.Builder for a given focus-gain value,
 * alongside an empty static method.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.media.AudioFocusRequest;

public final /* synthetic */ class Adhan$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void touch() {
    }

    public static /* synthetic */ AudioFocusRequest.Builder createBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
