package com.zaldelia.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object PackageUtils {

    private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"

    /**
     * Opens the Play Store page of packageName, in the Play Store app when it is there and in
     * the browser otherwise.
     */
    fun rateGoogleStore(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.setPackage(GOOGLE_PLAY_PACKAGE)
        if (!start(context, intent)) {
            start(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Opens a new e-mail to email with content as its text.
     */
    fun feedback(context: Context, email: String, content: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_TEXT, content)
        start(context, intent)
    }

    /**
     * @return false when no app takes the intent
     */
    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
