/*
 * Keeps an in-memory list of the current user's follow messages, loaded from the local message
 * database, and writes read and hidden state changes back to it. Each database call runs inside an
 * Observable bound to the view's lifecycle and passed through RxHelper.transformer. Results reach
 * the attached view through requestMsgFollowerSuccess or onUpMsgState. requestCacheMsg must fill
 * the list before the per-position methods, which index into it; position -1 stands for every
 * message.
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
import io.reactivex.functions.Consumer

class MsgFollowerPresenter: RxPresenter<MsgFollowerViewImpl>(), MsgFollowerPresenterImpl {

    /**
     * Shared by all methods; getMsgList returns this same list, so the caller sees later removals
     * and clears.
     */
    private val mList = mutableListOf<MsgBean>()

    fun getMsgList(): List<MsgBean> {
        return mList
    }

    /**
     * Ties the stream to the attached view's lifecycle, as the other presenters do with
     * compose(view!!.bindLifecycle()); the view must be attached.
     */
    private fun <T> Observable<T>.bindLife(): Observable<T> = compose(getView()!!.bindLifecycle())

    @SuppressLint("CheckResult")
    fun requestCacheMsg() {
        val uerUid = getUserUid()
        // With no user uid, the view is still told the request succeeded, and the list is left
        // unchanged.
        if (TextUtils.isEmpty(uerUid)) {
            getView()?.requestMsgFollowerSuccess()
            return
        }
        Observable.create<List<MsgBean>> {
            val cache = MsgSQLHelper.getInstance()
                    .getMsgs(uerUid, "user_follow")
            it.onNext(cache)
            it.onComplete()
        }
                .bindLife()
                .compose(RxHelper.transformer())
                .subscribe {
                    // Replaces the contents rather than appending, so repeated requests don't
                    // duplicate entries.
                    mList.clear()
                    mList.addAll(it)
                    getView()?.requestMsgFollowerSuccess()
                }
    }

    @SuppressLint("CheckResult")
    fun upMsgReadState(position: Int) {
        val observable: Observable<Int>
        // -1 marks every message read and saves the whole list in one call; any other value
        // updates only the bean at that index.
        if (position == -1) {
            mList.forEach { bean ->
                bean.isRead = true
            }
            observable = Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                it.onNext(position)
                it.onComplete()
            }
        } else {
            val bean = mList[position]
            bean.isRead = true
            observable = Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(bean)
                it.onNext(position)
                it.onComplete()
            }
        }
        observable.bindLife()
                .compose(RxHelper.transformer())
                .subscribe(Consumer<Int> {
                    getView()?.onUpMsgState(false, it)
                })
    }

    @SuppressLint("CheckResult")
    fun hideMsg(position: Int) {
        // Positions past the end are ignored; -1 passes this check.
        if (position > mList.lastIndex) {
            return
        }
        val observable: Observable<Int>
        if (position == -1) {
            mList.forEach { bean ->
                bean.isRead = true
                bean.isHide = true
            }
            observable = Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(mList)
                it.onNext(position)
                it.onComplete()
            }
        } else {
            // The single bean leaves the list at once, before the write. With -1 the list is
            // cleared only after the write, so insertOrUpWork still receives every bean.
            val bean = mList.removeAt(position)
            bean.isRead = true
            bean.isHide = true
            observable = Observable.create<Int> {
                MsgSQLHelper.getInstance().insertOrUpWork(bean)
                it.onNext(position)
                it.onComplete()
            }
        }
        observable.bindLife()
                .compose(RxHelper.transformer())
                .subscribe(Consumer<Int> {
                    if (it == -1) {
                        mList.clear()
                    }
                    getView()?.onUpMsgState(true, it)
                })
    }

    @SuppressLint("CheckResult")
    fun clearAllMsg() {
        // Clears memory only, with no database write; the view gets the same callback as after
        // hideMsg(-1).
        mList.clear()
        getView()?.onUpMsgState(true, -1)
    }
}
