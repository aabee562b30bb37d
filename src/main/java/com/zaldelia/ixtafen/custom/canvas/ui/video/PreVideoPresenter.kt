/*
 * Loads a saved work record by key, passes it to the view, then reads that work's drawing data
 * file and reports the outcome along with an optional paper path. The two loads are chained:
 * createDrawData starts only from initData's onNext, so the view always gets onReadWorkInfoResult
 * before the draw-data result. Both pipelines go through RxHelper.transformer() and the view's
 * lifecycle binding. Each view call uses a safe call, so it does nothing while view is null.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import io.reactivex.Observable

class PreVideoPresenter : RxPresenter<PreVideoViewExtend>(), PreVideoPresenterExtend {

    @SuppressLint("CheckResult")
    fun initData(key: String) {
        // If getWork returns null, the !! throws inside create, and RxJava routes that to onError,
        // which reports failure with both drawData and paperPath null.
        Observable.create<WorkInfoBean> {
            val w = WorkInfoSQLHelper.getInstance().getWork(key)
            it.onNext(w!!)
            it.onComplete()
        }.compose(RxHelper.transformer())
            .compose(view?.bindLifecycle())
            .safeSubscribe(object : ObserverImp<WorkInfoBean>() {
                override fun onError(t: Throwable) {
                    super.onError(t)
                    view?.onVideoCreateDrawDataResult(false, null, null)
                }

                override fun onNext(t: WorkInfoBean) {
                    super.onNext(t)
                    view?.onReadWorkInfoResult(t)
                    // A paper path is built from the work's tid only when the record has paper
                    // set; otherwise null is passed through to the view.
                    val paperPath = if (t.paper) EWPathUtil.getPlayPaperPath(t.tid) else null
                    createDrawData(t.dataPath, paperPath)
                }

            })
    }

    @SuppressLint("CheckResult")
    private fun createDrawData(dataPath: String, paperPath: String?) {
        Observable.create<ParseDrawData> {
            val draw = ReadGameDataUtil.readFileByteDataToBean(dataPath)
            if (draw != null) {
                it.onNext(draw)
            } else {
                // Any emission after onError is ignored by the emitter, so the onComplete below
                // has no effect on this path.
                it.onError(Throwable("draw is null"))
            }
            it.onComplete()
        }
            .compose(RxHelper.transformer())
            .compose(view?.bindLifecycle())
            .safeSubscribe(object : ObserverImp<ParseDrawData>() {
                override fun onError(t: Throwable) {
                    super.onError(t)
                    // Failure still passes the paper path, so the view receives it even when the
                    // drawing data could not be read.
                    view?.onVideoCreateDrawDataResult(false, null, paperPath)
                }

                override fun onNext(t: ParseDrawData) {
                    super.onNext(t)
                    view?.onVideoCreateDrawDataResult(true, t, paperPath)
                }

            })
    }

}
