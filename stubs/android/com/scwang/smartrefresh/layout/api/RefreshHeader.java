// A stand-in for com.scwang.smartrefresh.layout.api.RefreshHeader of SmartRefreshLayout 1.x (not served
// here), not the real thing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
