/*
 * An abstract base fragment that inflates its layout and sets up its presenter and hooks only
 * once, then tracks visibility to drive lazy loading and show or hide callbacks. onCreateView
 * builds and caches the root view on the first call and returns the cached view afterwards;
 * findViewById and getRootView read that cached view. Visibility comes from both onResume and
 * onPause and from setUserVisibleHint, and lazyData calls onLazyData a single time, the first
 * moment the view is built and the fragment is visible. onDetach detaches the presenter.
 */
package com.zaldelia.rxlife.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldelia.rxlife.exception.RxException;
import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter;
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer;
import com.zaldelia.rxlife.util.ClickEventUtil;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * rxlifecycle3版本的fragment的基类
 */

public abstract class RxBaseFragment<P extends BaseRxPresenter> extends RxFragment
        implements BaseRxViewer, View.OnClickListener {
    public P mPresenter;
    /**
     * Set once onCreateView has built the view; it prevents rebuilding and gates the visibility
     * callbacks.
     */
    private boolean isInit = false;
    private boolean isFragmentVisible = false;
    /**
     * Latched true once onLazyData runs, so lazy loading happens at most once per fragment
     * instance.
     */
    private boolean isLazyEnd = false;
    private @Nullable
    View mView;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected void onFindView() {}

    protected void onInitView() {}

    protected void onInitData() {}

    protected void onInitListener() {}

    protected void onLazyData() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // Later calls skip all setup and return the same cached view.
        if (!isInit) {
            mView = inflater.inflate(getLayoutId(), container, false);
            mPresenter = createPresenter();
            mPresenter.attachModelView(this);
            onFindView();
            onInitView();
            onInitData();
            onInitListener();
            isInit = true;
        }
        return mView;
    }

    /**
     * 避免短时间多次点击事件
     */
    @Override
    public void onClick(View v) {
        if (!ClickEventUtil.INSTANCE.doubleClickView(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    /**
     * 有效点击事件（一定时间内不重复点击才有效）
     */
    protected void onUnDoubleClickView(View v) {}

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
            findViewById(viewId).setOnClickListener(this);
        }
    }

    /**
     * Searches only the cached root, so call it only after onCreateView has run; mView is null
     * before then.
     */
    protected <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    protected View getRootView() {
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
        onFragmentHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed fragment whose hint is false stays invisible, so lazy loading and
        // onFragmentVisible wait for setUserVisibleHint(true).
        isFragmentVisible = getUserVisibleHint();
        lazyData();
        if (isFragmentVisible) {
            onFragmentVisible();
        }
    }

    protected void lazyData() {
        // Example: setUserVisibleHint(true) arrives before onCreateView, isInit is false so
        // nothing runs, and the later onResume finds both flags true and calls onLazyData once.
        if (!isLazyEnd && isInit && isFragmentVisible) {
            isLazyEnd = true;
            onLazyData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        this.isFragmentVisible = isVisibleHint;
        lazyData();
        // Before the view is built, a hint change only records visibility; no show or hide
        // callback fires.
        if (isInit) {
            if (isFragmentVisible) {
                onFragmentVisible();
            } else {
                onFragmentHint();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 可见时执行
     */
    protected void onFragmentVisible() {}

    /**
     * 不可见时执行
     */
    protected void onFragmentHint() {}

    @NotNull
    @Override
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        // Streams composed with this transformer are disposed at the fragment's DESTROY event.
        return bindUntilEvent(FragmentEvent.DESTROY);
    }

    @Override
    public void onRxStart() {}

    @Override
    public void onRxSuccess(@NotNull String taskType) {}

    @Override
    public void onRxFail(@NotNull RxException e) {}

    @Override
    public void onRxComplete() {}
}
