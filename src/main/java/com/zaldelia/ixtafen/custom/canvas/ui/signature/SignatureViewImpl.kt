/*
 * Marker view contract for the signature page; it adds nothing to BaseRxViewer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface SignatureViewImpl : BaseRxViewer
