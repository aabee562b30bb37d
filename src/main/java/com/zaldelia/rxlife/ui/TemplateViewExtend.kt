/*
 * View contract for template screens that adds nothing to BaseRxViewer.
 */
package com.zaldelia.rxlife.ui

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface TemplateViewExtend : BaseRxViewer
