/*
 * Reads the summary fields of a topic object into a TopicInfoBean. Missing keys keep empty, false
 * or zero defaults, and unknown keys are skipped so the reader stays aligned. RetrofitFactory
 * registers this adapter, and WorkDetailsBeanAdapter also calls read directly on a work's topic
 * value, so it must leave the reader just past that object. write emits nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.net.gson

import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.util.ReadUtil
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * 获取话题部分信息
 */
class TopicInfoBeanAdapter: TypeAdapter<TopicInfoBean?>() {


    override fun write(out: JsonWriter?, value: TopicInfoBean?) {}

    /**
    {
    "tid": "",              //话题id
    "paper": Boolean,       //是否是内置话题
    "valid": Boolean,       //是否已删除
    "background": Boolean,  //是否是背景话题
    "color": "#FF325A" //背景颜色
    "posts": Int,           //话题下的作品数量
    "content": "",          //话题内容
    "title": "",            //话题标题
    "subTitle": ""          //话题副标题
    "colors": []            //调色盘颜色
    "createdAt": timestamp  //创建时间
    }
     */
    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader?): TopicInfoBean? {
        // Null reader means a null bean, which WorkDetailsBeanAdapter passes on as a null topic.
        if (jsonReader == null){
            return null
        }

        val colors = mutableListOf<String>()
        var tid = ""
        var paper = false
        var valid = false
        var background = false
        var color = ""
        var posts = 0
        var content = ""
        var title = ""
        var subTitle = ""
        var createdAt = 0L

        jsonReader.beginObject()
        while (jsonReader.hasNext()){
            when(jsonReader.nextName()){
                "tid" -> tid = jsonReader.nextString()
                "paper" -> paper = jsonReader.nextBoolean()
                "valid" -> valid = jsonReader.nextBoolean()
                "background" -> background = jsonReader.nextBoolean()
                "color" -> color = jsonReader.nextString()
                "posts" -> posts = jsonReader.nextInt()
                "content" -> content = ReadUtil.getJsonString(jsonReader)
                "title" -> title = ReadUtil.getJsonString(jsonReader)
                "subTitle" -> subTitle = ReadUtil.getJsonString(jsonReader)
                "colors" -> {
                    // ReadUtil.getArrayString consumes the whole colors array, so no endArray is
                    // needed here.
                    val strings = ReadUtil.getArrayString(jsonReader)
                    colors.addAll(strings)
                }
                "createdAt" -> createdAt = jsonReader.nextLong()
                else -> jsonReader.skipValue()
            }
        }

        jsonReader.endObject()
        // valid is passed before paper here, the reverse of the SingleTopicInfoBean call; keep
        // TopicInfoBean's parameter order when editing.
        return TopicInfoBean(tid, valid, paper, background, color, posts, content, title, subTitle, colors, createdAt)
    }
}
