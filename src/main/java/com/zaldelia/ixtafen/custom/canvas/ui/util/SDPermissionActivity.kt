/*
 * A transparent activity that asks for image storage permission on behalf of a caller and reports
 * back through RxBus. open passes a request code and an event name as extras. onInitData reads
 * them and checks the permission; if it is already granted, it posts the event name with the code
 * and finishes. Otherwise the system result arrives in onRequestPermissionsResult. When that code
 * matches and equals SHARE_PERMISSION_SD_CODE, the result goes to PermissionFinishCallback, which
 * posts a fixed event name instead of the caller's.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.CodeConstant
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.checkImagePermissionWithRequest
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.PermissionUtil

class SDPermissionActivity : TemplateActivity() {
    private var mRequestCode = 0
    private var mMsCode = ""

    companion object{
        /**
         * The extra keys "permissionCode" and "msgCode" must match the ones read in onInitData.
         */
        fun open(context: Context, permissionRequestCode: Int,msgCode: String){
            val intent = create(context.packageName, SDPermissionActivity::class.java.name)
            intent.putExtra("permissionCode", permissionRequestCode)
            intent.putExtra("msgCode", msgCode)
            context.startActivity(intent)
        }
    }

    /**
     * Both directions use the empty animation, so the activity opens and closes without a visible
     * transition.
     */
    override fun getFinishAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim,R.anim.empty_0_anim)
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim,R.anim.empty_0_anim)
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.fl_root).setOnClickListener { finish() }
    }

    /**
     * The window is made transparent here because this runs before the layout is set.
     */
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        return R.layout.activity_sd_permission
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // A missing code falls back to 0 and a missing event name to an empty string.
        mRequestCode = intent.getIntExtra("permissionCode", 0)
        mMsCode = intent.getStringExtra("msgCode")?:""

        // The callback acts only on a grant. If the permission is denied, the activity stays open
        // until the system result comes in or the user taps the root view.
        checkImagePermissionWithRequest(this, mRequestCode) { isGranted ->
            // 成功后进行返回
            if (isGranted) {
                RxBus.RxBusHelper.create().post(RxBusEvent(mMsCode, mRequestCode))
                finish()
            }
        }
    }

    /**
     * 请求权限返回回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored, so the activity stays open.
        if(requestCode != mRequestCode){
            return
        }
        requestPermissionsResult(this,requestCode, PermissionFinishCallback(requestCode,this))
    }

    /**
     * 返回权限请求结果
     */
    private fun requestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        finishCallback: ((Boolean) -> Unit),
    ) {
        // Only the shared SD permission code is handled; any other matching code leaves the
        // activity open.
        if(requestCode != CodeConstant.SHARE_PERMISSION_SD_CODE){
            return
        }
        // Both write and read storage permissions must be granted; from API 33 the media images one
        // that checkImagePermissionWithRequest asked for.
        if (if (Build.VERSION.SDK_INT < 33) PermissionUtil.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
            && PermissionUtil.isGranted(activity, "android.permission.READ_EXTERNAL_STORAGE")
            else PermissionUtil.isGranted(activity, "android.permission.READ_MEDIA_IMAGES")
        ) {
            finishCallback(true)
        } else {
            // The snackbar names WRITE_EXTERNAL_STORAGE below API 33 and READ_MEDIA_IMAGES from
            // API 33, the same permission the check above tests.
            PermissionUtil.showSnackbarPermissionRationale(
                activity,
                activity.window.decorView,
                if (Build.VERSION.SDK_INT < 33) "android.permission.WRITE_EXTERNAL_STORAGE" else "android.permission.READ_MEDIA_IMAGES",
                activity.getString(R.string.cc_permissions_tip),
                activity.getString(R.string.cc_setting)
            )
            // A denial finishes the activity without posting any event.
            finishCallback(false)
        }
    }

}
