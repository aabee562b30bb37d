/*
 * Keeps the user's starred items in one in-memory list, fills it from a local cache and then from
 * the network, and reports each change to the attached view through requestMyCollectSuccess or
 * requestCacheFail. requestCache loads only while the list is empty, so it does not replace data
 * already fetched. requestMyCollect either replaces the list (refresh) or appends a page that
 * starts after the last item's createdAt, then rewrites the cache with a copy of the whole list.
 * clearMyCollects empties both the list and the cache.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheStarBean
import com.zaldelia.ixtafen.custom.canvas.model.StarBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class MyCollectPresenter : RxPresenter<MyCollectViewImpl>(), MyCollectPresenterImpl {

    /**
     * All callbacks share this list, and its last element's createdAt is the paging cursor, so the
     * server's order must be kept.
     */
    internal val mMyCollects = mutableListOf<StarBean>()

    fun getMyCollects() = mMyCollects

    fun clearMyCollects() {
        mMyCollects.clear()
        writeCache(emptyList())
        // Code 0 marks a local change rather than a server reply.
        view?.requestMyCollectSuccess(true, refresh = true, 0)
    }

    fun requestCache() {
        // Skip when items already exist, so a cache read never overrides them.
        if (mMyCollects.isNotEmpty()) return
        var observable = Observable.create<List<StarBean>> {
            // A null cache becomes an empty list, so onNext always receives a list.
            it.onNext(CacheStarBean().getCache() ?: ArrayList())
        }
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<StarBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: List<StarBean>) {
                    super.onNext(t)
                    // Checked again because a network reply may fill the list while the cache is
                    // read; the cached items are then dropped.
                    if (mMyCollects.isEmpty()) mMyCollects.addAll(t)
                    // An empty cache is reported as a failure.
                    if (mMyCollects.isEmpty()) {
                        view?.requestCacheFail()
                    } else {
                        view?.requestMyCollectSuccess(true, refresh = true, 200)
                    }
                }
            })
    }

    /**
     * 请求我的收藏的作品
     * @param refresh true刷新
     */
    fun requestMyCollect(refresh: Boolean = true) {
        val userUid = userUid
        // With no user id, success with code 0 is reported and nothing is fetched; the list stays
        // as it is.
        if (TextUtils.isEmpty(userUid)) {
            view?.requestMyCollectSuccess(true, refresh, 0)
            return
        }
        val params = mutableMapOf<String, Any>()
        // Paging example: with 20 items, offset is item 20's createdAt and the reply is appended.
        // On refresh or with an empty list, no offset is sent and the first page is fetched.
        if (!refresh && mMyCollects.isNotEmpty()) {
            params["offset"] = mMyCollects[mMyCollects.lastIndex].createdAt
        }
        cloudApi.getStars(userUid, params).compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<StarBean>>(view!!) {
                override fun onFail(code: Int, t: List<StarBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestMyCollectSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<StarBean>?) {
                    if (refresh) {
                        // The list is cleared only on success, so a failed refresh leaves the old
                        // items.
                        mMyCollects.clear()
                    }
                    if (t != null) {
                        mMyCollects.addAll(t)
                    }
                    // toList hands over a snapshot, so later changes to mMyCollects do not reach
                    // the queued write.
                    writeCache(mMyCollects.toList())
                    view?.requestMyCollectSuccess(true, refresh, 200)
                }
            })
    }

    internal fun writeCache(list: List<StarBean>) {
        // The cache write goes through the same transformer and lifecycle binding as the reads;
        // its result and any error are ignored.
        var observable = Observable.create<Any> {
            CacheStarBean().writeCache(list)
            it.onComplete()
        }
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe({}, {})
    }
}
