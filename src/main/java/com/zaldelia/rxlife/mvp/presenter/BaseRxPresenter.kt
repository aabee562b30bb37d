/*
 * Narrows BasePresenter to views that implement the Rx callbacks.
 */
package com.zaldelia.rxlife.mvp.presenter

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface BaseRxPresenter<V : BaseRxViewer> : BasePresenter<V>
