// A stand-in for com.scwang.smartrefresh.header.MaterialHeader of SmartRefreshHeader 1.x (not served
// here), not the real thing: a round progress spinner that grows in as the header is pulled and spins
// while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * A platform indeterminate ProgressBar, 40dp inside a 60dp header, takes the place of the circle
 * that the library's MaterialHeader draws itself, so that circle's look and its finishing
 * animation are not reproduced.
 */
public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar mProgress;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(INVISIBLE);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /** The first colour is the spinner's, the second (if any) the header's background. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
        if (colors.length > 1) {
            setBackgroundColor(colors[1]);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (isDragging) {
            float scale = Math.min(1f, percent);
            mProgress.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            mProgress.setScaleX(scale);
            mProgress.setScaleY(scale);
            mProgress.setRotation(percent * 360);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (newState == RefreshState.Refreshing) {
            mProgress.setScaleX(1f);
            mProgress.setScaleY(1f);
            mProgress.setVisibility(VISIBLE);
        } else if (newState == RefreshState.None) {
            mProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgress.setVisibility(INVISIBLE);
        return 0;
    }
}
