/*
 * View contract for the comment screen, inheriting BaseRxViewer with no additions.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface CommentViewImpl : BaseRxViewer
