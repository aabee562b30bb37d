/*
 * Loads the followers of the uid set by setUid, along with the users that same uid follows, and
 * lets a row follow or unfollow someone. requestFollower fetches both lists together and, on
 * success, replaces mFollowers and mFollowingMap before telling the view. containsKey reads the
 * map so each row can show its follow state. postFollowState sends a change through NetControl and
 * updates the same map only when the change succeeds, so the cached state stays current without a
 * reload. setUid must come before any request, because with an empty uid both calls answer at once
 * without going to the network.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.FollowerBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.NetUtil
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class FollowerPresenter : RxPresenter<FollowerViewImpl>(), FollowerPresenterImpl {

    /**
     * Uid whose lists are loaded; an empty value means none is set, and both requests then return
     * early.
     */
    private var mUid = ""

    fun setUid(uid: String) {
        mUid = uid
    }

    val mFollowers = mutableListOf<FollowerBean>()
    /**
     * Used as a set: each key maps to itself, so only the keys matter to containsKey.
     */
    val mFollowingMap = hashMapOf<String, String>()

    val followers get() = mFollowers

    fun containsKey(uid: String) = mFollowingMap.containsKey(uid)

    /**
     * Compares the shown uid with the signed-in userUid, and is re-evaluated on each read.
     */
    val isMe get() = mUid == userUid


    fun postFollowState(isFollow: Boolean, otherUid: String, position: Int) {
        // Without a uid, the change is reported as failed right away, and isFollow and position
        // are passed back unchanged.
        if (TextUtils.isEmpty(mUid)) {
            getView()?.requestFollowerStateResult(false, isFollow, position)
            return
        }
        NetControl.postFollowState(isFollow, otherUid, FollowerPostFollowStateCallback(
            otherUid, isFollow, position
        ), getView())
    }

    /**
     * Carries the row's uid, direction and position into the network answer; the two string
     * arguments are ignored here.
     */
    private inner class FollowerPostFollowStateCallback(private val otherUid: String, private val isFollow: Boolean, private val position: Int) :
        Function3<Boolean, String?, String?, Unit> {
        override fun invoke(success: Boolean, p2: String?, p3: String?) {
            if (success) {
                changeFollowerState(otherUid, isFollow)
            }
            // The view hears the outcome either way, but the map changes only on success, so a
            // failed call leaves the old state showing.
            getView()?.requestFollowerStateResult(success, isFollow, position)
        }
    }

    private fun changeFollowerState(uid: String, follower: Boolean) {
        if (follower) {
            mFollowingMap[uid] = uid
        } else {
            mFollowingMap.remove(uid)
        }
    }

    /**
     * Only the list is emptied, while mFollowingMap keeps its entries; the view gets a refresh
     * with code 0.
     */
    fun clearFollowers() {
        mFollowers.clear()
        getView()?.requestFollowerSuccess(true, true, 0)
    }

    /**
     * refresh is only passed back to the view. A view must be attached, since getView()!! throws
     * when there is none.
     */
    fun requestFollower(refresh:Boolean = true) {
        val uid = mUid
        // With no uid, this reports success with code 0 and leaves the current lists as they are.
        if (TextUtils.isEmpty(uid)) {
            getView()?.requestFollowerSuccess(true, refresh, 0)
            return
        }
        // zip waits for both calls and pairs one answer from each into a single ResponseBean.
        Observable.zip(cloudApi.getFollowers(uid), cloudApi.getFollowing(uid),
            { t1, t2 ->
                val map = hashMapOf<String, String>()
                // The code is 200 only if both calls return 200. Otherwise it is -2 when the
                // device is offline and -1 when it is online, so followers 200 and following 500
                // while connected gives -1.
                val code = if (t1.status == 200 && t2.status == 200) {
                    200
                } else {
                    if (!NetUtil.isConnected(MainApplication.appContext)) -2 else -1
                }
                // Only the following list's uids are kept, as keys mapped to themselves; a null
                // result gives an empty map.
                t2.result?.forEach {
                    map[it.uid] = it.uid
                }
                ResponseBean(t1.message + t2.message, FollowerData(t1.result, map), code)
            })
            .compose(getView()!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<FollowerData>(getView()!!) {
                override fun onSuccess(t: FollowerData?) {
                    // The list is not paged: every answer is the whole list and replaces both
                    // collections, on a refresh or not.
                    mFollowers.clear()
                    mFollowingMap.clear()
                    // A null answer or null list leaves the list empty but still reports 200.
                    t?.list?.let {
                        mFollowers.addAll(it)
                    }
                    t?.map?.let {
                        mFollowingMap.putAll(it)
                    }
                    getView()?.requestFollowerSuccess(true, refresh, 200)
                }

                override fun onFail(code: Int, t: FollowerData?, message: String) {
                    super.onFail(code, t, message)
                    // The failure code reaches the view as repCode.
                    getView()?.requestFollowerSuccess(false, refresh, code)
                }

            })
    }

}
