/*
 * Loads the works for one tag from the cloud API in pages and keeps them in mList. It mirrors the
 * list into a cache keyed by type and tag id. Call setTagId first, because both the query and the
 * cache key read mType and mTagId. requestCache fills an empty list from the cache, while
 * requestTagWork replaces or appends pages and rewrites the cache. Both report back to the view
 * and need one attached, because they call view!!.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheTagInfo
import com.zaldelia.ixtafen.custom.canvas.model.TagWorkBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class TagWorkPresenter: RxPresenter<TagWorkViewImpl>(), TagWorkPresenterImpl {

    private var mTagId = ""

    private var mType = "hot"

    internal val mList = mutableListOf<TagWorkBean>()

    val list: MutableList<TagWorkBean>
        get() = mList

    /**
     * Cache key, e.g. type "hot" and tag id "12" give "hot-12", so each type and tag pair has its
     * own cache.
     */
    internal val cacheTag: String
        get() = "$mType-$mTagId"

    fun requestCache() {
        Observable
            .create<MutableList<TagWorkBean>> { emitter ->
                val cache = CacheTagInfo(cacheTag).getCache() as MutableList<TagWorkBean>?
                emitter.onNext(cache ?: mutableListOf())
            }
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<MutableList<TagWorkBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: MutableList<TagWorkBean>) {
                    super.onNext(t)
                    // Cached works only fill an empty mList; a missing cache arrives as an empty
                    // list.
                    if (mList.isEmpty()) mList.addAll(t)
                    if (mList.isEmpty()) {
                        view?.requestCacheFail()
                    } else {
                        // A cache hit is reported like a successful fresh load: refresh true, code
                        // 200.
                        view?.requestTagWorkSuccess(true, true, 200)
                    }
                }
            })
    }

    fun requestTagWork(refresh: Boolean = true) {
        val pageMap = HashMap<String, Any?>().apply {
            this["type"] = mType
            // A refresh, or paging from an empty list, sends no offset and so asks for the first
            // page. Otherwise the last item's createdAt marks where the next page starts.
            if (!refresh && mList.isNotEmpty()) {
                this["offset"] = mList[mList.lastIndex].createdAt
            }
            val uid = getUserUid()
            if (!TextUtils.isEmpty(uid)) {
                this["uid"] = uid
            }
        }
        cloudApi
            .getTagWorkList(mTagId, pageMap)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<TagWorkBean>>(view!!) {
                override fun onFail(code: Int, t: List<TagWorkBean>?, message: String) {
                    super.onFail(code, t, message)
                    // Failure is reported through the same callback, with result false and the
                    // server's code.
                    view?.requestTagWorkSuccess(false, refresh, code)
                }

                override fun onSuccess(t: List<TagWorkBean>?) {
                    if (refresh) {
                        mList.clear()
                    }
                    t?.apply {
                        mList.addAll(this)
                    }
                    // A copy of mList is written, so later changes to mList don't reach the
                    // pending cache write.
                    writeCache(cacheTag, ArrayList<TagWorkBean>().apply { addAll(mList) })
                    view?.requestTagWorkSuccess(true, refresh, 200)
                }
            })
    }

    /**
     * Fire-and-forget cache write; both completion and errors are ignored.
     */
    internal fun writeCache(tag: String, list: MutableList<TagWorkBean>) {
        var observable = Observable
            .create<Any?> {
                CacheTagInfo(tag).writeCache(list)
                it.onComplete()
            }
        // view may be null here, so the lifecycle binding is added only while a view is attached.
        view?.let { observable = observable.compose(it.bindLifecycle()) }
        observable
            .compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    fun setTagId(type: String, tagId: String) {
        mType = type
        mTagId = tagId
    }
}
