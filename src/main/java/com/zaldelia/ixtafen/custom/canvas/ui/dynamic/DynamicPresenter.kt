/*
 * Holds the post list and the followed-user list for the screen and fills them from the network,
 * from a local cache, or by clearing them, reporting each outcome through DynamicViewImpl
 * callbacks. requestAllData fetches both lists together and replaces them, while
 * requestDynamicData refreshes only the posts. requestCache loads the stored copy only while both
 * lists are empty, so it belongs before any network result arrives. Each successful network load
 * writes copies of both lists back through writeCache. Like and star calls send the change to the
 * server and, on success, patch the matching post in place.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.CacheDynamic
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.UserDynamicsBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.NetUtil
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class DynamicPresenter : RxPresenter<DynamicViewImpl>(), DynamicPresenterImpl {
    /**
     * Public and handed out directly by getDynamicAll and getDynamicList, so callers hold the live
     * list that later loads clear and refill.
     */
    val mDynamicList = mutableListOf<UserDynamicsBean>()
    private val mFollowUserList = mutableListOf<FollowingBean>()

    /**
     * Runs CacheDynamic().writeCache on subscription and then completes; both the result and any
     * error are discarded. Callers pass fresh copies of the lists, so a later clear of the
     * presenter lists does not change what is written.
     */
    private fun writeCache(bean: DynamicData){
        var observable = Observable.create<Any> {
            CacheDynamic().writeCache(bean)
            it.onComplete()
        }
        // Bound to the view's lifecycle only when a view is attached; without one the write still
        // runs.
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe({}, {})
    }

    /**
     * Empties both lists and the cache, then reports success with code 0, the same code
     * requestAllData reports when no user is signed in.
     */
    fun clearData(){
        mDynamicList.clear()
        mFollowUserList.clear()
        writeCache(DynamicData(listOf(), listOf()))
        view?.requestFollowDataSuccess(true,true, 0)
        view?.requestDynamicSuccess(true,true, 0)
    }

    fun getDynamicAll() = mDynamicList

    /**
     * Returns the posts whose uid is a key in focus, in list order; an empty map returns
     * mDynamicList itself rather than a copy. Example: focus with key a over posts by a, b, a
     * yields the two posts by a.
     */
    fun getDynamicList(focus: MutableMap<String, String>): List<UserDynamicsBean> {
        return if (focus.isEmpty()){
            mDynamicList
        }else{
            val dynamicList = mutableListOf<UserDynamicsBean>()
            mDynamicList.forEach {
                if (focus.containsKey(it.uid)){
                    dynamicList.add(it)
                }
            }
            dynamicList
        }
    }

    fun getFollowUserList() = mFollowUserList

    /**
     * Sends the block flag for uid and passes the server result back with the requested state;
     * neither list is changed.
     */
    fun postBlockState(uid: String, block: Boolean) {
        if (view == null) {
            view?.requestPostBlockResult(false, block)
            return
        }
        NetControl.postBlockState(block, uid, { result, _, _ ->
            view?.requestPostBlockResult(result, block)
        }, view)
    }

    /**
     * dataPos indexes mDynamicList, while layoutPos is only handed back to the view.
     */
    fun postLikeState(pid: String, like: Boolean, layoutPos: Int, dataPos: Int) {
        if (view == null) {
            view?.requestPostLikeResult(false, like, layoutPos, dataPos)
            return
        }
        // Both the index and the pid are checked because a load may replace the list while the
        // request is in flight; on a mismatch the data stays untouched but the result is still
        // reported.
        NetControl.postLikeState(like, pid, { result, _, _ ->
            if (result) {
                //回传成功
                if (dataPos < mDynamicList.size && mDynamicList[dataPos].pid == pid){
                    mDynamicList[dataPos].liked = like
                    val likeCount = mDynamicList[dataPos].likeCount
                    mDynamicList[dataPos].likeCount = if (like){
                        likeCount + 1
                    }else{
                        // Clamped at zero: unliking a post whose count is 0 leaves 0, not -1.
                        val count = likeCount - 1
                        if (count < 0) 0 else count
                    }
                }
            }
            // Runs for failures too, passing the requested state and both positions back
            // unchanged.
            view?.requestPostLikeResult(result, like, layoutPos, dataPos)
        }, view)
    }

    /**
     * Same flow as postLikeState, updating starred and starCount through the collect request.
     */
    fun postStarState(pid: String, star: Boolean, layoutPos: Int, dataPos: Int) {
        if (view == null) {
            view?.requestPostStarResult(false, star, layoutPos, dataPos)
            return
        }
        NetControl.postCollectState(star, pid, { result, _, _ ->
            if (result) {
                //回传成功
                if (dataPos < mDynamicList.size && mDynamicList[dataPos].pid == pid){
                    mDynamicList[dataPos].starred = star
                    val starCount = mDynamicList[dataPos].starCount
                    mDynamicList[dataPos].starCount = if (star){
                        starCount + 1
                    }else{
                        val count = starCount - 1
                        if (count < 0) 0 else count
                    }
                }
            }
            view?.requestPostStarResult(result, star, layoutPos, dataPos)
        }, view)
    }

    /**
     * Without a signed-in uid nothing is fetched and both callbacks report success with code 0.
     */
    fun requestAllData() {
        val uid = getUserUid()
        if (TextUtils.isEmpty(uid)) {
            view?.requestFollowDataSuccess(true,true, 0)
            view?.requestDynamicSuccess(true,true, 0)
            return
        }
        // zip waits for both calls and merges their payloads into one ResponseBean. Its status is
        // 200 only when both statuses are 200; otherwise it is -2 when the device has no
        // connection and -1 when it does. Example: following 200 and dynamics 500 while online
        // gives -1.
        var observable = Observable.zip(
            getCloudApi().getFollowing(uid),
            getCloudApi().getUserDynamics(uid),
            BiFunction { followingBean, listResponseBean ->
                ResponseBean(
                    "", DynamicData(followingBean.responseData, listResponseBean.responseData),
                    if (followingBean.status == 200
                        && listResponseBean.status == 200
                    ) {
                        200
                    } else {
                        if (!NetUtil.isConnected(MainApplication.appContext)) {
                            -2
                        } else {
                            -1
                        }
                    }
                )
            }
        )
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<DynamicData>(view) {
                // Both callbacks get the same code, so one failed call marks both lists as failed;
                // the lists keep their earlier contents.
                override fun onFail(code: Int, t: DynamicData?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestFollowDataSuccess(false, true, code)
                    view?.requestDynamicSuccess(false, true, code)
                }

                override fun onSuccess(t: DynamicData?) {
                    // Both lists are replaced, not merged; a null payload or null list leaves that
                    // list empty.
                    mDynamicList.clear()
                    mFollowUserList.clear()
                    t?.run{
                        mDynamicList.addAll(dynamics?: arrayListOf())
                        mFollowUserList.addAll(follows?: arrayListOf())
                    }


                    //写缓存
                    writeCache(DynamicData(mFollowUserList.toMutableList(), mDynamicList.toMutableList()))

                    // refresh is true for this full load, while requestDynamicData reports false.
                    view?.requestFollowDataSuccess(true, true, 200)
                    view?.requestDynamicSuccess(true, true, 200)
                }
            })
    }

    /**
     * Returns at once if either list already holds data, so a cached copy never lands on top of
     * network data or duplicates it.
     */
    fun requestCache() {
        if (mDynamicList.isNotEmpty()
            || mFollowUserList.isNotEmpty()) return
        // A missing cache becomes two empty lists, which onNext then reports as a cache miss.
        var observable = Observable.create<DynamicData> {
            it.onNext(CacheDynamic().getCache()?: DynamicData(listOf(), listOf()))
        }
        if (view != null) {
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<DynamicData>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.requestCacheFail()
                }

                override fun onNext(bean: DynamicData) {
                    super.onNext(bean)
                    // Only two non-null empty lists count as a miss; a null list fails its check,
                    // so such a bean goes on to the add step.
                    if (bean.follows?.isEmpty() == true
                        && bean.dynamics?.isEmpty() == true){
                        view?.requestCacheFail()
                        return
                    }
                    bean.run{
                        // Appends rather than replaces, relying on the guard at the top of
                        // requestCache that both lists start empty.
                        bean.dynamics?.run { mDynamicList.addAll(this) }
                        bean.follows?.run { mFollowUserList.addAll(this) }
                    }
                    view?.requestDynamicSuccess(true,true, 200) //显示缓存动态
                    view?.requestFollowDataSuccess(true,true, 200)
                }
            })
    }

    /**
     * The posts are not paged: the answer is the whole list and replaces mDynamicList, then the
     * cache is rewritten with it.
     */
    fun requestDynamicData() {
        val uid = getUserUid()
        if (TextUtils.isEmpty(uid)) {
            view?.requestDynamicSuccess(true, true, 0)
            return
        }
        // view!! throws when no view is attached, so call this only while one is.
        getCloudApi().getUserDynamics(uid).compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<UserDynamicsBean>>(view!!) {
                override fun onFail(code: Int, t: List<UserDynamicsBean>?, message: String) {
                    super.onFail(code, t, message)
                    // refresh is false on both paths here.
                    view?.requestDynamicSuccess(false, false, code)
                }

                override fun onSuccess(t: List<UserDynamicsBean>?) {
                    // The follow list is left as it is and written to the cache again alongside
                    // the new posts.
                    mDynamicList.clear()
                    t?.run { mDynamicList.addAll(this) }

                    //写缓存
                    writeCache(DynamicData(mFollowUserList.toMutableList(), mDynamicList.toMutableList()))

                    view?.requestDynamicSuccess(true, false, 200)
                }
            })
    }
}
