/*
 * Loads the newest works, pages them by creation time and caches the whole list locally.
 * requestCache fills newWorks from the cache, while requestWorkNew fetches a page from cloudApi.
 * That page's subscriber replaces or appends to newWorks, writes a copy to the cache and notifies
 * the view. Each chain is bound to the view's lifecycle and dereferences view!!, so a view must be
 * attached before a request starts.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.annotation.SuppressLint
import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheWorkNew
import com.zaldelia.ixtafen.custom.canvas.model.NewWorkBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class WorkNewPresenter : RxPresenter<WorkNewViewImpl>(), WorkNewPresenterImpl {

    private val mNewWorks = mutableListOf<NewWorkBean>()
    val newWorks: List<NewWorkBean>
        get() = mNewWorks

    fun requestCache() {
        Observable.create<List<NewWorkBean>> {
            // A missing cache becomes an empty list, so the view gets requestCacheFail rather than
            // an error.
            it.onNext(CacheWorkNew().getCache() ?: mutableListOf())
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<NewWorkBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: List<NewWorkBean>) {
                    super.onNext(t)
                    // Cached works only fill an empty list, so works already loaded are kept.
                    if (mNewWorks.isEmpty()) mNewWorks.addAll(t)
                    if (mNewWorks.isEmpty()) {
                        view?.requestCacheFail()
                    } else {
                        view?.requestWorkNewSuccess(true, true, 200)
                    }
                }
            })
    }

    /**
     * Fire-and-forget write; the empty error handler drops any failure.
     */
    private fun writeCache(list: List<NewWorkBean>) {
        Observable.create<Any> {
            CacheWorkNew().writeCache(list)
            it.onComplete()
        }
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    @SuppressLint("CheckResult")
    fun requestWorkNew(refresh: Boolean = true) {
        val params: HashMap<String, Any?> = HashMap()
        // Loading more sends the last work's createdAt as the paging offset; a refresh, or an
        // empty list, omits the offset, and each request asks for 30 works.
        if (!refresh && mNewWorks.isNotEmpty()) {
            params["offset"] =
                mNewWorks[mNewWorks.size - 1].createdAt // 最后一条作品的发布时间
        }
        params["limit"] = 30
        val uid = userUid
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        cloudApi.getLatelyNewWorks(params).compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(RequestWorkNewSubscriber(refresh, view!!))
    }

    // 请求作品们
    private inner class RequestWorkNewSubscriber(
        private val refresh: Boolean,
        impl: WorkNewViewImpl
    ) : BaseNetRxSubscriber<List<NewWorkBean>>(impl) {
        /**
         * Reports failure with the server code and leaves newWorks unchanged.
         */
        override fun onFail(code: Int, t: List<NewWorkBean>?, message: String) {
            super.onFail(code, t, message)
            view?.requestWorkNewSuccess(false, refresh, code)
        }

        override fun onSuccess(t: List<NewWorkBean>?) {
            // A refresh replaces the list, while a load-more appends, so the list grows by each
            // page.
            if (refresh) {
                mNewWorks.clear()
            }
            t?.run {
                mNewWorks.addAll(this)
            }
            // The cache gets a snapshot, so later changes to mNewWorks do not alter the list being
            // written.
            val list = mutableListOf<NewWorkBean>()
            list.addAll(mNewWorks)
            writeCache(list)
            view?.requestWorkNewSuccess(true, refresh, 200)
        }
    }
}
