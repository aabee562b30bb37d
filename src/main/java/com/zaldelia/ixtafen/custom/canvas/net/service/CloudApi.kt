package com.zaldelia.ixtafen.custom.canvas.net.service

/**
 * The function form of cloudApi, for the callers that write getCloudApi().
 */
fun getCloudApi(): CloudInterface = cloudApi
