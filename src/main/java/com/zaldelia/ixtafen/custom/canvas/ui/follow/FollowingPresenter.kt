/*
 * Loads the users a given uid follows and lets rows follow or unfollow them. requestFollowing
 * fetches one list and fills both mFollowings and mFollowingMap from it, so after a load every
 * listed uid is a key in the map. postFollowState sends changes through NetControl and, on
 * success, edits only the map. The list stays as loaded, so rows stay in place while their state
 * flips. setUid must be called first, because with an empty uid both calls answer at once without
 * going to the network.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class FollowingPresenter : RxPresenter<FollowingViewImpl>(), FollowingPresenterImpl {

    private var mUid = ""

    fun setUid(uid: String) {
        mUid = uid
    }

    val mFollowings = mutableListOf<FollowingBean>()
    /**
     * Keys are uids mapped to themselves; containsKey reads them to show each row's follow state.
     */
    val mFollowingMap = hashMapOf<String, String>()

    val followings get() = mFollowings

    fun containsKey(uid: String) = mFollowingMap.containsKey(uid)

    fun isMe() = mUid == userUid

    fun postFollowState(isFollow: Boolean, otherUid: String, position: Int) {
        // With an empty uid, the change is reported as failed straight away.
        if (TextUtils.isEmpty(mUid)) {
            getView()?.requestFollowerStateResult(false, isFollow, position)
            return
        }
        NetControl.postFollowState(isFollow, otherUid, FollowingPostFollowStateCallback(
            otherUid, isFollow, position
        ), getView())
    }

    private inner class FollowingPostFollowStateCallback(private val otherUid: String, private val isFollow: Boolean, private val position : Int) :
        Function3<Boolean, String?, String?, Unit> {
        override fun invoke(success: Boolean, p2: String?, p3: String?) {
            if (success) {
                changeFollowingState(otherUid, isFollow)
            }
            // Answers through requestFollowerStateResult, the name this view contract shares with
            // the followers view.
            getView()?.requestFollowerStateResult(success, isFollow, position)
        }
    }

    /**
     * Adding or removing the key gives the same result when repeated, so a second success for the
     * same uid changes nothing more.
     */
    private fun changeFollowingState(uid: String, follower: Boolean) {
        if (follower) {
            mFollowingMap[uid] = uid
        } else {
            mFollowingMap.remove(uid)
        }
    }

    /**
     * Empties only the list; the map keeps its keys until the next successful load.
     */
    fun clearFollowings() {
        mFollowings.clear()
        getView()?.requestFollowingSuccess(true, true, 0)
    }

    /**
     * A view must be attached, since getView()!! throws otherwise; refresh is only echoed back.
     */
    fun requestFollowing(refresh:Boolean = true) {
        val uid = mUid
        // With no uid, this reports success with code 0 and leaves the lists untouched.
        if (TextUtils.isEmpty(uid)) {
            getView()?.requestFollowingSuccess(true, refresh, 0)
            return
        }
        cloudApi.getFollowing(uid)
            .compose(getView()!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<FollowingBean>>(getView()!!) {
                override fun onSuccess(t: List<FollowingBean>?) {
                    // The list is not paged: every answer is the whole list and replaces it, on a
                    // refresh or not.
                    mFollowings.clear()
                    mFollowingMap.clear()
                    // A null list leaves both collections empty but still reports success with
                    // 200.
                    t?.let {
                        mFollowings.addAll(it)
                        it.forEach { fb ->
                            mFollowingMap[fb.uid] = fb.uid
                        }
                    }
                    getView()?.requestFollowingSuccess(true, refresh, 200)
                }

                override fun onFail(code: Int, t: List<FollowingBean>?, message: String) {
                    super.onFail(code, t, message)
                    // The failure code is passed to the view unchanged as repCode.
                    getView()?.requestFollowingSuccess(false, refresh, code)
                }

            })
    }

}
