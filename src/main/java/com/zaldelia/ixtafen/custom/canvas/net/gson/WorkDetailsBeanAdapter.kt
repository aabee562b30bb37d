/*
 * Parses a work object into a WorkDetailsBean that includes its topic, tags, comments, and the
 * uids that liked or starred it. read dispatches on each key; the topic goes to a new
 * TopicInfoBeanAdapter. For comments and tags, read opens and closes the array and a helper reads
 * the elements in between. Once all comments are read, each reply's target uid is looked up among
 * the commenters to fill in replyUserName. write emits nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.net.gson

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkCommentsBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.util.ReadUtil
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * 获取作品信息，包含话题信息、评论信息、标签信息
 * result = {
 *  pid: "",            //作品id
 *  imageId: "",        //图片id
 *  signature: bool,    //是否带签名
 *  uid: ""             //用户id
 *  createdAt: timestamp, //创建时间
 *  name: "Sample User",  //用户昵称
 *  text: "",           //文字内容
 *  likeCount: Int,     //点赞人数
 *  stars: []           //收藏者列表
 *  likes: []           //点赞列表
 *  starCount: Int,     //收藏者人数
 *  commentCount: Int,  //评论数量
 *  tags: [             //标签列表
 *  {
            "id": "#interesting",
            "i18n": {
            "en": "# Interesting",
            "zh": "# 有趣"
            }
        },
 *  topic: {
 *          tid: "",            //话题id
 *          paper: Boolean,     //是否为内置话题
 *          valid: Boolean,     //话题是否删除
 *          background: Boolean, //是否是话题背景
 *          color: "#FF325A", //背景颜色
 *          posts: Int,         //话题下作品数量
 *          content: "",        //话题内容
 *          title: "",          //话题标题
 *          subTitle: ""        //话题副标题
 *          colors: []          //调色板颜色
 *  }
 *  comments: []   //评论列表
 * }
 */
class WorkDetailsBeanAdapter: TypeAdapter<WorkDetailsBean?>() {

    override fun write(out: JsonWriter?, value: WorkDetailsBean?) {}

    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader?): WorkDetailsBean? {
        // Null reader gives a null bean.
        if (jsonReader == null) return null

        // Likes and stars are kept as map keys with null values, so a uid listed twice appears
        // once.
        val likeList = hashMapOf<String, String?>()
        val starList = hashMapOf<String, String?>()

        val tagList = mutableListOf<TagBean>()
        val commentList = mutableListOf<WorkCommentsBean>()

        var pid = ""
        var topicInfo: TopicInfoBean? = null
        var imageId = ""
        var uid = ""
        var createTime = 0L
        var name = ""
        var text = ""
        var likeCount = 0
        var starCount = 0
        var commentCount = 0
        var signature = false

        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            when(jsonReader.nextName()) {
                "pid" -> pid = jsonReader.nextString()
                "imageId" -> imageId = jsonReader.nextString()
                "uid" -> uid = jsonReader.nextString()
                "createdAt" -> createTime = jsonReader.nextLong()
                "name" -> name = jsonReader.nextString()
                "text" -> text = jsonReader.nextString()
                "likeCount" -> likeCount = jsonReader.nextInt()
                "starCount" -> starCount = jsonReader.nextInt()
                "commentCount" -> commentCount = jsonReader.nextInt()
                "signature" -> signature = jsonReader.nextBoolean()
                "topic" -> topicInfo = getTopicBean(jsonReader)
                "comments" -> {      //获取评论列表
                    // The array brackets are handled here, so getCommentsBean must stop when
                    // hasNext is false and not call endArray itself.
                    jsonReader.beginArray()
                    commentList.addAll(getCommentsBean(jsonReader))
                    jsonReader.endArray()
                }
                "tags" -> {         //获取标签列表
                    jsonReader.beginArray()
                    tagList.addAll(getTagBean(jsonReader))
                    jsonReader.endArray()
                }
                "likes" -> {        //获取点赞列表
                    jsonReader.beginArray()
                    while (jsonReader.hasNext()){
                        // This uid shadows the work's uid variable, so reading likes does not
                        // change the author uid.
                        val uid = jsonReader.nextString()
                        likeList[uid] = null
                    }
                    jsonReader.endArray()
                }
                "stars" -> {        //获取收藏列表
                    jsonReader.beginArray()
                    while (jsonReader.hasNext()) {
                        val uid = jsonReader.nextString()
                        starList[uid] = null
                    }
                    jsonReader.endArray()
                }
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        // The two literal false arguments fill constructor parameters that are never taken from
        // the JSON; argument order must match WorkDetailsBean's constructor.
        return WorkDetailsBean(
            pid,
            uid,
            imageId,
            name,
            likeCount,
            starCount,
            commentCount,
            likeList,
            starList,
            tagList,
            text,
            topicInfo,
            createTime,
            false,
            false,
            signature,
            commentList
        )
    }

    /**
     * 获取标签bean
     */
    private fun getTagBean(jsonReader: JsonReader): List<TagBean>{
        // Declared outside the loop, so a tag object lacking id or i18n takes that value from the
        // tag before it.
        var id = ""
        var name = ""
        val tagList = mutableListOf<TagBean>()
        while (jsonReader.hasNext()){
            // Each element is an object; hasNext on the outer loop ends at the array's close,
            // which the caller consumes.
            jsonReader.beginObject()
            while (jsonReader.hasNext()){
                when(jsonReader.nextName()){
                    "id" -> id = jsonReader.nextString()
                    "i18n" -> name = ReadUtil.getJsonString(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            tagList.add(TagBean(id, name))
            jsonReader.endObject()
        }
        return tagList
    }

    /**
     * 获取话题信息
     */
    private fun getTopicBean(jsonReader: JsonReader): TopicInfoBean?{
        // Uses a new adapter each time; the reader is not null here, so this returns a bean unless
        // parsing throws.
        return TopicInfoBeanAdapter().read(jsonReader)
    }

    /**
     * 获取评论bean
     */
    private fun getCommentsBean(jsonReader: JsonReader): MutableList<WorkCommentsBean>{
        // Maps each commenter uid to its name; when a uid comments twice, the later name wins.
        val replyList = hashMapOf<String, String?>()
        val comments = mutableListOf<WorkCommentsBean>()
        while (jsonReader.hasNext()){
            val bean = getWorkCommentBean(jsonReader)
            replyList[bean.uid] = bean.name
            comments.add(bean)
        }
        //设置回复昵称
        for (bean in comments){
            if (!TextUtils.isEmpty(bean.replyUid)){
                // If replyUid is not among the commenters, replyUserName becomes null.
                bean.replyUserName = replyList[bean.replyUid]
            }
        }
        return comments
    }

    private fun getWorkCommentBean(jsonReader: JsonReader): WorkCommentsBean{
        jsonReader.beginObject()
        var cid = ""
        var uid = ""
        var userName = ""
        var comment = ""
        var replyUid: String? = null
        var replyCid: String? = null
        // replies is always null; nested replies are not parsed, and any replies key is skipped.
        val replies = null
        var createdAt = 0L

        while (jsonReader.hasNext()){
            when(jsonReader.nextName()){
                "cid" -> cid = jsonReader.nextString()
                "uid" -> uid = jsonReader.nextString()
                "name" -> userName = jsonReader.nextString()
                "comment" -> comment = jsonReader.nextString()
                "replyUid" -> replyUid = jsonReader.nextString()
                "replyCid" -> replyCid = jsonReader.nextString()
                "createdAt" -> createdAt = jsonReader.nextLong()
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        return WorkCommentsBean(cid, uid, userName, comment, replyUid, replyCid, replies, createdAt)
    }

}
