/*
 * Loads the current user's "user_like" messages from the local message database into an in-memory
 * list, and marks them read or hidden, writing the changes back and then notifying the view. Each
 * operation wraps its database call in an Observable, binds it to the view's lifecycle when a view
 * is attached, applies RxHelper.transformer() and reports the result in the subscriber. The view
 * reads the cached list through msgList. Positions passed to the update methods index that list,
 * and -1 means every message.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class MsgLikePresenter : RxPresenter<MsgLikeViewImpl>(), MsgLikePresenterImpl {

    /**
     * This cache is shared by all methods and is replaced in full on each successful load.
     */
    private val mList = mutableListOf<MsgBean>()

    /**
     * The getter hands out the same list object, not a copy, so it reflects later changes.
     */
    val msgList: List<MsgBean> get() = mList

    @SuppressLint("CheckResult")
    fun requestCacheMsg() {
        val uid = userUid
        // With no user uid, the view is told the load succeeded at once, and the list keeps its
        // previous contents.
        if (TextUtils.isEmpty(uid)) {
            view?.requestMsgLikeSuccess()
            return
        }
        var it = Observable.create<List<MsgBean>> {
            val msgs = MsgSQLHelper.getInstance().getMsgs(uid, "user_like")
            it.onNext(msgs)
            it.onComplete()
        }
        if (view != null) {
            // The subscription below uses the lifecycle-bound stream.
            it = it.compose(view!!.bindLifecycle())
        }
        it.compose(RxHelper.transformer())
            .subscribe {
                mList.clear()
                mList.addAll(it)
                view?.requestMsgLikeSuccess()
            }
    }

    @SuppressLint("CheckResult")
    fun upMsgReadState(position: Int) {
        // With -1, every cached message is marked read and all of them are saved in one call; any
        // other value must be a valid index of mList.
        var it = if (position == -1) {
            mList.forEach {
                it.isRead = true
            }
            Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                it.onNext(position)
                it.onComplete()
            }
        } else {
            val msg = mList[position]
            msg.isRead = true
            Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(msg)
                it.onNext(position)
                it.onComplete()
            }
        }
        if (view != null) {
            // The subscription below uses the lifecycle-bound stream.
            it = it.compose(view!!.bindLifecycle())
        }
        it.compose(RxHelper.transformer())
            .subscribe {
                view?.onUpMsgState(position = it)
            }
    }

    /**
     * Only the in-memory list is cleared; nothing is written to the database, and the view gets
     * position -1.
     */
    @SuppressLint("CheckResult")
    fun clearAllMsg() {
        mList.clear()
        view?.onUpMsgState(isHide = true, -1)
    }

    @SuppressLint("CheckResult")
    fun hideMsg(position: Int) {
        // Positions past the end are ignored: with three messages, position 3 returns at once,
        // while position 2 is removed and saved.
        if (position > mList.lastIndex) return
        var it = if (position == -1) {
            mList.forEach {
                it.isRead = true
                it.isHide = true
            }
            Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                it.onNext(position)
                it.onComplete()
            }
        } else {
            // The message leaves the list right away, before its write runs, so the indices of
            // later messages shift immediately.
            val msg = mList.removeAt(position)
            msg.isRead = true
            msg.isHide = true
            Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(msg)
                it.onNext(position)
                it.onComplete()
            }
        }
        if (view != null) {
            // The subscription below uses the lifecycle-bound stream.
            it = it.compose(view!!.bindLifecycle())
        }
        it.compose(RxHelper.transformer())
            .subscribe {
                // For -1, the list is emptied only after the write, because that write saves mList
                // itself.
                if (it == -1) mList.clear()
                view?.onUpMsgState(isHide = true, position = it)
            }
    }

}
