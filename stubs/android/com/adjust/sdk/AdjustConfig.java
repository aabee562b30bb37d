// A stand-in for com.adjust.sdk.AdjustConfig of the Adjust attribution SDK (not served here), not the
// real thing.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
