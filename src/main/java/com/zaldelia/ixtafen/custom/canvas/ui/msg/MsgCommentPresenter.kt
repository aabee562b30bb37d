/*
 * Holds the comment and reply messages for MsgCommentViewImpl and writes read and hidden flags
 * back through MsgSQLHelper. requestCacheMsg fills the list; hideMsg and upMsgReadState change the
 * flags in memory first, then do the write inside an Observable that is lifecycle-bound when a
 * view is attached, and report the position through onUpMsgState. Position -1 stands for every
 * message.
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

class MsgCommentPresenter : RxPresenter<MsgCommentViewImpl>(), MsgCommentPresenterImpl {


    /**
     * Single list shared by every call; getMsgList hands out this same object, so the view sees
     * later changes without a copy.
     */
    private val mList = mutableListOf<MsgBean>()

    fun getMsgList(): List<MsgBean> = mList

    /**
     * 清除该条消息
     */
    @SuppressLint("CheckResult")
    fun hideMsg(position: Int) {
        // For an empty list lastIndex is -1, so any position from 0 returns here while -1 still
        // goes on to hide all.
        if (position > (mList.lastIndex)) {
            return
        }
        val observable: Observable<Int>

        // Flags are set on all items now, but the list is cleared only in the subscriber, after
        // the write has emitted, so insertOrUpWork still receives the full list.
        if (position == -1) {
            for (msg in mList) {
                msg.isRead = true
                msg.isHide = true
            }
            observable = Observable.create{emitter ->
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                emitter.onNext(position)
                emitter.onComplete()
            }

        } else {
            // A single message leaves the list at once, before its write runs.
            val msgBean = mList.removeAt(position).apply {
                isRead = true
                isHide = true
            }
            observable = Observable.create{emitter ->
                MsgSQLHelper.getInstance().insertOrUpWork(msgBean)
                emitter.onNext(position)
                emitter.onComplete()
            }
        }
        val bound = view?.bindLifecycle<Int>()?.let { observable.compose(it) } ?: observable
        bound.compose(RxHelper.transformer()).subscribe { position ->
            if (position == -1) {
                mList.clear()
            }
            view?.onUpMsgState(true, position)
        }
    }



    /**
     * 从本地读取缓存的Msg消息
     */
    @SuppressLint("CheckResult")
    fun requestCacheMsg() {
        val uid = userUid
        // An empty uid skips the query but still reports success, leaving the list unchanged.
        if (TextUtils.isEmpty(uid)) {
            view?.requestMsgCommentSuccess()
            return
        }
        val observable:Observable<MutableList<MsgBean>> = Observable.create { emitter ->
            emitter.onNext(
                    MsgSQLHelper.getInstance().getMsgs(uid, "user_comment", "user_reply")
            )
            emitter.onComplete()
        }
        val bound = view?.bindLifecycle<MutableList<MsgBean>>()?.let { observable.compose(it) } ?: observable
        bound.compose(RxHelper.transformer()).subscribe { msgList ->
            mList.clear()
            mList.addAll(msgList)
            view?.requestMsgCommentSuccess()
        }
    }

    /**
     * 更新已读状态
     */
    @SuppressLint("CheckResult")
    fun upMsgReadState(position: Int) {
        val observable:Observable<Int>

        // Unlike hideMsg, -1 here only marks everything read: nothing is removed and the view is
        // told isHide is false.
        if (position == -1) {
            for (msg in mList) {
                msg.isRead = true
            }
            observable = Observable.create { emitter ->
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                emitter.onNext(position)
                emitter.onComplete()
            }
        } else {
            val item = mList[position]
            item.isRead = true
            observable = Observable.create { emitter ->
                MsgSQLHelper.getInstance().insertOrUpWork(item)
                emitter.onNext(position)
                emitter.onComplete()
            }
        }
        val bound = view?.bindLifecycle<Int>()?.let { observable.compose(it) } ?: observable
        bound.compose(RxHelper.transformer()).subscribe { position ->
            view?.onUpMsgState(false, position)
        }
    }

    /**
     * 清除所有的消息
     */
    @SuppressLint("CheckResult")
    fun clearAllMsg() {
        // Clears memory only, with no database write, and reports it to the view as a hide of all
        // (-1).
        mList.clear()
        view?.onUpMsgState(true, -1)
    }

}
