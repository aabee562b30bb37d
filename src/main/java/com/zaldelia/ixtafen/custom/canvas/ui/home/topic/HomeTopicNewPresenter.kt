/*
 * Loads the newest-topic list for a view, first from a local cache and then from the network, and
 * keeps it in one in-memory list that the view reads through topicList. requestCache fills that
 * list from CacheTopicNew only while it is empty, then reports either a cache miss or a success.
 * requestHomeTopicNew replaces the list with the server answer, reports the outcome, then writes a
 * snapshot back to the cache. Every chain is bound to the view's lifecycle and passed through
 * RxHelper.transformer, and view is dereferenced with !!, so a view must be attached.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheTopicNew
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class HomeTopicNewPresenter :
    RxPresenter<HomeTopicNewViewImpl>(),
    HomeTopicNewPresenterImpl {

    private val mList: MutableList<TopicInfoBean> = ArrayList()

    /**
     * Returns the live list itself, so the view sees each clear and add the presenter makes.
     */
    val topicList get() = mList

    private fun writeCache(list: List<TopicInfoBean>) {
        // Writes the list and completes; the empty error handler drops any failure, so a failed
        // write is never reported.
        Observable.create<Any> {
            CacheTopicNew().writeCache(list)
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    fun requestCache() {
        Observable.create<List<TopicInfoBean>> {
            // A null cache becomes an empty list, which onNext then treats as a miss.
            it.onNext(CacheTopicNew().getCache() ?: ArrayList())
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<TopicInfoBean>>() {

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: List<TopicInfoBean>) {
                    super.onNext(t)

                    // Cached items only fill an empty list, so items already loaded are kept.
                    if (mList.isEmpty()) mList.addAll(t)

                    // A cache hit is reported as a successful refresh with code 200, the same as a
                    // network success.
                    if (mList.isEmpty()) view?.requestCacheFail()
                    else view?.requestHomeTopicNewSuccess(true, true, 200)
                }

            })
    }

    /**
     * 请求最新话题列表
     * [refresh] true : 刷新、加载更多
     */
    fun requestHomeTopicNew(refresh: Boolean = true) {
        getCloudApi().getTopicList("num")
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TopicInfoBean>>(view!!) {
                override fun onSuccess(t: List<TopicInfoBean>?) {
                    // The list is not paged: every answer is the whole list and replaces it, on a
                    // refresh or a load-more.
                    mList.clear()
                    t?.let { mList.addAll(it) }

                    view?.requestHomeTopicNewSuccess(true, refresh, 200)

                    // Passes a copy so the write works on a snapshot that later changes to mList
                    // cannot alter.
                    writeCache(arrayListOf<TopicInfoBean>().apply { addAll(mList) }
                    )
                }

                override fun onFail(code: Int, t: List<TopicInfoBean>?, message: String) {
                    super.onFail(code, t, message)
                    // The list is left untouched on failure, and the server code goes to the view
                    // as repCode.
                    view?.requestHomeTopicNewSuccess(false, refresh, code)
                }

            })
    }

}
