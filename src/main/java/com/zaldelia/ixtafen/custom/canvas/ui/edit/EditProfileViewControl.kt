/*
 * Drives a profile-editing screen inside a given layout. It binds the name, bio, avatar,
 * signature, social links and a background colour picker, and leaves loading and saving to an
 * EditProfileDataControl, which reports back through onRequestInfoResult and onSaveResult. An
 * avatar pick starts with a click, goes through a permission check and the image picker, and
 * returns through activityResult or an RxBus event. From there, onSelectPath decodes the image,
 * writes a WEBP copy and passes its path to the data control. The subscriptions made here are
 * collected in mDisposables, so the owner must call destroy to dispose them and release the data
 * control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.CodeConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.glide.GlideApp
import com.zaldelia.ixtafen.custom.canvas.glide.url.GlideDynamicUrl
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.ui.view.PaintColorView
import com.zaldelia.ixtafen.custom.canvas.util.ContentUtil
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.checkImagePermissionWithRequest
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.ixtafen.custom.canvas.util.getUserName
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.ixtafen.custom.canvas.util.loadHead
import com.zaldelia.ixtafen.custom.canvas.util.openLocalImage
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.ImageUtil
import com.zaldelia.utils.PermissionUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ThumbnailUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID

/**
 * The userProfile argument is only handed to the lazily built data control. A null value makes
 * construction request the profile instead of showing it at once.
 */
class EditProfileViewControl(
    private val activity: Activity,
    private val layoutView: View,
    userProfile: UserProfile?,
    private val mListener: EditProfileViewListener
) : EditProfileDataControl.EditProfileDataListener {

    private var mAdapterBg: BaseAdapter<Int>? = null
    private val rvBg by lazy { findViewById<RecyclerView>(R.id.rv_bg) }
    /**
     * Position of the highlighted colour swatch. It starts at 0, so the first colour shows as
     * selected before any click.
     */
    private var mSelectIndex = 0
    /**
     * Set only by showWaitingDialog. onSaveResult uses safe calls, so a save result that arrives
     * without a dialog changes nothing here.
     */
    private var mOnCompleteControl: OnCompleteControl? = null
    private val mDisposables = ArrayList<Disposable>()

    /**
     * Created on first access in init, with this view control as its listener.
     */
    private val mEditProfileDataControl by lazy { EditProfileDataControl(this, userProfile) }
    private val srl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private val ivSign by lazy { findViewById<AppCompatImageView>(R.id.iv_sign) }

    /**
     * Views are sized and listeners attached before any data arrives. A known profile is shown at
     * once by calling onRequestInfoResult(true) directly; otherwise the profile is fetched and the
     * fields are filled when the callback returns.
     */
    init {
        initView()
        initListener()
        if (mEditProfileDataControl.mUserProfile != null) {
            onRequestInfoResult(true)
        } else {
            mEditProfileDataControl.requestProfile()
        }
    }

    /**
     * The view type is inferred at the call site, so a wrong type argument fails with a
     * ClassCastException when the result is used.
     */
    private fun <T : View> findViewById(@IdRes id: Int): T {
        return layoutView.findViewById(id)
    }

    private fun initListener() {
        srl.setOnRefreshListener { mEditProfileDataControl.requestProfile() }
        ViewUtil.setEditTextMaxLine(findViewById(R.id.et_name))
        ViewUtil.setEditTextMaxLine(findViewById(R.id.et_about))
        findViewById<View>(R.id.iv_close).setOnClickListener { mListener.onClickClose() }
        findViewById<View>(R.id.iv_sign).setOnClickListener {
            // Order of preference: a freshly drawn local signature, then the server URL when the
            // profile has a signature, else null, meaning nothing has been signed yet.
            val path = if (!TextUtils.isEmpty(mEditProfileDataControl.mCurSignPath)) {
                mEditProfileDataControl.mCurSignPath
            } else if (mEditProfileDataControl.mUserProfile?.hasSignature() == true) {
                NetConfig.getSignatureUrl(getUserUid())
            } else {
                null
            }
            mListener.onClickSignature(path)
        }
        findViewById<View>(R.id.tv_save).setOnClickListener {
            val username = findViewById<AppCompatEditText>(R.id.et_name).text.toString()
            val about = findViewById<AppCompatEditText>(R.id.et_about).text.toString()
            // Saving needs a name that is still non-empty after its spaces are removed, plus a
            // real change. For example, a name of "   " becomes "", and the click then does
            // nothing, with no message.
            if (!TextUtils.isEmpty(username.replace(" ", "")) &&
                mEditProfileDataControl.isProfileChange(username, about)
            ) {
                // The disposable handed out by checkDirty is stored so destroy can cancel it.
                // Inside the result lambda, it still refers to the clicked view, whose context is
                // used for the tip.
                ContentUtil.checkDirty(listOf(username, about), {
                    mDisposables.add(it)
                }) { result ->
                    if (result) {
                        // The dialog is opened before saving starts, so onSaveResult can find
                        // mOnCompleteControl when the save ends.
                        showWaitingDialog()
                        mEditProfileDataControl.fixEditProfile(username, about)
                    } else {
                        Tip.showDirtyTip(it.context)
                    }
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_head).setOnClickListener {
            // With permission already held, the picker opens at once. Otherwise the outcome comes
            // back as MSG_EDIT_REQUEST_PERMISSIONS_RESULT and is handled by
            // requestPermissionsResult.
            checkImagePermissionWithRequest(activity, CodeConstant.EDIT_PERMISSION_SD_CODE) {
                openLocalImage(activity, CodeConstant.LOCAL_IMAGE_CODE)
            }
        }
        // Only the three events handled below pass the filter. Their data must be an Int for the
        // permission event and a String for the image event, or the casts in onNext throw.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { o ->
                o is RxBusEvent<*> && (o.event == EventConstant.MSG_EDIT_REQUEST_PERMISSIONS_RESULT || o.event == EventConstant.MSG_SYSTEM_SELECT_IMG || o.event == EventConstant.MSG_SIGN_PATH)
            }
            .safeSubscribe(object : ObserverImp<Any>() {
                override fun onNext(o: Any) {
                    super.onNext(o)
                    when ((o as RxBusEvent<*>).event) {
                        EventConstant.MSG_EDIT_REQUEST_PERMISSIONS_RESULT -> {
                            requestPermissionsResult(o.data as Int)
                        }
                        EventConstant.MSG_SYSTEM_SELECT_IMG -> {
                            onSelectPath(o.data as String)
                        }
                        EventConstant.MSG_SIGN_PATH -> {
                            // A null payload stays null and resets the signature view to its
                            // placeholder.
                            mEditProfileDataControl.mCurSignPath = o.data?.toString()
                            setSignImage(mEditProfileDataControl.mCurSignPath)
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Kept so destroy can end this bus subscription.
                    mDisposables.add(d)
                }
            })
    }

    /**
     * Runs after each successful profile request. A pull-to-refresh therefore overwrites any
     * unsaved name and bio typed into the fields, while the pending social-link edits in the data
     * control are kept.
     */
    private fun initUserInfo(view: View) {
        val urlHead = getUserHeadGlideUrl(getUserUid())
        val firebaseUser = LoginControl.getFirebaseUser()
        val urlGp = firebaseUser?.photoUrl
        val iv = view.findViewById<ImageView>(R.id.iv_head)
        // The avatar loads from the uid URL. The Firebase photo URL is passed as the second
        // source, or the uid URL again when there is none.
        loadHead(iv, urlHead, urlGp ?: urlHead, R.drawable.ic_head_big)
        //update userName and bio
        val userNameFirebase = mEditProfileDataControl.mUserProfile?.name
        val userName = getUserName()
        view.findViewById<AppCompatEditText>(R.id.et_name)
            .setText(if (TextUtils.isEmpty(userNameFirebase)) userName else userNameFirebase)
        val bio = mEditProfileDataControl.mUserProfile?.bio ?: ""
        view.findViewById<AppCompatEditText>(R.id.et_about).setText(bio)
        if (mEditProfileDataControl.mUserProfile?.hasSignature() == true) {
            setSignImage(NetConfig.getSignatureUrl(getUserUid()))
        } else {
            setSignImage(null)
        }
        val ivFb = findViewById<AppCompatImageView>(R.id.iv_fb)
        ivFb.setImageResource(
            if (TextUtils.isEmpty(mEditProfileDataControl.mUserProfile?.facebook)) R.drawable.ic_facebook_default else R.drawable.ic_facebook
        )
        ivFb.setOnClickListener { v: View? ->
            val url = mEditProfileDataControl.mCurFacebook ?: mEditProfileDataControl.mUserProfile?.facebook
            SocialUrlDialog.facebook(activity, url) { url ->
                if (mEditProfileDataControl.mUserProfile?.facebook != null) {
                    mEditProfileDataControl.mCurFacebook = if (TextUtils.isEmpty(url)) {
                        ""
                    } else {
                        url
                    }
                } else {
                    mEditProfileDataControl.mCurFacebook = url
                }

                // The icon follows the edited value, not the saved one.
                ivFb.setImageResource(
                    if (TextUtils.isEmpty(mEditProfileDataControl.mCurFacebook)) {
                        R.drawable.ic_facebook_default
                    } else {
                        R.drawable.ic_facebook
                    }
                )
            }
        }
        val ivIns = findViewById<AppCompatImageView>(R.id.iv_ins)
        ivIns.setImageResource(
            if (TextUtils.isEmpty(mEditProfileDataControl.mUserProfile?.instagram)) R.drawable.ic_ins_default else R.drawable.ic_ins
        )
        // Same rules as the Facebook link, applied to the Instagram link and mCurIns.
        ivIns.setOnClickListener {
            val url = mEditProfileDataControl.mCurIns ?: mEditProfileDataControl.mUserProfile?.instagram
            SocialUrlDialog.ins(activity, url) { url ->
                if (mEditProfileDataControl.mUserProfile?.instagram != null) {
                    mEditProfileDataControl.mCurIns = if (TextUtils.isEmpty(url)) {
                        ""
                    } else {
                        url
                    }
                } else {
                    mEditProfileDataControl.mCurIns = url
                }

                ivIns.setImageResource(
                    if (TextUtils.isEmpty(mEditProfileDataControl.mCurIns)) {
                        R.drawable.ic_ins_default
                    } else {
                        R.drawable.ic_ins
                    }
                )
            }
        }
        val ivOther = findViewById<AppCompatImageView>(R.id.iv_other)
        ivOther.setImageResource(
            if (TextUtils.isEmpty(mEditProfileDataControl.mUserProfile?.otherSns)) R.drawable.ic_other_page_default else R.drawable.ic_other_page
        )
        // Same rules again, applied to the other-page link and mCurOtherPage.
        ivOther.setOnClickListener {
            val url = mEditProfileDataControl.mCurOtherPage ?: mEditProfileDataControl.mUserProfile?.otherSns
            SocialUrlDialog.other(activity, url) { url ->
                if (mEditProfileDataControl.mUserProfile?.otherSns != null) {
                    mEditProfileDataControl.mCurOtherPage = if (TextUtils.isEmpty(url)) {
                        ""
                    } else {
                        url
                    }
                } else {
                    mEditProfileDataControl.mCurOtherPage = url
                }

                ivOther.setImageResource(
                    if (TextUtils.isEmpty(mEditProfileDataControl.mCurOtherPage)) {
                        R.drawable.ic_other_page_default
                    } else {
                        R.drawable.ic_other_page
                    }
                )
            }
        }
    }

    /**
     * The signature view is 124dp wide, with its height set to that width divided by
     * SIGNATURE_SCALE and truncated to whole pixels.
     */
    private fun initView() {
        val layoutParams = ivSign.layoutParams
        layoutParams.width = ScreenUtils.dip2px(124f).toInt()
        layoutParams.height = (layoutParams.width / ResConstant.SIGNATURE_SCALE).toInt()
        ivSign.layoutParams = layoutParams
        mAdapterBg = object : BaseAdapter<Int>(), OnItemClickListener<Int> {

            // Redraws the old and the new position so that only one swatch shows as selected. The
            // itemCount checks skip an index outside the current list.
            override fun onClick(data: Int, position: Int) {
                mListener.onSelectBackground(data)
                if (mSelectIndex < itemCount) {
                    notifyItemChanged(mSelectIndex)
                }
                mSelectIndex = position
                if (mSelectIndex < itemCount) {
                    notifyItemChanged(mSelectIndex)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.VHolder<Int> {
                return BgHolder(this, parent, R.layout.item_rv_profile_bg)
            }
        }
        rvBg.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        rvBg.adapter = mAdapterBg
        rvBg.layoutManager = LinearLayoutManager(layoutView.context, RecyclerView.HORIZONTAL, false)
        mAdapterBg!!.notifyData(ResConstant.backgroundColor, false)
        // Shows the default head image until initUserInfo loads the real avatar.
        GlideAppUtil.load(layoutView.context, R.drawable.ic_head_big, findViewById(R.id.iv_head), 1000f)
    }

    /**
     * Writes the bitmap under a new random file name as WEBP at quality 80, then calls end with
     * that path. On error, end receives "" instead.
     */
    private fun onSaveHeadImg(bitmap: Bitmap, end: (String) -> Unit) {
        Observable.create<String> { emitter ->
            val path = EWPathUtil.getPhoneHeadPath(UUID.randomUUID().toString())
            // Deletes every file under the target's parent folder first, so only the newest head
            // image remains there.
            FileUtils.recursiveFile(File(path).parent) { file ->
                file.delete()
            }
            ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.WEBP, 80, path)
            emitter.onNext(path)
            emitter.onComplete()
        }.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<String>() {
                override fun onNext(path: String) {
                    super.onNext(path)
                    end.invoke(path)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    end.invoke("")
                }
            })
    }

    private fun onSelectPath(path: String) {
        // Decodes the chosen file as a bitmap requested at 500×500. Both listener methods return
        // false, so Glide goes on with its normal handling. A failed load gives the user no
        // feedback.
        GlideApp.with(layoutView).asBitmap().load(path).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                if (resource != null) {
                    onSaveHeadImg(resource) {
                        // The target is cleared only after the file has been written, so the
                        // bitmap stays valid while it is being compressed.
                        GlideApp.with(layoutView).clear(target)
                        mEditProfileDataControl.setSelectImagePath(it)
                    }
                }
                return false
            }
        }).submit(500, 500)
    }

    /**
     * A null or empty path shows the outlined add placeholder. Anything else gets the filled
     * background and is loaded with 12dp corners.
     */
    private fun setSignImage(filePath: String?) {
        if (filePath.isNullOrEmpty()) {
            ivSign.setBackgroundResource(R.drawable.bg_radius_stroke)
            ivSign.setImageResource(R.drawable.ic_follow_add)
            return
        }
        ivSign.setBackgroundResource(R.drawable.bg_radius_fill_wilte)
        // The version is read and force-unwrapped only on the http branch, so a null stored value
        // throws only for remote URLs.
        val version = SPConfig.GET_SIGNATURE_URL_VERSION.value as Int?
        GlideAppUtil.load(
            ivSign.context,
            if (filePath.startsWith("http", true)) GlideDynamicUrl(filePath, version!!) else filePath,
            ivSign,
            ScreenUtils.dip2px(12f)
        )
    }

    /**
     * Must be called from the host activity's onActivityResult, or picked images are never seen.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CodeConstant.LOCAL_IMAGE_CODE -> {
                if (Activity.RESULT_OK == resultCode) {
                    val uri = data?.data ?: return
                    try {
                        val path = ImageUtil.getPath(activity, uri) ?: return
                        // GIFs picked from the gallery are ignored, and any exception from
                        // resolving the path is swallowed. The crop branch has neither of these.
                        if (!path.endsWith(".gif", true)) {
                            onSelectPath(path)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            CodeConstant.CROP_IMAGE_CODE -> {
                if (Activity.RESULT_OK == resultCode) {
                    val uri = data?.data ?: return
                    onSelectPath(ImageUtil.getPath(activity, uri) ?: return)
                }
            }
        }
    }

    /**
     * Disposes each live subscription and empties the list, so a second call does nothing more to
     * it.
     */
    fun destroy() {
        for (d in mDisposables) {
            if (!d.isDisposed) {
                d.dispose()
            }
        }
        mDisposables.clear()
        mEditProfileDataControl.destroy()
    }

    private fun showWaitingDialog() {
        val tips = intArrayOf(R.string.cc_report_ing, R.string.cc_report_finish, R.string.cc_report_fail)
        mOnCompleteControl =
            CompleteDialog.open(layoutView.context, true, tips, true, object : CompleteDialog.OnCompleteDialogListener {
                // The dialog's final result is forwarded to the host only when the dialog is
                // dismissed.
                override fun onDismiss(result: Boolean) {
                    mListener.onSaveResult(result)
                }
            })
    }

    override fun onRequestInfoResult(result: Boolean) {
        // The refresh spinner stops for both outcomes, but the fields are filled only on success.
        srl.finishRefresh()
        if (result) {
            initUserInfo(layoutView)
        }
    }

    override fun onSaveResult(result: Boolean) {
        if (result) {
            // Broadcasts MSG_REFRESH_USER_UP with an empty payload, so bus subscribers can reload
            // the user before the dialog shows completion.
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_REFRESH_USER_UP, Any()))
            mOnCompleteControl?.finishComplete()
        } else {
            mOnCompleteControl?.finishFail()
        }
    }

    fun requestPermissionsResult(requestCode: Int) {
        when (requestCode) {
            CodeConstant.EDIT_PERMISSION_SD_CODE -> {
                // Both read and write storage must be granted; from API 33 the media images one that
                // checkImagePermissionWithRequest asked for. Request code 1002 matches the one used
                // for the head click.
                val write = PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val read = PermissionUtil.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                when {
                    // On API 30, with read granted but write denied, the snackbar names
                    // WRITE_EXTERNAL_STORAGE. On API 33 and above, only READ_MEDIA_IMAGES is
                    // checked and named.
                    if (Build.VERSION.SDK_INT < 33) write && read else PermissionUtil.isGranted(activity, Manifest.permission.READ_MEDIA_IMAGES) -> {
                        openLocalImage(activity, CodeConstant.LOCAL_IMAGE_CODE)
                    }
                    else -> {
                        PermissionUtil.showSnackbarPermissionRationale(
                            activity, activity.window.decorView,
                            if (Build.VERSION.SDK_INT < 33) Manifest.permission.WRITE_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES,
                            activity.getString(R.string.cc_permissions_tip), activity.getString(R.string.cc_setting)
                        )
                    }
                }
            }
        }
    }

    /**
     * An inner class, so binding can read the outer mSelectIndex.
     */
    inner class BgHolder(
        private val onItemClickListener: OnItemClickListener<Int>,
        parent: ViewGroup,
        resLayout: Int
    ) : BaseAdapter.VHolder<Int>(parent, resLayout) {

        val colorView = itemView.findViewById<PaintColorView>(R.id.color_view)

        /**
         * The swatch is marked selected when its position equals mSelectIndex. adapterPosition is
         * read at click time, so a shifted item reports its current position.
         */
        override fun dispatchData(t: Int) {
            colorView.setColor(t, false)
            colorView.setSelect(mSelectIndex == adapterPosition, true)
            itemView.setOnClickListener { onItemClickListener.onClick(t, adapterPosition) }
        }

        /**
         * Each swatch is forced to a 40dp square.
         */
        init {
            val layoutParams = itemView.layoutParams
            layoutParams.width = ScreenUtils.dip2px(40f).toInt()
            layoutParams.height = layoutParams.width
            itemView.layoutParams = layoutParams
        }
    }

    /**
     * Callbacks the host screen implements for actions that leave this view.
     */
    interface EditProfileViewListener {

        fun onClickClose()

        /**
         * Receives null when there is no signature, otherwise a local file path or the remote
         * signature URL.
         */
        fun onClickSignature(oldSignaturePath: String?)

        fun onSelectBackground(color: Int)

        fun onSaveResult(result: Boolean)
    }
}
