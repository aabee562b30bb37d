// A stand-in for com.scwang.smartrefresh.layout.constant.RefreshState of SmartRefreshLayout 1.x (not
// served here), not the real thing: the states this layout goes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
