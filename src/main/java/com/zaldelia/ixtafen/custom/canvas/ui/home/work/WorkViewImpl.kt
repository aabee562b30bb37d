/*
 * Work screen view contract; declares nothing beyond BaseRxViewer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface WorkViewImpl: BaseRxViewer {
}
