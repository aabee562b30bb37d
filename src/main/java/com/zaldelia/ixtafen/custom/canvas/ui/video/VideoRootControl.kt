/*
 * Sits between VideoViewControl, which handles the UI, and VideoDataControl, which handles the
 * data, implementing both listener interfaces and forwarding each callback to the other side. The
 * parent hears from it only through onClose. Construction builds both controls, sets the pid,
 * requests the work details and increments a stored count of opened works. destroy() tears down
 * both controls and then may show an interstitial ad, depending on that count, remote parameters
 * and whether play was clicked.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.app.Activity
import android.view.View
import android.view.Window
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.userUid

class VideoRootControl(
  window: Window,
  private val context: Activity,
  rootView: View,
  pid: String,
  imageId: String,
  openTopic: Boolean,
  contextWidth: Int,
  isDialog: Boolean,
  private val mListener: OnVideoRootControlListener
) : VideoDataControl.VideoDataListener, VideoViewControl.OnVideoViewControlListener {
  private val mViewControl: VideoViewControl
  private val mDataControl: VideoDataControl

  /**
   * Blocks overlapping unlock checks; it is cleared only inside the checkIsNeedUnLock callback, so
   * if that never runs, later download clicks are ignored.
   */
  private var isCheckUnLock = false

  /**
   * Set by onClickPlay and read only when deciding on the interstitial.
   */
  private var isPlayWork = false

  private var isDismiss = false

  init {
    mViewControl = VideoViewControl(
      window,
      context,
      rootView,
      imageId,
      openTopic,
      contextWidth,
      isDialog,
      this
    )
    mDataControl = VideoDataControl(context, this)
    mDataControl.setPid(pid)
    mDataControl.requestWorkDetails()
    // Each construction counts one opened work; showInterstitial compares against this counter.
    SPConfig.GET_CLICK_WATCH_WORK_COUNT.setValue(SPConfig.GET_CLICK_WATCH_WORK_COUNT.getValue<Int>() + 1)
  }

  /**
   * Example with offset 2, step 3 and last index 3: a count of 6 gives 6 - 3 = 3, which is not
   * above 3, so it returns. A count of 7 gives 4, so it passes on to the work_interstitial check.
   */
  private fun showInterstitial() {
    if (!AdUtils.isShowInterstitialAd()) return
    val currentCount = SPConfig.GET_CLICK_WATCH_WORK_COUNT.getValue<Int>()
    // 完成该次数后才能出现插屏广告
    val offset = AdUtils.getIntParameter("play_work_offset")
    if (currentCount < offset + 1) return
    // 间隔几次才能出现插屏广告
    val step = AdUtils.getIntParameter("play_work_step")
    val lastCount = SPConfig.GET_WORK_SHOW_INTERSTITIAL_LAST_INDEX.getValue<Int>()
    // A step of 0 or less turns off the spacing check.
    if (step > 0 && currentCount - lastCount <= step) {
      // 间隔次数不够
      return
    }
    val isShow = AdUtils.getIntParameter("work_interstitial")
    // Any work_interstitial value other than 0 or 1 shows nothing.
    if (isShow == 1 || (isShow == 0 && isPlayWork)) { // 广告开启直接展示||广告关闭但播放成功才展示
      ads.showAd(AdType.INTERSTITIAL) { result ->
        if (result == AdResult.COMPLETE) {
          // The index moves only on COMPLETE, so a failed show does not restart the spacing.
          SPConfig.GET_WORK_SHOW_INTERSTITIAL_LAST_INDEX.setValue(currentCount)
        }
      }
    }
  }

  fun clickClose() {
    mViewControl.close()
  }

  fun destroy() {
    mDataControl.destroy()
    mViewControl.destroy()
    // The ad decision comes after both controls are torn down, using the play flag gathered during
    // the session.
    showInterstitial()
  }

  override fun getSrcDataPath(): String {
    return mDataControl.getSrcDataPath()
  }

  override fun getWorkDetailsBean(): WorkDetailsBean? {
    return mDataControl.getWorkDetailsBean()
  }

  /**
   * Reads the flag that setFinish writes on the view control.
   */
  val isFinish: Boolean
    get() = mViewControl.isFinish
  override fun onCheckLogin(): Boolean {
    return mViewControl.checkWithLogin()
  }

  override fun onClickCollectChange(isCollect: Boolean, count: Int) {
    mViewControl.onCollectChange(isCollect, count)
  }

  override fun onClickDownloadDataFile() {
    if (isCheckUnLock) {
      return
    }
    isCheckUnLock = true
    mDataControl.checkIsNeedUnLock {
      isCheckUnLock = false
      mViewControl.fixDownloadState()
      mDataControl.checkAndDownloadData()
    }
  }

  override fun onClickLikeChange(isLike: Boolean, count: Int) {
    mViewControl.onLikeChange(isLike, count)
  }

  override fun onClickMore(view: View) {
    val workDetailsBean = getWorkDetailsBean()
    if (workDetailsBean != null) {
      // The owner gets the delete menu and anyone else gets report; nothing appears before the
      // details have loaded.
      if (userUid == mDataControl.getWorkUid()) {
        VideoControl.showDelete(context, view, mDataControl)
      } else {
        VideoControl.showReport(context, view, mDataControl)
      }
    }
  }

  override fun onClickPlay() {
    isPlayWork = true
  }

  override fun onClose() {
    isDismiss = true
    mListener.onClose()
  }

  override fun onDeleteResult(result: Boolean) {
    // Only a successful delete closes the page.
    if (result) {
      mListener.onClose()
    }
  }

  override fun onPostCollectState(isCollect: Boolean) {
    mDataControl.postCollectState(isCollect)
  }

  override fun onPostLikeState(isLike: Boolean) {
    mDataControl.postLikeState(isLike)
  }

  override fun onRequestWorkDetails() {
    mDataControl.requestWorkDetails()
  }

  override fun onShowLoading() {
    mViewControl.showLoading()
  }

  override fun onVideoCreateDrawDataResult(
    result: Boolean,
    drawData: ParseDrawData?,
    paperPath: String?
  ) {
    mViewControl.videoCreateDrawDataResult(result, drawData, paperPath)
  }

  override fun onVideoPlayEnd() {
    mDataControl.videoPlayEnd()
  }

  fun onViewFocusChanged(isFocus: Boolean) {
    mViewControl.onViewFocusChanged(isFocus)
  }

  override fun requestWorkDetailsResult(result: Boolean, isDelete: Boolean) {
    mViewControl.requestWorkDetailsResult(result, isDelete)
  }

  fun setFinish(isFinish: Boolean) {
    mViewControl.isFinish = isFinish
  }

  interface OnVideoRootControlListener {
    fun onClose()
  }
}
