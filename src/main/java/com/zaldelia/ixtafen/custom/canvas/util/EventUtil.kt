package com.zaldelia.ixtafen.custom.canvas.util

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig

object EventUtil{

    fun clickCanvasAlone(paperName:String) {
        // 是否是第一次点击创建画布,首次点击，上传后我们根据该值进行首次点击上传
        val isClickCreateCanvas = SPConfig.IS_CLICK_CREATE_CANVAS
        // The flag is persisted and set before sending, so these events go out once, even if a
        // send throws.
        if(!isClickCreateCanvas.value){
            // 设置为true，所以下次再点击时不会上传
            isClickCreateCanvas.value = true
            // 上传点击事件
            val clickEventEntry :MutableMap<String,String> = mutableMapOf()
            clickEventEntry["click_event"] = "alone_create_canvas"
            sdkX.trackEvent(EventEndPoint.UMENG, "alone_create_canvas")
            sdkX.trackEvent(EventEndPoint.FIREBASE, "SketchOne", clickEventEntry)
            // Each paper gets its own Umeng event name. Firebase gets one "SketchOne" event with
            // that name as a parameter.
            sdkX.trackEvent(EventEndPoint.UMENG, "alone_create_from_$paperName")
            val map: MutableMap<String, String> = mutableMapOf()
            map["click_event"] = "alone_create_from_$paperName"
            sdkX.trackEvent(EventEndPoint.FIREBASE,  "SketchOne",map)
        }
    }
}
