/*
 * Marker interface for report views that adds nothing beyond BaseRxViewer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface ReportViewExtend: BaseRxViewer
