// A stand-in for com.ew.sdk.BaseApplication of an ad SDK (not to be had here), not the real thing: the
// Application the SDK's apps extend; it adds nothing here.
package com.ew.sdk;

import android.app.Application;

public class BaseApplication extends Application {
}
