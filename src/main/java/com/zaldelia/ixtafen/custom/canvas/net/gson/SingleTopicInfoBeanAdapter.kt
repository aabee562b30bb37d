/*
 * Parses one topic object, with its works, into a SingleTopicInfoBean in a single streaming pass.
 * read walks the object's keys and keeps the starting values (empty strings, false, 0) for any key
 * that is absent. It skips keys it does not know. Elements of data go to a separate plain Gson as
 * BaseWorkBean, and colors go to ReadUtil. write produces nothing, so this adapter only reads.
 */
package com.zaldelia.ixtafen.custom.canvas.net.gson

import com.zaldelia.ixtafen.custom.canvas.model.BaseWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.util.ReadUtil
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class SingleTopicInfoBeanAdapter: TypeAdapter<SingleTopicInfoBean?>() {

    /**
     * Has none of RetrofitFactory's custom adapters; used only to map each element of data to
     * BaseWorkBean.
     */
    private val mGson = Gson()

    override fun write(out: JsonWriter?, value: SingleTopicInfoBean?) {
    }

    /**
     * 解析单个话题信息及其作品列表
     * result={
     *     tid: ""         //话题id
     *     paper: Boolean, //是否为内置话题
     *     valid: Boolean, //话题是否删除
     *     background: Boolean, //是否是背景话题
     *     color: "#FF325A" //背景颜色
     *     posts: Int, //作品数量
     *     content: "",    //话题内容
     *     title: "",      //话题标题
     *     subTitle: "",   //话题副标题
     *     data: [...]     //作品缩略图列表
     *     colors: []      //颜色列表
     *     createdAt: timestamp //创建时间
     * }
     */
    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader?): SingleTopicInfoBean? {
        // A null reader gives a null bean instead of an exception.
        if (jsonReader == null){
            return null
        }

        val infoBeanList = mutableListOf<BaseWorkBean>()
        val colorList = mutableListOf<String>()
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
            // nextString, nextBoolean, nextInt and nextLong throw on a JSON null, while content,
            // title and subTitle are read through ReadUtil.getJsonString.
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
                "createdAt" -> createdAt = jsonReader.nextLong()
                "data" ->{          //获取列表数据
                    // getWorkInfoList consumes the whole array, brackets included, so the loop
                    // continues at the next key.
                    infoBeanList.addAll(getWorkInfoList(jsonReader))
                }
                "colors" -> {      //获取颜色数据
                    // Appended rather than assigned, so a repeated colors key adds to the earlier
                    // values.
                    colorList.addAll(ReadUtil.getArrayString(jsonReader))
                }
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        // Arguments follow SingleTopicInfoBean's parameter order, with paper before valid.
        return SingleTopicInfoBean(tid, paper, valid, background, color, posts,
                content, title, subTitle, infoBeanList, colorList, createdAt)
    }

    /**
     * Expects the reader on an array; each fromJson call advances past one element, so an empty
     * array gives an empty list and a JSON null fails at beginArray.
     */
    private fun getWorkInfoList(jsonReader: JsonReader): MutableList<BaseWorkBean>{
        val workList = mutableListOf<BaseWorkBean>()
        jsonReader.beginArray()
        while (jsonReader.hasNext()){
            workList.add(mGson.fromJson<BaseWorkBean>(jsonReader, BaseWorkBean::class.java))
        }
        jsonReader.endArray()
        return workList
    }

}
