/*
 * Holds the profile being edited and exchanges it with the cloud API. requestProfile loads the
 * current user's profile into mUserProfile. fixEditProfile first gets a token through NetControl,
 * then uploads only the changed fields, plus any chosen avatar or signature image, as a multipart
 * form. Callers set the pending edits in the mCur* fields before saving, and isProfileChange
 * compares those fields with the loaded profile. Each result is reported through
 * EditProfileDataListener, and every subscription is kept in mDisposables so that destroy can
 * cancel them all.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class EditProfileDataControl(
    private val mListener: EditProfileDataListener,
    var mUserProfile: UserProfile? = null
) {


    interface EditProfileDataListener {

        fun onRequestInfoResult(isSuccess: Boolean)

        fun onSaveResult(isSuccess: Boolean)
    }


    /**
     * Filled from each request's onSubscribe, including the token request. destroy disposes these
     * subscriptions and empties the list, so requests still in flight are cancelled.
     */
    private val mDisposables: MutableList<Disposable> = ArrayList()

    var mCurFacebook: String? = null
    var mCurOtherPage: String? = null
    var mCurIns: String? = null

    /**
     * 选择的头像文件路径
     */
    private var mCurHeadPath: String? = null
    var mCurSignPath: String? = null

    fun destroy() {
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.clear()
    }

    fun requestProfile() {
        getCloudApi().getUserProfile(getUserUid())
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<UserProfile>>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: ResponseBean<UserProfile>) {
                    super.onNext(t)
                    // Only status 200 replaces mUserProfile; any other status keeps the previous
                    // profile and reports false.
                    val isSuc = t.status == 200
                    if (isSuc) mUserProfile = t.result
                    mListener.onRequestInfoResult(isSuc)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mListener.onRequestInfoResult(false)
                }
            })
    }

    fun fixEditProfile(name: String, bio: String) {
        // Saving has two steps. The token is fetched first, and only if that succeeds does the
        // private overload send the update; if the token request fails, false is reported and
        // nothing is uploaded.
        NetControl.requestToken(end = { isSuc, token ->
            if (isSuc) fixEditProfile(token!!, name, bio)
            else mListener.onSaveResult(false)
        }, onSubscribe = {
            mDisposables.add(it)
        })
    }

    private fun putUserProfile(
        token: String,
        map: Map<String, Any>,
        avatar: File? = null,
        signature: File? = null
    ): Observable<ResponseBean<String>> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in map) {
            // Each value is sent as its toString text, so the map can hold values that are not
            // strings.
            builder.addFormDataPart(key, value.toString())
        }
        if (avatar != null) {
            // Each image is sent as its own file part, named avatar or signature, typed
            // image/webp, and carrying the file's own name.
            builder.addFormDataPart("avatar", avatar.name, RequestBody.create(MediaType.parse("image/webp"), avatar))
        }
        if (signature != null) {
            builder.addFormDataPart("signature", signature.name, RequestBody.create(MediaType.parse("image/webp"), signature))
        }
        return getCloudApi().putUserProfile(token, builder.build())
    }

    /**
     * Only fields differing from the loaded profile are sent (a social link left untouched is
     * null), and a cleared social link is sent as "". With no loaded profile, name and bio are
     * always sent.
     */
    private fun fixEditProfile(token: String, name: String, bio: String) {
        val params = HashMap<String, Any>()
        // Example: with a loaded name of "Ana" and a typed name of "Ana", name is left out. With a
        // loaded bio of null and an empty typed bio, bio is still sent, because "" is not equal to
        // null.
        if (name != mUserProfile?.name) params["name"] = name
        if (bio != mUserProfile?.bio) params["bio"] = bio
        if (mCurFacebook != null && mCurFacebook != mUserProfile?.facebook) params["facebook"] = mCurFacebook ?: ""
        if (mCurIns != null && mCurIns != mUserProfile?.instagram) params["instagram"] = mCurIns ?: ""
        if (mCurOtherPage != null && mCurOtherPage != mUserProfile?.otherSns) params["otherSns"] = mCurOtherPage ?: ""
        // An empty or null path means no new image, so that part is left out of the request.
        val headFile = if (TextUtils.isEmpty(mCurHeadPath)) null else File(mCurHeadPath!!)
        val signFile = if (TextUtils.isEmpty(mCurSignPath)) null else File(mCurSignPath!!)
        putUserProfile(token, params, headFile, signFile).compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    val isSuc = t.status == 200
                    if (isSuc) { // 更新版本号
                        // A counter goes up by one only for an image sent in this save; for
                        // example, a head version of 3 becomes 4 when an avatar was uploaded. The
                        // paths are not cleared afterwards.
                        if (!TextUtils.isEmpty(mCurHeadPath)) {
                            SPConfig.GET_HEAD_URL_VERSION.value = SPConfig.GET_HEAD_URL_VERSION.value + 1
                        }
                        if (!TextUtils.isEmpty(mCurSignPath)) {
                            SPConfig.GET_SIGNATURE_URL_VERSION.value = SPConfig.GET_SIGNATURE_URL_VERSION.value + 1
                        }
                    }
                    mListener.onSaveResult(isSuc)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mListener.onSaveResult(false)
                }
            })
    }

    fun setSelectImagePath(path: String) {
        mCurHeadPath = path
    }

    /**
     * Returns false when no profile is loaded. Otherwise name and bio are compared with nulls
     * treated as "", and any difference counts as a change.
     */
    fun isProfileChange(name: String, bio: String): Boolean {
        mUserProfile?.let {
            val curName = it.name ?: ""
            if (name == curName) {
                val curBio = it.bio ?: ""
                if (bio == curBio) {
                    // A social link counts as changed only when it is non-empty and different, so
                    // a link that was emptied or never set is not a change on its own.
                    if (mCurFacebook == it.facebook || TextUtils.isEmpty(mCurFacebook)) {
                        if (mCurIns == it.instagram || TextUtils.isEmpty(mCurIns)) {
                            if (mCurOtherPage == it.otherSns || TextUtils.isEmpty(mCurOtherPage)) {
                                // When all the text is unchanged, the result depends only on
                                // whether a new avatar or signature path is set.
                                return (!TextUtils.isEmpty(mCurHeadPath) || !TextUtils.isEmpty(mCurSignPath))
                            }
                        }
                    }
                }
            }
            return true
        }
        return false
    }
}
