/*
 * Loads a topic's "hot" works from the cloud API into an in-memory list and reports each outcome
 * to the view with a result flag, the refresh flag and a code. requestDetailsTopicHot either
 * replaces the list on refresh or appends one page, using the last item's order as the offset.
 * requestAll chains page requests, re-sorting the whole list by likeCount after each page, until a
 * page comes back empty. setTid must run before any request, and both requests need an attached
 * view because they dereference view!!.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.TopicWorkBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import java.math.BigDecimal

/**
 * 热门
 */
class DetailsTopicHotPresenter : RxPresenter<DetailsTopicHotViewImpl>(),
    DetailsTopicHotPresenterImpl {

    /**
     * Path id for getTopicWorkList; stays empty until setTid is called.
     */
    private var mTid = ""
    /**
     * Shared by both request paths; topics returns this same list, so later loads show through it.
     */
    private val mTopics = mutableListOf<TopicWorkBean>()

    private var isRequest = false
    /**
     * Order of the last item of the newest non-empty requestAll page, kept apart because sorting
     * by likeCount reorders mTopics.
     */
    private var lastOrder = 0.0

    val topics: List<TopicWorkBean>
        get() = mTopics

    fun setTid(tid: String) {
        mTid = tid
    }

    fun requestDetailsTopicHot(refresh: Boolean = true) {
        val params = hashMapOf<String, Any>()
        params["type"] = "hot"
        // With an empty list, a non-refresh call still asks for the first page.
        if (!refresh && mTopics.isNotEmpty()) {
            // BigDecimal(Double) keeps the exact binary value, so 0.1 would be sent as its full
            // decimal expansion.
            val bigDecimal = BigDecimal(mTopics[mTopics.lastIndex].order)
            params["offset"] = bigDecimal.toString()
        }
        val userUid = getUserUid()
        if (!TextUtils.isEmpty(userUid)) {
            params["uid"] = userUid
        }
        getCloudApi().getTopicWorkList(mTid, params)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TopicWorkBean>>(view!!) {
                override fun onFail(code: Int, t: List<TopicWorkBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestDetailsTopicHotSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<TopicWorkBean>?) {
                    // Clearing only on success keeps the old list when a refresh fails.
                    if (refresh) {
                        mTopics.clear()
                    }
                    t?.let {
                        mTopics.addAll(it)
                    }
                    view?.requestDetailsTopicHotSuccess(true, refresh, 200)
                }

            })
    }

    private fun requestAll() {
        val params = hashMapOf<String, Any>()
        params["type"] = "hot"
        // The offset comes from lastOrder, not the list's last item, which after sorting need not
        // be the last by order.
        if (mTopics.isNotEmpty()) {
            val bigDecimal = BigDecimal(lastOrder)
            params["offset"] = bigDecimal.toString()
        }
        params["limit"] = 900000
        getCloudApi().getTopicWorkList(mTid, params)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TopicWorkBean>>(view!!) {
                override fun onFail(code: Int, t: List<TopicWorkBean>?, message: String) {
                    super.onFail(code, t, message)
                    isRequest = false
                    view?.requestDetailsTopicHotSuccess(true, false, code)
                }

                override fun onSuccess(t: List<TopicWorkBean>?) {
                    t?.let {
                        if (it.isNotEmpty()) {
                            lastOrder = it[it.lastIndex].order
                        }
                        mTopics.addAll(it)
                    }
                    if (mTopics.size > 1) {
                        // Sorting the whole list after every page keeps it ordered by likeCount
                        // across pages.
                        mTopics.sortByDescending { it.likeCount }
                    }
                    if (t.isNullOrEmpty()) {
                        isRequest = false
                    } else {
                        // Each non-empty page triggers the next request; the view is told after
                        // every page, including the final empty one.
                        requestAll()
                    }
                    view?.requestDetailsTopicHotSuccess(true, false, 200)
                }

            })
    }
}
