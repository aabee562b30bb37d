package com.zaldelia.rxlife.mvp.viewer

/**
 * desc   : 基础回调对象
 */
interface BaseViewer
