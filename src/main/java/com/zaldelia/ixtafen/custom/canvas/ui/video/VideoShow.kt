/*
 * Opens a work's video page when both ids are non-empty. On pads this is a VideoDialog, gated by
 * isCanShowNext until the dialog's enter animation ends; otherwise it is VideoActivity. Before
 * opening, a close event keyed by mCurPageKey is posted over RxBus.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.app.Activity
import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.ScreenUtils

object VideoShow {
  /**
   * When empty, no close event is posted.
   */
  var mCurPageKey = ""
  var isCanShowNext = true

  fun openVideo(context: Activity, pid: String, imageId: String, openTopic: Boolean = true) {
    if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(imageId)) {
      if (ScreenUtils.isPad()) {
        if (!isCanShowNext) {
          return
        }
        isCanShowNext = false
        sendCloseVideo()
        VideoDialog(context, pid, imageId, openTopic).show()
        return
      }
      sendCloseVideo()
      VideoActivity.open(context, pid, imageId, openTopic)
    }
  }

  fun sendCloseVideo() {
    if (mCurPageKey != "") {
      RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_VIDEO_PAGE, mCurPageKey))
    }
  }
}
