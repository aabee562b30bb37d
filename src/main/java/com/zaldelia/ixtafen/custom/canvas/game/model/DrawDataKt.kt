package com.zaldelia.ixtafen.custom.canvas.game.model

// 当前版本 Version A , 编号1
const val VERSION_A = 1

// 当前最高支持版本
const val CUR_SUPPORT_DRAW_DATA_VERSION = VERSION_A
