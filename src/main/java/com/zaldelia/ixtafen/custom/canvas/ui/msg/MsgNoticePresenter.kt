/*
 * Keeps the in-memory list of notice messages and keeps it in step with the database.
 * requestCacheMsg loads the current user's messages into mList; hideMsg and upMsgReadState take an
 * index into that list, so it must be loaded first. Those two flag entries, save them inside an
 * Observable and then report through view.onUpMsgState, where -1 means every message. Each stream
 * is tied to the view's lifecycle when a view is attached and then passed through
 * RxHelper.transformer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class MsgNoticePresenter : RxPresenter<MsgNoticeViewImpl>(), MsgNoticePresenterImpl {
    private val mList = mutableListOf<MsgBean>()
    /**
     * Returns the same backing list typed read-only, so later changes to mList show through it.
     */
    val msgList: List<MsgBean>
        get() = mList

    @SuppressLint("CheckResult")
    fun hideMsg(position: Int) {
        // 防止传入非法值
        if (position > mList.lastIndex) {
            return
        }

        // For -1 every entry is flagged but stays in the list until the subscriber clears it.
        val ob = if (position == -1) {
            mList.forEach {
                it.isRead = true
                it.isHide = true
            }
            Observable.create { emitter: ObservableEmitter<Int?> ->
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                emitter.onNext(position)
                emitter.onComplete()
            }
        } else {
            // A single entry is removed at once, so later indexes shift down: hideMsg(2) on five
            // items leaves four, and the old index 3 becomes 2.
            val msgBean = mList.removeAt(position)
            msgBean.isRead = true
            msgBean.isHide = true
            Observable.create { emitter: ObservableEmitter<Int?> ->
                MsgSQLHelper.getInstance().insertOrUpWork(msgBean)
                emitter.onNext(position)
                emitter.onComplete()
            }
        }
        // With no view attached the stream runs without lifecycle binding.
        val bound = view?.let { ob.compose(it.bindLifecycle<Int?>()) } ?: ob

        bound.compose(RxHelper.transformer<Int?>())
            .subscribe { integer: Int? ->
                if (integer == -1) {
                    // Clearing waits until after the save has emitted, so insertOrUpWork gets the
                    // full list.
                    mList.clear()
                }

                view?.onUpMsgState(true, integer!!)
            }
    }

    @SuppressLint("CheckResult")
    fun clearAllMsg() {
        // Only clears memory; nothing is saved, yet the view is told the same as hide-all.
        mList.clear()

        view?.onUpMsgState(true, -1)
    }

    @SuppressLint("CheckResult")
    fun upMsgReadState(position: Int) {
        // Nothing is removed here, and there is no bounds check, so position must be -1 or a valid
        // index.
        val ob = if (position == -1) {
            mList.forEach {
                it.isRead = true
            }
            Observable.create { emitter: ObservableEmitter<Int?> ->
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                emitter.onNext(position)
                emitter.onComplete()
            }
        } else {
            val msgBen = mList[position]
            msgBen.isRead = true
            Observable.create { emitter: ObservableEmitter<Int?> ->
                MsgSQLHelper.getInstance().insertOrUpWork(msgBen)
                emitter.onNext(position)
                emitter.onComplete()
            }
        }

        val bound = view?.let { ob.compose(it.bindLifecycle<Int?>()) } ?: ob

        bound.compose(RxHelper.transformer<Int?>())
            .subscribe { integer: Int? ->
                view?.onUpMsgState(false, integer!!)
            }
    }

    @SuppressLint("CheckResult")
    fun requestCacheMsg() {
        val userUid = getUserUid()
        // With no user uid the list is left as it is, and the view still gets its success
        // callback.
        if (TextUtils.isEmpty(userUid)) {
            view?.requestMsgNoticeSuccess()
            return
        }
        val ob = Observable.create { emitter: ObservableEmitter<List<MsgBean>?> ->
            emitter.onNext(
                MsgSQLHelper.getInstance().getMsgs(
                    userUid,
                    "sys_report"
                )
            )
            emitter.onComplete()
        }
        val bound = view?.let {
            ob.compose(it.bindLifecycle<List<MsgBean>?>())
        } ?: ob
        bound.compose(RxHelper.transformer<List<MsgBean>?>())
            .subscribe { list: List<MsgBean>? ->
                mList.clear()
                mList.addAll(list!!)
                view?.requestMsgNoticeSuccess()
            }
    }
}
