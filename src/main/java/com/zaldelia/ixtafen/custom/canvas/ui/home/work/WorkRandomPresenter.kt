/*
 * Fetches random works from the cloud API and keeps the latest result in a list that the view
 * reads. requestWorkRandom sends the request bound to the view's lifecycle. On success it refills
 * mRandomWorks, then reports the outcome to WorkRandomViewImpl, so the view should read
 * randomWorks only after that callback.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.RandomWorkBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class WorkRandomPresenter: RxPresenter<WorkRandomViewImpl>(), WorkRandomPresenterImpl {

    private val mRandomWorks = ArrayList<RandomWorkBean>()
    /**
     * Returns the backing list itself, so the view sees each reply's refill.
     */
    val randomWorks : MutableList<RandomWorkBean>
        get() = mRandomWorks

    fun requestWorkRandom(refresh: Boolean = true) {
        val params = HashMap<String, Any>()

        val uid = userUid
        if(!TextUtils.isEmpty(uid)) {
            params["uid"] = uid!!
        }
        cloudApi.getRandomWorks(params)
            .compose(view!!.bindLifecycle())
            .compose(RxHelper.transformer())
            .subscribe(object : BaseNetRxSubscriber<List<RandomWorkBean>>(view!!){
                override fun onSuccess(t: List<RandomWorkBean>?) {
                    // The list is cleared even when refresh is false, and a null reply leaves it
                    // empty.
                    mRandomWorks.clear()
                    if(t != null) {
                        mRandomWorks.addAll(t)
                    }
                    view?.requestWorkRandomSuccess(true, refresh, 200)
                }

                override fun onFail(code: Int, t: List<RandomWorkBean>?, message: String) {
                    super.onFail(code, t, message)
                    view?.requestWorkRandomSuccess(false, refresh, code)
                }
            })
    }
}
