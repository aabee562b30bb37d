/*
 * Presenter that holds its view only through a WeakReference, so the view can be
 * garbage-collected. Callers use hasAttach or the nullable view before touching it.
 */
package com.zaldelia.rxlife.mvp.presenter

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

import java.lang.ref.Reference
import java.lang.ref.WeakReference

open class RxPresenter<V : BaseRxViewer> : BaseRxPresenter<V> {

    var mViewRef: Reference<V>? = null

    override fun attachModelView(view: V) {
        mViewRef = WeakReference(view)
    }

    override fun detachView() {
        if (hasAttach()) {
            mViewRef!!.clear()
            mViewRef = null
        }
    }

    /**
     * 获取View
     *
     * @return view
     */
    fun getView(): V? {
        return if (hasAttach()) mViewRef!!.get() else null
    }

    val view: V?
        @JvmName("view") get() = getView()

    /**
     * 判断绑定
     *
     * @return isViewAttach
     */
    fun hasAttach(): Boolean {
        // Both checks matter: attach may never have run, or the view may already be collected, and
        // either case counts as detached.
        return mViewRef != null && mViewRef!!.get() != null
    }

    /**
     * An Activity would also match the Context branch, and a Fragment gives null while it is not
     * attached to a host.
     */
    fun getContext(obj: Any): Context? {
        return when (obj) {
            is Activity -> obj
            is Context -> obj
            is Fragment -> obj.context
            else -> null
        }
    }
}
