// A stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x (not served
// here), not the real thing: the members the app calls on the layout handed to its creators and listeners.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.ColorRes;

public interface RefreshLayout {

    /** Colours (resource ids) handed to the header and the footer through their setPrimaryColors. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    /** Part of the header height (1 = all of it) a pull must reach for a release to refresh. */
    RefreshLayout setHeaderTriggerRate(float rate);

    /** Ends the refresh under way: the header shows it finished, then closes. */
    RefreshLayout finishRefresh();
}
