package com.zaldelia.rxlife.mvp.presenter

import com.zaldelia.rxlife.mvp.viewer.BaseViewer

/**
 * desc   : 基础的Presenter
 */
interface BasePresenter<V : BaseViewer> {
    /**
     * 附加视图对象,注意持有关系
     */
    fun attachModelView(view: V) {

    }

    /**
     * 移除持有对象
     */
    fun detachView() {

    }
}
