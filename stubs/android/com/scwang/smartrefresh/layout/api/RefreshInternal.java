// A stand-in for com.scwang.smartrefresh.layout.api.RefreshInternal of SmartRefreshLayout 1.x (not served
// here), not the real thing: what SmartRefreshLayout asks of its header and footer.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    /** The view the layout shows above (header) or below (footer) its content. */
    @NonNull
    View getView();

    void setPrimaryColors(@ColorInt int... colors);

    /**
     * The layout moved by {@code offset} pixels towards this part (percent = offset / height), by the
     * user's finger when {@code isDragging}, else by its own animation.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /** The refresh or load ended; returns how long (ms) the finished state stays shown before the layout closes. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}
