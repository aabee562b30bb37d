/*
 * An abstract base activity that connects a presenter to the activity as its viewer and runs a
 * fixed startup sequence of hooks that subclasses override. onCreate applies an optional enter
 * transition, may end early through isInterceptStart, then sets the layout, creates and attaches
 * the presenter, and calls the view, data and listener hooks in turn; onDestroy detaches the
 * presenter. Clicks registered through addClickListener pass a repeat-click check before reaching
 * onUnDoubleClickView, and bindLifecycle ties Rx streams to the DESTROY event.
 */
package com.zaldelia.rxlife.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldelia.rxlife.exception.RxException;
import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter;
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer;
import com.zaldelia.rxlife.util.ClickEventUtil;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * rxlifecycle3版本的activity的基类
 */

public abstract class RxBaseActivity<P extends BaseRxPresenter> extends RxAppCompatActivity
        implements BaseRxViewer, View.OnClickListener {
    public Context mContext;
    /**
     * Null until onCreate creates it, and stays null when isInterceptStart returns true, which is
     * why onDestroy checks it.
     */
    public @Nullable
    P mPresenter;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    /**
     * 设置该activity是否进行拦截，不进行后续初始化
     */
    protected boolean isInterceptStart() {
        return false;
    }

    /**
     * 获取入场动画资源id
     * 注意不能为-1则不执行
     */
    protected int[] getOpenAnimId() {
        // The two entries are passed as the enter and exit arguments of overridePendingTransition;
        // -1 in both entries skips the call.
        return new int[]{-1, -1};
    }

    /**
     * 获取出场动画资源id
     * 注意不能为-1则不执行
     */
    protected int[] getFinishAnimId() {
        return new int[]{-1, -1};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int[] openAnim = getOpenAnimId();
        // If only one entry is -1, both values are still passed, so the -1 goes to
        // overridePendingTransition as is.
        if (openAnim[0] != -1 || openAnim[1] != -1) {
            overridePendingTransition(openAnim[0], openAnim[1]);
        }
        super.onCreate(savedInstanceState);
        mContext = this;

        // When intercepted, the activity finishes with no layout, presenter or hooks, and finish
        // still applies the exit animation.
        if (isInterceptStart()) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        onCreateContentView(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachModelView(this);
        // Runs after setContentView, so lookups made here find the inflated views.
        onFindView();
        onInitView();
        onInitData(savedInstanceState);
        onInitListener();
    }

    /**
     * 在setContentView之后、onFindView之前调用
     * 这里可以实现自定义xml并添加
     */
    protected void onCreateContentView(@Nullable Bundle savedInstanceState) {}

    protected void onFindView() {}

    protected void onInitView() {}

    protected void onInitData(@Nullable Bundle savedInstanceState) {}

    protected void onInitListener() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 避免短时间多次点击事件
     */
    @Override
    public void onClick(View v) {
        // The view id is the key passed to the repeat-click check; the click is forwarded only
        // when that check returns false.
        if (!ClickEventUtil.INSTANCE.doubleEventView(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    /**
     * 添加多个点击事件
     */
    protected void addClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 添加多个点击事件
     */
    protected void addClickListener(int... viewIds) {
        for (int viewId : viewIds) {
            // Each id must exist in the current layout, because the looked-up view is used
            // directly.
            findViewById(viewId).setOnClickListener(this);
        }
    }

    /**
     * 有效点击事件（一定时间内不重复点击才有效）
     */
    protected void onUnDoubleClickView(View v) {}

    @NotNull
    @Override
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        // Streams composed with this transformer are disposed when the activity reaches DESTROY.
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    @Override
    public void onRxStart() {}

    @Override
    public void onRxSuccess(@NotNull String taskType) {}

    @Override
    public void onRxFail(@NotNull RxException e) {}

    @Override
    public void onRxComplete() {}

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, where overridePendingTransition sets the closing animation.
        int[] finishAnim = getFinishAnimId();
        if (finishAnim[0] != -1 || finishAnim[1] != -1) {
            overridePendingTransition(finishAnim[0], finishAnim[1]);
        }
    }
}
