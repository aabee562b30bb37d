// A stand-in for com.facebook.CallbackManager (Facebook Android SDK), not the real thing: it hands activity results
// to the callbacks registered for their request codes (LoginManager.registerCallback).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** True when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
