/*
 * Holds the list of blocked users fetched from the cloud API and reports loads and block-state
 * changes to an attached BlockViewImpl. requestUserUnBlock gets a token, fetches the list and
 * replaces mBlocks. postBlockState then removes an entry by position, so the positions the view
 * sends must match mBlocks as last loaded. The view reads the same list object through blocks.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.unblock

import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.BlockBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class BlockPresenter : RxPresenter<BlockViewImpl>(), BlockPresenterImpl {

    private val mBlocks = arrayListOf<BlockBean>()

    val blocks: List<BlockBean> get() {
        return mBlocks
    }

    /**
     * Empties the list locally with no network call and tells the view this was a successful
     * refresh, with code 0.
     */
    fun clearBlocks() {
        mBlocks.clear()
        getView()?.requestBlockSuccess(true, true, 0)
    }

    fun postBlockState(uid: String, block: Boolean, position: Int) {
        if (getView() == null) {
            getView()?.requestBlockStateResult(false, block, position)
            return
        }
        NetControl.postBlockState(block, uid, { result, _, _->
            if (result && position < mBlocks.size && mBlocks[position].uid == uid) {
                mBlocks.removeAt(position)
                getView()?.requestBlockStateResult(result, block, position)
            }else {
                getView()?.requestBlockStateResult(false, block, position)
            }
        }, getView())
    }

    fun requestUserUnBlock(refresh: Boolean = true) {
        NetControl.requestToken(true, { isSuc, token ->
            if (isSuc && getView() != null) {
                cloudApi.getUserUnBlock(token!!).compose(view!!.bindLifecycle()).compose(RxHelper.transformer()).subscribe(object : BaseNetRxSubscriber<List<BlockBean>>(view!!) {
                    override fun onFail(statusCode: Int, response: List<BlockBean>?, errMsg: String) {
                        super.onFail(statusCode, response, errMsg)
                        getView()?.requestBlockSuccess(false, refresh, statusCode)
                    }

                    override fun onSuccess(response: List<BlockBean>?) {
                        // A successful response replaces the whole list; a null body leaves it
                        // empty and still counts as success with code 200.
                        mBlocks.clear()
                        if (response != null) {
                            mBlocks.addAll(response)
                        }
                        getView()?.requestBlockSuccess(true, refresh, 200)
                    }
                })
            } else {
                // A failed token request or a missing view is reported as failure with code 0.
                getView()?.requestBlockSuccess(false, refresh, 0)
            }
        }, getView())
    }
}
