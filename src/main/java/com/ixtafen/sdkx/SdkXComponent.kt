/*
 * Declares an interface in which every method has a default body, so an implementer overrides only
 * what it supports. The defaults do no work and return a fixed value, or call the given callback
 * at once with a success or affirmative result.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity

interface SdkXComponent {
    fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>? = null,
        callback: (LaunchAction, isSuccess: Boolean) -> Unit
    ) {
        // A null or empty list reports CHECK_GAME_TIME as succeeded; otherwise only the last
        // action is reported, so [A, B] gives callback(B, true).
        if (actions?.isNotEmpty() != true) {
            callback(LaunchAction.CHECK_GAME_TIME, true)
        } else {
            callback(actions.last(), true)
        }
    }

    fun checkGameTime(context: Context, onExit: () -> Unit): Boolean {
        return false
    }

    /**
     * 用于检测游戏时间
     */
    fun isGameTime(): Boolean {
        return true
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun showFeedback() {

    }

    fun showTerms(activity: Activity) {

    }

    fun showPrivatePolicy(activity: Activity) {

    }

    fun showRealNameAuthDialog(activity: Activity, callback: (isShow: Boolean, isAdult: Boolean) -> Unit) {
        // The default reports the dialog as shown and the user as an adult.
        callback(true, true)
    }

    fun showRateDialog(activity: Activity, isPublicRelease: Boolean) {

    }

    fun getUniqueId(): String {
        return ""
    }

    fun getChannel(): String {
        return ""
    }

    fun getOnlineParam(key: String): String {
        return ""
    }

    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?) {
    }

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
    }

    fun checkNetworkAvailable(activity: Activity): Boolean {
        return true
    }

    fun exit(activity: Activity, onExit: () -> Unit) {
        // The default exits at once without asking.
        onExit()
    }

    fun verifyPurchase(purchase: Purchase) {

    }

    fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) {

    }

    fun hasAdCard(): Boolean {
        return false
    }

    fun showAdCard(eventParams: Map<String, Any>) {

    }
}
