/*
 * Holds the user's posted works in one list that is seeded from a local cache, paged from the
 * network, trimmed by deletes and mirrored back to the cache, and each change is reported to the
 * view. requestCache fills the list only while it is empty. requestMyPostWork replaces the list on
 * refresh or appends a page after the last item's createdAt, and each successful fetch rewrites
 * the cache with a copy of the list. deleteWork asks NetControl to delete by pid and removes the
 * given index on success, without writing the cache.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheUserPost
import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class MyPostWorkPresenter : RxPresenter<MyPostWorkViewImpl>(), MyPostWorkPresenterImpl {

    /**
     * Order matters: the last element gives the paging offset, and deleteWork removes by position.
     */
    internal val mMyPostWorks = mutableListOf<UserPostBean>()

    val myPostWorks get() = mMyPostWorks

    fun clearMyPostWorks() {
        mMyPostWorks.clear()
        writeCache(emptyList())
        // Unlike a fetch, this reports refresh as false; code 0 marks a local change.
        view?.requestMyPostWorkSuccess(true, refresh = false, 0)
    }

    fun deleteWork(pid: String, index: Int) {
        // index must still be pid's position when the callback runs, because removal is by index,
        // not by pid.
        NetControl.deleteWork(pid, { result, repCode, desc ->
            if (result) {
                mMyPostWorks.removeAt(index)
                // The view first hears of the changed list and then of the delete result. A failed
                // delete only sends deleteMyPostWorkSuccess(false).
                view?.requestMyPostWorkSuccess(true, refresh = false, 200)
            }
            view?.deleteMyPostWorkSuccess(result)
        },view)
    }

    fun requestCache() {
        // Return early when works exist, so a cache read cannot override them.
        if (mMyPostWorks.isNotEmpty()) return
        var observable = Observable.create<List<UserPostBean>> {
            it.onNext(CacheUserPost().getCache() ?: ArrayList())
        }
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<UserPostBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: List<UserPostBean>) {
                    super.onNext(t)
                    // This second check covers a network reply that arrives during the cache read;
                    // the cached list is then dropped with no view callback.
                    if (mMyPostWorks.isNotEmpty()) return
                    mMyPostWorks.addAll(t)
                    if (mMyPostWorks.isEmpty()) {
                        view?.requestCacheFail()
                    } else {
                        view?.requestMyPostWorkSuccess(true, refresh = true, 200)
                    }
                }
            })
    }

    /**
     * @param refresh true刷新
     */
    fun requestMyPostWork(refresh: Boolean = true) {
        val userUid = userUid
        if (TextUtils.isEmpty(userUid)) {
            // With no user id, success is reported with code -1 and nothing is fetched.
            view?.requestMyPostWorkSuccess(true, refresh, -1)
            return
        }
        val params = mutableMapOf<String, Any>()
        // Paging example: with 10 works, offset is the 10th work's createdAt. On refresh or with
        // an empty list, no offset is sent.
        if (!refresh && mMyPostWorks.isNotEmpty()) {
            params["offset"] = mMyPostWorks[mMyPostWorks.lastIndex].createdAt
        }
        var userPosts = cloudApi.getUserPosts(userUid, params)
        // Lifecycle binding is added only when a view is attached; without one the request still
        // runs.
        if (view != null) {
            userPosts = userPosts.compose(view!!.bindLifecycle())
        }
        userPosts.compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<UserPostBean>>(view) {
                override fun onFail(code: Int, t: List<UserPostBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestMyPostWorkSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<UserPostBean>?) {
                    if (refresh) {
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old works.
                        mMyPostWorks.clear()
                    }
                    if (t != null) {
                        mMyPostWorks.addAll(t)
                    }
                    view?.requestMyPostWorkSuccess(true, refresh, 200)
                    // The view is notified before the write is queued; the copy keeps the write
                    // from seeing later changes to the list.
                    writeCache(ArrayList<UserPostBean>().apply { addAll(mMyPostWorks) })
                }
            })
    }

    internal fun writeCache(list: List<UserPostBean>) {
        // Fire-and-forget write; the empty error handler swallows any failure.
        var observable = Observable.create<Any> {
            CacheUserPost().writeCache(list)
            it.onComplete()
        }
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe({}, {})
    }
}
