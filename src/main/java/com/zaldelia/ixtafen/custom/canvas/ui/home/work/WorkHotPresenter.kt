/*
 * Loads the hot-works feed from a local cache or from cloudApi, keeps its works and users in lists
 * the presenter owns, and builds listData by mixing native ads in among the works. Both
 * requestCache and the network subscriber fill mHotWorks and mHotUser, then call insertAd, which
 * rebuilds listData and tells the view through requestWorkHotSuccess. Network results are also
 * written back to the cache. A NativeAdPresenter is created lazily with onScanResult as its
 * callback, and requestAd starts a scan only when no ad is held. Each Rx chain is bound to the
 * view's lifecycle and dereferences view!!, so a view must be attached before a request starts.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.ixtafen.nativead.NativeAd
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheHot2Info
import com.zaldelia.ixtafen.custom.canvas.model.HotUserBean
import com.zaldelia.ixtafen.custom.canvas.model.HotWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.HotWorkBean2
import com.zaldelia.ixtafen.custom.canvas.nativead.NativeAdPresenter
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class WorkHotPresenter : RxPresenter<WorkHotViewImpl>(), WorkHotPresenterImpl {

    /**
     * Created on first use; onScanResult is handed over as the callback that rebuilds the rows
     * once ads are available.
     */
    private val mNativeAdPresenter by lazy {
        NativeAdPresenter(
            ::onScanResult
        )
    }

    /**
     * Rows the view shows, with works and ads mixed, replaced wholesale by insertAd; the getters
     * below return these same lists typed as read-only List.
     */
    private val mListData = mutableListOf<HotBean>()
    private val mHotUser = mutableListOf<HotUserBean>()
    private val mHotWorks = mutableListOf<HotWorkBean>()

    val listData: List<HotBean>
        get() = mListData

    val hotUsers: List<HotUserBean>
        get() = mHotUser

    val hotWorks: List<HotWorkBean>
        get() = mHotWorks

    /**
     * Copies mHotWorks and samples isExistAd once, so the rows reflect the state at call time, and
     * an ad that arrives later is handled by onScanResult. Works become type 1 rows and ads type
     * 0, and end gets true only after listData has been replaced.
     */
    private fun insertAd(end: (result: Boolean) -> Unit) {
        val workList = mutableListOf<HotWorkBean>()
        workList.addAll(mHotWorks)
        val existAd = mNativeAdPresenter.isExistAd()

        Observable.create<List<HotBean>> {
            val list = mutableListOf<HotBean>()
            workList.forEachIndexed { index, hotQualityWorkBean ->
                val pos = index + 1
                // 原生广告占据一个位
                if (pos % 8 == 0 && existAd) {
                    // With an ad present, an ad row goes before every eighth work: 17 works give
                    // ad rows before the 8th and 16th works, 19 rows in all.
                    list.add(HotBean(0, mNativeAdPresenter.getHeadNativeAd()))
                }
                list.add(HotBean(1, hotQualityWorkBean))
            }

            it.onNext(list)
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<List<HotBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    end.invoke(false)
                }

                override fun onNext(t: List<HotBean>) {
                    super.onNext(t)
                    mListData.clear()
                    mListData.addAll(t)

                    end.invoke(true)
                }
            })
    }

    // 广告扫描完成
    private fun onScanResult() {
        // With no works there is nothing to place ads among, and the next load's insertAd will
        // pick up the ad.
        if (mHotWorks.isEmpty()) {
            return
        }

        insertAd {
            if (it) {
                view?.requestWorkHotSuccess(true, true, 200)
            }
        }
    }

    fun requestCache() {
        Observable.create<HotWorkBean2> {
            // A missing cache becomes an empty bean, so it reaches onNext and takes the
            // requestCacheFail branch instead of erroring.
            val cache = CacheHot2Info().getCache() as HotWorkBean2?
            it.onNext(cache ?: HotWorkBean2(null, null))
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<HotWorkBean2>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(t: HotWorkBean2) {
                    super.onNext(t)
                    val users = t.users // 用户们
                    val posts = t.posts // 作品们
                    // The cache is used only when both users and posts are non-empty; otherwise
                    // the current lists are left untouched.
                    if (users.isNullOrEmpty() || posts.isNullOrEmpty()) {
                        view?.requestCacheFail()
                        return
                    }
                    mHotWorks.clear()
                    mHotUser.clear()
                    mHotWorks.addAll(posts)
                    // At most 30 users are kept: 45 cached users keep the first 30, while 12 keep
                    // all 12.
                    mHotUser.addAll(
                        users.subList(
                            0,
                            if (users.size <= 30) users.size
                            else 30
                        )
                    )
                    // Success is reported here whatever result insertAd passes in.
                    insertAd {
                        view?.requestWorkHotSuccess(true, true, 200)
                    }
                }
            })
    }

    /**
     * Fire-and-forget write; the empty error handler drops any failure.
     */
    private fun writeCache(bean: HotWorkBean2) {
        Observable.create<Any> {
            CacheHot2Info().writeCache(bean)
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    fun clickAd(context: Context, nativeAd: NativeAd): NativeAd {
        return mNativeAdPresenter.clickAd(context, nativeAd)
    }

    /**
     * 开始扫描广告
     */
    fun requestAd(context: Context) {
        // Skips the scan when an ad is already held, so repeated calls do not start another scan.
        if (!mNativeAdPresenter.isExistAd()) {
            mNativeAdPresenter.scanNativeAd(context)
        }
    }

    @SuppressLint("CheckResult")
    fun requestWorkHot(refresh: Boolean = true) {
        // Only uid is sent, and only when non-empty; refresh is not sent, it only tells the
        // subscriber whether to replace or append.
        val params = hashMapOf<String, Any?>()
        val uid = userUid
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        cloudApi.getLatelyHotWorks(params).compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(RequestWorkHotSubscriber(refresh, view!!))
    }

    // 请求作品们
    private inner class RequestWorkHotSubscriber(
        private val refresh: Boolean,
        impl: WorkHotViewImpl
    ) : BaseNetRxSubscriber<HotWorkBean2>(impl) {
        /**
         * Reports failure with the server code and leaves the current lists as they are.
         */
        override fun onFail(code: Int, t: HotWorkBean2?, message: String) {
            super.onFail(code, t, message)
            view?.requestWorkHotSuccess(false, refresh, code)
        }

        override fun onSuccess(t: HotWorkBean2?) {
            // A refresh replaces both lists; otherwise the response is appended, so hotUsers can
            // grow past 30 over several appends.
            if (refresh) {
                mHotWorks.clear()
                mHotUser.clear()
            }
            t?.let {
                it.posts?.let {  p ->
                    mHotWorks.addAll(p)
                }

                it.users?.let { u ->
                    mHotUser.addAll(
                        u.subList(
                            0,
                            if (u.size <= 30) u.size
                            else 30
                        )
                    )
                }

                // Only this response is cached, not the accumulated lists.
                writeCache(it)
            }
            // Runs even when t is null, so the view is still told of success with the current
            // lists.
            insertAd {
                view?.requestWorkHotSuccess(true, refresh, 200)
            }
        }
    }
}
