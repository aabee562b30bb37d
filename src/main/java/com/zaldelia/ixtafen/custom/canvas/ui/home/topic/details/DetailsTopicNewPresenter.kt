/*
 * Loads pages of topic works for one topic into an in-memory list and tells the view how each
 * request went. setTid stores the topic id that later requests send, so it needs to be called
 * first. A refresh replaces the list when it succeeds; a load-more adds to the end and passes an
 * offset taken from the last loaded item's order. The view gets the outcome, the refresh flag and
 * a code, which is 200 on success.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.TopicWorkBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

class DetailsTopicNewPresenter : RxPresenter<DetailsTopicNewViewImpl>(),
    DetailsTopicNewPresenterImpl {
    private val mTopics = ArrayList<TopicWorkBean>()
    private var mTid: String = ""

    val topics: List<TopicWorkBean>
        get() = mTopics

    fun setTid(tid: String) {
        mTid = tid
    }

    fun requestDetailsTopicNew(refresh: Boolean = true) {
        val map: MutableMap<String, Any> = HashMap()
        map["type"] = "new"
        // The offset is sent only when loading more onto a non-empty list; a load-more on an empty
        // list asks for the first page, and the results are still added to the end.
        if (!refresh && mTopics.isNotEmpty()) {
            // page from the order of the last loaded item
            val id = BigDecimal(mTopics[mTopics.size - 1].order).toString()
            map["offset"] = id
        }
        val uid = getUserUid()
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        // view!! throws if the view is detached when the request starts.
        cloudApi.getTopicWorkList(mTid, map)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TopicWorkBean>>(view!!){
                override fun onSuccess(t: List<TopicWorkBean>?) {
                    // The list is cleared only after a successful reply, so a failed refresh keeps
                    // the items already shown.
                    if (refresh) {
                        mTopics.clear()
                    }
                    // A null body adds nothing but is still reported as a success with code 200.
                    t?.let { mTopics.addAll(it) }
                    view?.requestDetailsTopicNewSuccess(true, refresh, 200)
                }

                override fun onFail(code: Int, t: List<TopicWorkBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestDetailsTopicNewSuccess(false, refresh, code)
                }
            })
    }
}
