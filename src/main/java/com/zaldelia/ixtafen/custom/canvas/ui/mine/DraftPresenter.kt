/*
 * Keeps an in-memory list of draft works read from WorkInfoSQLHelper and deletes single drafts,
 * reporting each result to the attached view. requestDraft replaces the list's contents, and
 * deleteDrafts removes an entry by index, then deletes its database row and files. Both calls bind
 * to the view's lifecycle, so a view must be attached when they are called.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.annotation.SuppressLint
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable
import java.io.File

class DraftPresenter: RxPresenter<DraftViewImpl>(), DraftPresenterImpl {
    override fun attachModelView(view: DraftViewImpl) = super<RxPresenter>.attachModelView(view)
    override fun detachView() = super<RxPresenter>.detachView()

    /**
     * The drafts property exposes this same list as a read-only List, so later loads and deletions
     * show through it.
     */
    private val mDrafts = arrayListOf<WorkInfoBean>()

    val drafts:List<WorkInfoBean>
        get() = mDrafts

    @SuppressLint("CheckResult")
    fun deleteDrafts(index:Int){
        // An index at or beyond the list size reports false with that index, and nothing is
        // removed.
        if(index<mDrafts.size){
            // The entry leaves the list at once, before its row and files are deleted, so the
            // view's indexes shift right away.
            val workInfoBean = mDrafts.removeAt(index)
            val workKey = workInfoBean.workKey
            Observable.create<Boolean> {
                WorkInfoSQLHelper.getInstance().delete(workKey)
                File(workInfoBean.dataPath).delete()
                File(workInfoBean.preImagePath).delete()
                File(GameUtil.getDataBitmapPath(workKey!!)).delete()
                it.onNext(true)
                it.onComplete()
            }.compose(view!!.bindLifecycle())
                .compose(RxHelper.transformer())
                .subscribe{
                    view?.onDeleteDraftsResult(it,index)
                }
        }else{
            view?.onDeleteDraftsResult(false,index)
        }
    }

    @SuppressLint("CheckResult")
    fun requestDraft(){
        Observable.create<List<WorkInfoBean>> {
            val drafts = WorkInfoSQLHelper.getInstance().drafts
            it.onNext(drafts)
            it.onComplete()
        }.compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe {
                // The list is cleared before results are added, so a null result leaves it empty.
                mDrafts.clear()
                if(it!=null){
                    mDrafts.addAll(it)
                }
                view?.requestDraftSuccess()
            }

    }
}
