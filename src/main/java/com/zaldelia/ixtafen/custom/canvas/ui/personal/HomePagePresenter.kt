/*
 * Loads a user's profile page state for a view and changes it: profile, follow flag, post list,
 * and the block and follow toggles. uid must be set before any request, because an empty uid turns
 * follow, posts and info requests into immediate failure callbacks. requestUserAllInfo zips the
 * profile with the first page of posts, while requestMyPostWork pages onward using the last post's
 * createdAt as the offset. isFollow and mUserProfile cache the latest response and are read back
 * through isFollowing and userProfile. Requests bind to the view's lifecycle, so view must be
 * non-null when one is sent.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.NetUtil
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class HomePagePresenter internal constructor() : RxPresenter<HomePageExtend>(),
    MainPresenterExtend {
    /**
     * Changed only by a successful profile load or a successful follow post.
     */
    private var isFollow = false
    private var mUserProfile: UserProfile? = null
    /**
     * Posts in the order received; cleared on refresh and appended on load-more, so the last
     * element's createdAt gives the next offset.
     */
    val myPostWorks: MutableList<UserPostBean> = ArrayList<UserPostBean>()
    var uid: String = ""
    /**
     * The result callback echoes the requested block value rather than a value read back from the
     * server.
     */
    fun postBlockState(block: Boolean) {
        if (view==null){
            view?.requestPostBlockResult(false, block)
        }else{
            NetControl.postBlockState(block, uid, { result: Boolean, code: String?, s: String? ->
                view?.requestPostBlockResult(result, block)
            }, view)
        }
    }

    fun postFollowState(follow: Boolean) {
        if (TextUtils.isEmpty(uid)) {
            view?.requestFollowerStateSuccess(false, isFollow)
            return
        }
        // isFollow changes only on success, so a failed toggle reports the previous state back to
        // the view.
        NetControl.postFollowState(follow, uid, { result: Boolean, code: String?, s: String? ->
            if (result) isFollow = follow
            view?.requestFollowerStateSuccess(result, isFollow)
        }, view)
    }

    fun requestMyPostWork(refresh: Boolean = true) {
        if (TextUtils.isEmpty(uid)) {
            view?.requestMyPostWorkSuccess(false, refresh, -1)
        } else {
            val queryMap: MutableMap<String, Any?> = HashMap()
            // On load-more with posts present, for example a last createdAt of T, the query sends
            // offset=T for the next page; a refresh or an empty list sends no offset and gets the
            // first page.
            if (!refresh && myPostWorks.isNotEmpty()) queryMap["offset"] = myPostWorks[myPostWorks.lastIndex].createdAt
            cloudApi.getUserPosts(uid, queryMap)
                .compose(view!!.bindLifecycle())
                .compose(RxHelper.transformer())
                .subscribe(object : BaseNetRxSubscriber<List<UserPostBean>>(view!!) {
                    override fun onFail(code: Int, t: List<UserPostBean>?, message: String) {
                        super.onFail(code, t, message)
                        this@HomePagePresenter.view?.requestMyPostWorkSuccess(false, refresh, code)
                    }

                    override fun onSuccess(t: List<UserPostBean>?) {
                        // A refresh replaces the list, and a null result on refresh leaves it
                        // empty.
                        if (refresh) myPostWorks.clear()
                        if (t != null) myPostWorks.addAll(t)
                        this@HomePagePresenter.view?.requestMyPostWorkSuccess(true, refresh, 200)
                    }
                })
        }
    }

    val isFollowing: Boolean
        get() = isFollow

    fun requestUserAllInfo() {
        if (TextUtils.isEmpty(uid)) {
            view?.requestInfoSuccess(false)
            // Code 0 marks the empty-uid case, apart from -1 and -2.
            view?.requestMyPostWorkSuccess(false, true, 0)
        }else{
            val myUid = getUserUid()
            val profileQueryMap = HashMap<String, Any?>()
            // myUid is added only when a local uid exists and differs from uid, so viewing your
            // own page omits it.
            if (!TextUtils.isEmpty(myUid) && !isMe) {
                profileQueryMap["myUid"] = myUid
            }
            // zip waits for both responses. The code is 200 only if both statuses are 200;
            // otherwise it is -2 when offline and -1 when online. HomePageData is built either way
            // from whatever results are present.
            Observable.zip(
                cloudApi.getUserProfile(uid, profileQueryMap),
                cloudApi.getUserPosts(uid, emptyMap()),
            ) { userProfileResponseBean: ResponseBean<UserProfile>, userPostResponseBean: ResponseBean<List<UserPostBean>> ->
                // -2: no network connection, -1: request failed
                val  code =
                    if (userProfileResponseBean.status == 200 && userPostResponseBean.status == 200) {
                        200
                    } else {
                        if (!NetUtil.isConnected(MainApplication.appContext)) -2 else -1
                    }
                // The follow flag comes from the profile's isFollower and defaults to false when
                // the profile is null.
                ResponseBean("",HomePageData(userProfileResponseBean.result?.isFollower?:false,userProfileResponseBean.result,userPostResponseBean.result),code)
            }
                .compose(view!!.bindLifecycle())
                .compose(RxHelper.transformer())
                .subscribe(object : BaseNetRxSubscriber<HomePageData>(view!!) {
                    override fun onFail(code: Int, t: HomePageData?, message: String) {
                        super.onFail(code, t, message)
                        // A failure reaches the view only as a posts failure carrying the code;
                        // requestInfoSuccess is not called on this path.
                        this@HomePagePresenter.view?.requestMyPostWorkSuccess(false, true, code)
                    }

                    override fun onSuccess(t: HomePageData?) {
                        isFollow = t?.isFollow?:false
                        mUserProfile = t?.user
                        t?.let {
                            // A null list keeps the previous posts instead of clearing them.
                            t.list?.let {
                                myPostWorks.clear()
                                myPostWorks.addAll(it)
                            }
                        }

                        // All three callbacks fire after the caches are updated, in this order:
                        // info, posts, follow state.
                        this@HomePagePresenter.view?.requestInfoSuccess(true)
                        this@HomePagePresenter.view?.requestMyPostWorkSuccess(true, true, 200)
                        this@HomePagePresenter.view?.requestFollowerStateSuccess(true, isFollow)
                    }
                })
        }
    }

    /**
     * Refreshes only the profile and follow flag; myPostWorks is left untouched.
     */
    fun requestUserInfo() {
        if (TextUtils.isEmpty(uid)) {
            view?.requestInfoSuccess(false)
        } else {
            val myUid = getUserUid()
            val profileQueryMap = HashMap<String, Any?>()
            if (!TextUtils.isEmpty(myUid) && !isMe) {
                profileQueryMap["myUid"] = myUid
            }
            cloudApi.getUserProfile(uid, profileQueryMap)
                .compose(view!!.bindLifecycle())
                .compose(RxHelper.transformer())
                .subscribe(object : BaseNetRxSubscriber<UserProfile>(view!!) {
                    override fun onSuccess(t: UserProfile?) {
                        // The follow flag defaults to false when the profile is null.
                        isFollow = t?.isFollower?:false
                        mUserProfile = t
                        this@HomePagePresenter.view?.requestInfoSuccess(true)
                        this@HomePagePresenter.view?.requestFollowerStateSuccess(true, isFollow)
                    }
                })
        }

    }

    /**
     * Recomputed on every read by comparing against getUserUid().
     */
    val isMe: Boolean
        get() = uid == getUserUid()
    val userProfile: UserProfile?
        get() = mUserProfile
}
