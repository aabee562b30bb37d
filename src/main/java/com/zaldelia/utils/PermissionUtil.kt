package com.zaldelia.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

object PermissionUtil {

    fun isGranted(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for those of permissions that are not granted yet. The answer comes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    fun checkPermission(activity: Activity, requestCode: Int, vararg permissions: String) {
        val missing = permissions.filter { !isGranted(activity, it) }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * While permission is not granted, shows tip on view with an actionText action that opens
     * the app's system settings page, where the permission can be turned on.
     */
    fun showSnackbarPermissionRationale(activity: Activity, view: View, permission: String, tip: String, actionText: String) {
        if (isGranted(activity, permission)) {
            return
        }
        val context = activity.applicationContext
        Snackbar.make(view, tip, Snackbar.LENGTH_LONG)
            .setAction(actionText) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            .show()
    }
}
