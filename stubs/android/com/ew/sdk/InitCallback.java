// A stand-in for com.ew.sdk.InitCallback of an ad SDK (not to be had here), not the real thing.
package com.ew.sdk;

public interface InitCallback {
    void onStart();

    void onEnd();
}
