/*
 * Describes the cloud backend's HTTP API for Retrofit: each method is one request whose verb,
 * path, query, form fields and body come from its annotations, and whose result is an RxJava
 * Observable emitting the parsed ResponseBean. Calling a method only builds the Observable; the
 * request goes out when it is subscribed. Reads are GETs keyed by path ids and optional query
 * maps, some sending the header ver:2; writes name a work, user or comment in the path and carry a
 * token, usually as query tk but in the path for the block list, work blocking and profile edits.
 * Like, star, follow and block each pair a POST with a DELETE on the same path.
 */
package com.zaldelia.ixtafen.custom.canvas.net.service

import androidx.annotation.Keep
import com.zaldelia.ixtafen.custom.canvas.model.BlockBean
import com.zaldelia.ixtafen.custom.canvas.model.FollowerBean
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.model.HotWorkBean2
import com.zaldelia.ixtafen.custom.canvas.model.NewWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.RandomWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.RankingBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.StarBean
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.model.TagWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.UserDynamicsBean
import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

@Keep
interface CloudInterface {
    companion object {
        const val AK = "?ak=YOUR_API_KEY"
    }

    /**
     * 最近最新作品
     */
    @GET("api/recent$AK")
    @JvmSuppressWildcards
    fun getLatelyNewWorks(
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<NewWorkBean>>>

    /**
     * 最近热门作品V2
     */
    @GET("api/hot$AK")
    @Headers("ver:2")
    @JvmSuppressWildcards
    fun getLatelyHotWorks(
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<HotWorkBean2>>

    @GET("api/random-posts$AK")
    @JvmSuppressWildcards
    fun getRandomWorks(
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<RandomWorkBean>>>

    /**
     * 单个作品详情
     */
    @GET("api/posts/{pid}$AK")
    @JvmSuppressWildcards
    @Headers("ver:2")
    fun getWorkDetails(
        @Path("pid") pid: String
    ): Observable<ResponseBean<WorkDetailsBean>>

    /**
     * 获取标签列表
     */
    @GET("api/tags-info$AK")
    @JvmSuppressWildcards
    fun getTagList(): Observable<ResponseBean<List<TagBean>>>


    /**
     * 标签作品列表
     */
    @GET("api/tags/{tag}$AK")
    @JvmSuppressWildcards
    fun getTagWorkList(
        @Path("tag") tag: String,
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<TagWorkBean>>>

    /**
     * 话题列表
     */
    @GET("api/topic-list$AK")
    @JvmSuppressWildcards
    @Headers("ver:2")
    fun getTopicList(
        @Query("type") type: String
    ): Observable<ResponseBean<List<TopicInfoBean>>>

    /**
     * 话题信息
     */
    @GET("api/topic-info/{tid}$AK")
    @JvmSuppressWildcards
    fun getTopicInfo(
        @Path("tid") uid: String
    ): Observable<ResponseBean<TopicInfoBean>>

    /**
     * 话题作品
     */
    @GET("api/topics/{tid}$AK")
    @JvmSuppressWildcards
    fun getTopicWorkList(
        @Path("tid") uid: String,
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<TopicWorkBean>>>


    /**
     * 最近排行作品
     */
    @GET("api/hot-rank$AK")
    @JvmSuppressWildcards
    fun getRankingWorkList(
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<RankingBean>>>

    /**
     * 个人详情
     */
    @GET("api/user/{uid}$AK")
    @JvmSuppressWildcards
    fun getUserProfile(
            @Path("uid") uid: String,
            @QueryMap map: Map<String, Any?> = emptyMap()
            ): Observable<ResponseBean<UserProfile>>

    /**
     * 个人作品
     */
    @GET("api/user-posts/{uid}$AK")
    @JvmSuppressWildcards
    fun getUserPosts(
        @Path("uid") uid: String,
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<UserPostBean>>>

    /**
     * 个人动态
     */
    @GET("api/user-dynamics/{uid}$AK")
    @JvmSuppressWildcards
    fun getUserDynamics(
        @Path("uid") uid: String
    ): Observable<ResponseBean<List<UserDynamicsBean>>>

    /**
     * 关注列表
     */
    @GET("api/following/{uid}$AK")
    @JvmSuppressWildcards
    fun getFollowing(
        @Path("uid") uid: String
    ): Observable<ResponseBean<List<FollowingBean>>>

    /**
     * 粉丝列表
     */
    @GET("api/followers/{uid}$AK")
    @JvmSuppressWildcards
    fun getFollowers(
        @Path("uid") uid: String
    ): Observable<ResponseBean<List<FollowerBean>>>

    /**
     * 个人收藏
     */
    @GET("api/stars/{uid}$AK")
    @JvmSuppressWildcards
    fun getStars(
        @Path("uid") uid: String,
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<StarBean>>>


    /**
     * 作品点赞
     */
    @POST("api/like/{pid}$AK")
    fun postLike(
        @Path("pid") pid: String,
        @Query("tk")
        idtoken: String
    ): Observable<ResponseBean<Int>>

    /**
     * 作品收藏
     */
    @POST("api/star/{pid}$AK")
    fun postStar(
        @Path("pid") pid: String,
        @Query("tk")
        idtoken: String
    ): Observable<ResponseBean<Int>>

    /**
     * 作品上传
     */
    @POST("api/posts/{uid}$AK")
    @JvmSuppressWildcards
    fun postWork(
        @Path("uid") uid: String,
        @Query("tk") idtoken: String,
        @Query("block") block: String?,
        @Body body: RequestBody
    ): Observable<ResponseBean<String>>


    /**
     * 关注用户
     */
    @POST("api/follow/{uid}$AK")
    fun postFollow(
        @Path("uid") uid: String,
        @Query("tk")
        idtoken: String
    ): Observable<ResponseBean<String>>


    /**
     * 屏蔽用户
     */
    @POST("api/block/{uid}$AK")
    fun postBlock(
        @Path("uid") uid: String,
        @Query("tk")
        token: String
    ): Observable<ResponseBean<String>>


    /**
     * 屏蔽作品
     */
    @POST("api/posts-block/{tk}$AK")
    fun postWorkBlock(
        @Path("tk") idtoken: String,
        @Body body: RequestBody
    ): Observable<ResponseBean<String>>


    /**
     * 获取屏蔽列表
     */
    @GET("api/block-list/{tk}$AK")
    fun getUserUnBlock(
        @Path("tk") idtoken: String
    ): Observable<ResponseBean<List<BlockBean>>>


    /**
     * 作品评论
     */
    @POST("api/comment/{pid}$AK")
    @FormUrlEncoded
    @JvmSuppressWildcards
    fun postComment(
        @Path("pid") pid: String,
        @Query("tk") token: String,
        @Field("name") name: String,
        @Field("comment") comment: String,
        @Field("replyUid") replyUid: String?,
        @Field("replyCid") replyCid: String?
    ): Observable<ResponseBean<String>>


    /**
     * 举报作品
     */
    @POST("api/report$AK")
    @FormUrlEncoded
    @JvmSuppressWildcards
    fun reportWork(
        @FieldMap map: Map<String, Any?>
    ): Observable<ResponseBean<Boolean>>


    /**
     * 删除评论
     */
    @DELETE("api/comment/{pid}/{cid}$AK")
    fun deleteComment(
        @Path("pid") pid: String,
        @Path("cid") cid: String,
        @Query("tk") token: String
    ): Observable<ResponseBean<String>>


    /**
     * 取消屏蔽用户
     */
    @DELETE("api/block/{uid}$AK")
    fun deleteBlock(
        @Path("uid") uid: String,
        @Query("tk") token: String
    ): Observable<ResponseBean<String>>


    /**
     * 修改个人信息
     */
    @PUT("api/user/{token}$AK")
    @JvmSuppressWildcards
    fun putUserProfile(
        @Path("token") token: String,
        @Body body: RequestBody
    ): Observable<ResponseBean<String>>


    /**
     * 取消点赞
     */
    @DELETE("api/like/{pid}$AK")
    fun deleteLike(
        @Path("pid") pid: String,
        @Query("tk") idtoken: String
    ): Observable<ResponseBean<Int>>


    /**
     * 删除作品
     */
    @DELETE("api/posts/{pid}$AK")
    fun deleteWork(
        @Path("pid") pid: String,
        @Query("tk") idtoken: String
    ): Observable<ResponseBean<String>>

    /**
     * 取消收藏
     */
    @DELETE("api/star/{pid}$AK")
    fun deleteStar(
        @Path("pid") pid: String,
        @Query("tk") idtoken: String
    ): Observable<ResponseBean<Int>>

    /**
     * 取消关注
     */
    @DELETE("api/follow/{uid}$AK")
    fun deleteFollow(
        @Path("uid") uid: String,
        @Query("tk") idtoken: String
    ): Observable<ResponseBean<String>>

    /**
     * 修改作品内容
     */
    @POST("api/modify-posts/{pid}$AK")
    @JvmSuppressWildcards
    fun modifyWork(
        @Path("pid") uid: String,
        @Query("tk") idtoken: String,
        @Body body: RequestBody
    ): Observable<ResponseBean<String>>

    /**
     * 热门话题
     */
    @GET("api/hot-topic-list$AK")
    @JvmSuppressWildcards
    @Headers("ver:2")
    fun getSingleTopicList(
        @QueryMap map: Map<String, Any?>
    ): Observable<ResponseBean<List<SingleTopicInfoBean>>>
}
