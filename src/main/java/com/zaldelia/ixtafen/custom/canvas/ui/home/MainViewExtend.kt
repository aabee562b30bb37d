/*
 * View contract for the main screen, adding nothing to BaseRxViewer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MainViewExtend : BaseRxViewer
