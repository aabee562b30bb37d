/*
 * Loads the monthly work ranking from the network into an in-memory list and can fill that list
 * from a local cache. Each successful network load copies the whole list into the cache on a
 * separate subscription whose errors are ignored. requestCache fills the list only when it is
 * still empty, so it does not overwrite network data that arrived first. Both paths report through
 * requestRankingWorkSuccess. The cache path always passes refresh as true, and it calls
 * requestCacheFail when it yields nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.CacheRankingWork
import com.zaldelia.ixtafen.custom.canvas.model.RankingBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap

class RankingWorkPresenter : RxPresenter<RankingWorkViewImpl>(), RankingWorkPresenterImpl {
    private val mWorks = ArrayList<RankingBean>()

    val works: List<RankingBean>
        get() = mWorks

    private fun writeCache(list: List<RankingBean>) {
        // Emits no items; the empty error handler means a failed cache write goes unnoticed.
        Observable.create<Any> {
            val cache = CacheRankingWork()
            cache.writeCache(list)
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe({}, {})

    }

    fun requestCache() {
        Observable.create<List<RankingBean>> {
            // A missing cache becomes an empty list, which leads to requestCacheFail below.
            val list = CacheRankingWork().getCache() ?: ArrayList<RankingBean>()
            it.onNext(list)

        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<RankingBean>>() {
                override fun onNext(t: List<RankingBean>) {
                    super.onNext(t)
                    // If the list is already filled, cached items are dropped but success is still
                    // reported.
                    if (mWorks.isEmpty()) {
                        mWorks.addAll(t)
                    }
                    if (mWorks.isEmpty()) {
                        view?.requestCacheFail()
                    }else{
                        view?.requestRankingWorkSuccess(true, refresh =  true, repCode = 200)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }
            })
    }

    fun requestRankingWork(refresh:Boolean = true) {
        val map = HashMap<String, Any>()
        // The ranking period is fixed; no paging offset is sent, so a load-more appends a full
        // list again.
        map["type"] = "month"
        cloudApi.getRankingWorkList(map)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<RankingBean>>(view!!) {
                override fun onFail(code: Int, t: List<RankingBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestRankingWorkSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<RankingBean>?) {
                    if (refresh){
                        mWorks.clear()
                    }
                    t?.let {
                        mWorks.addAll(it)
                    }
                    // A copy is passed so that later changes to mWorks do not reach the list being
                    // written.
                    writeCache(ArrayList<RankingBean>().also { list -> list.addAll(mWorks) })
                    view?.requestRankingWorkSuccess(true, refresh, 200)
                }
            })
    }
}
