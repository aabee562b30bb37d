/*
 * Loads a topic list for a view from a local cache and from the network, keeping it in one
 * in-memory list returned by getTopicList. requestCache fills that list from CacheSingleTopic only
 * while it is empty. requestTopic sends the user's uid when one is set, and on success either
 * replaces the list or appends the answer, then reports to the view. After each success a snapshot
 * is written to two caches: as-is to CacheSingleTopic and, converted item by item by
 * translateBean, to CacheTopicInfo. requestCache and requestTopic dereference view with !!, so
 * they need an attached view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheSingleTopic
import com.zaldelia.ixtafen.custom.canvas.model.CacheTopicInfo
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.ixtafen.custom.canvas.util.translateBean
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class SingleTopicPresenter() :
    RxPresenter<SingleTopicViewImpl>(),
    SingleTopicPresenterImpl {

    private val mList: MutableList<SingleTopicInfoBean> = ArrayList()

    /**
     * Returns the live list, not a copy.
     */
    fun getTopicList() = mList

    private fun writeCache(data: List<SingleTopicInfoBean>) {
        val rx = Observable.create<Any> {
            CacheSingleTopic().writeCache(data)

            val topicData = ArrayList<TopicInfoBean>()
            data.forEach {
                // Each item is converted in order, so CacheTopicInfo gets one TopicInfoBean per
                // cached SingleTopicInfoBean.
                topicData.add(translateBean(it))
            }
            CacheTopicInfo().writeCache(topicData)
        }
        (view?.let {
            rx.compose(it.bindLifecycle())
        } ?: rx).compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    fun requestCache() {
        Observable.create<List<SingleTopicInfoBean>> {
            // A null cache becomes an empty list, which onNext treats as a miss.
            it.onNext(CacheSingleTopic().getCache() ?: ArrayList())
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<SingleTopicInfoBean>>() {

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: List<SingleTopicInfoBean>) {
                    super.onNext(t)

                    // Cached items only fill an empty list; an empty result counts as a miss.
                    if (mList.isEmpty()) mList.addAll(t)

                    // A hit is reported as a successful refresh with code 200.
                    if (mList.isEmpty()) view?.requestCacheFail()
                    else view?.requestSingleTopicSuccess(true, true, 200)
                }

            })
    }

    /**
     * 请求话题列表
     * [refresh] true : 刷新、加载更多
     */
    fun requestTopic(refresh: Boolean = true) {
        val params: HashMap<String, Any> = HashMap()
        val uid = getUserUid()
        // TextUtils.isEmpty also covers null, so a null or empty uid sends no uid key at all.
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        getCloudApi().getSingleTopicList(params)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<SingleTopicInfoBean>>(view!!) {
                override fun onSuccess(t: List<SingleTopicInfoBean>?) {
                    // Without refresh the answer is appended: a list of 10 plus an answer of 5
                    // gives 15.
                    if (refresh) mList.clear()
                    t?.let { mList.addAll(it) }

                    view?.requestSingleTopicSuccess(true, refresh, 200)

                    // A copy is cached so later changes to mList cannot alter what the write sees.
                    writeCache(arrayListOf<SingleTopicInfoBean>().apply { addAll(mList) })
                }

                override fun onFail(code: Int, t: List<SingleTopicInfoBean>?, message: String) {
                    super.onFail(code, t, message)
                    // The list is kept on failure; the server code reaches the view as repCode.
                    view?.requestSingleTopicSuccess(false, refresh, code)
                }

            })
    }

}
