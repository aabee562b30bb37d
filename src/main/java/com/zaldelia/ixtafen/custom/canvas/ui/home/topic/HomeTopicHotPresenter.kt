/*
 * Loads the hot topic list for a view, first from a local cache and then from the network, and
 * keeps the results in one list that the view reads through topicList. requestCache fills that
 * list only while it is empty. requestHomeTopicHot replaces it with each network answer and then
 * writes a copy back to the cache. Every stream is bound to the view's lifecycle and passed
 * through RxHelper.transformer, and its result reaches the view through the callbacks.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.BaseCache
import com.zaldelia.ixtafen.custom.canvas.model.CacheTopicHot
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class HomeTopicHotPresenter : RxPresenter<HomeTopicHotViewImpl>(), HomeTopicHotPresenterImpl {

    /**
     * Both loads write into this list, and topicList returns this same instance rather than a
     * copy.
     */
    private val mList = ArrayList<TopicInfoBean>()

    val topicList get() = mList

    fun writeCache(list: MutableList<TopicInfoBean>) {
        // The stream emits no item and only completes, so both subscribe handlers are left empty.
        Observable.create<Any> {
            CacheTopicHot().writeCache(list)
            it.onComplete()
        }.compose(getView()!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    fun requestCache() {
        Observable.create<MutableList<TopicInfoBean>> {
            // A missing cache becomes an empty list, so onNext still runs and reports it through
            // requestCacheFail.
            val data = CacheTopicHot().getCache() as MutableList<TopicInfoBean>?
            it.onNext(data ?: ArrayList())
        }.compose(getView()!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<MutableList<TopicInfoBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    getView()?.requestCacheFail()
                }

                override fun onNext(t: MutableList<TopicInfoBean>) {
                    super.onNext(t)
                    // Cached items only fill an empty list, so items already loaded are kept.
                    if (mList.isEmpty()) mList.addAll(t)
                    if (mList.isEmpty()) {
                        getView()?.requestCacheFail()
                    }else {
                        // The code 200 matches the one sent on network success, so the view treats
                        // cached data the same way.
                        getView()?.requestHomeTopicHotSuccess(true, true, 200)
                    }

                }
            })
    }

    /**
     * @param refresh 是否是刷新
     */
    fun requestHomeTopicHot(refresh: Boolean = true) {
        val observable =
            cloudApi.getTopicList("hot")
        // getView() is force-unwrapped here, so a view must be attached before this is called.
        observable.compose(getView()!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TopicInfoBean>>(getView()!!) {
                override fun onFail(code: Int, t: List<TopicInfoBean>?, message: String) {
                    super.onFail(code, t, message)
                    // On failure mList keeps its earlier items.
                    getView()?.requestHomeTopicHotSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<TopicInfoBean>?) {
                    // The list is not paged: every answer is the whole list and replaces it, on a
                    // refresh or a load-more.
                    mList.clear()
                    t?.let {
                        mList.addAll(t)
                    }
                    // The cache gets a copy, so later changes to mList do not reach the pending
                    // write.
                    writeCache(ArrayList(mList))
                    getView()?.requestHomeTopicHotSuccess(true, refresh, 200)
                }
            })
    }
}
