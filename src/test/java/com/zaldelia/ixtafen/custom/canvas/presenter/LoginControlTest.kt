/*
 * Drives login and logout through the real screens, from the drawer entry and from the login
 * dialog. Each path checks stored state: SPConfig.GET_LOGIN_CLIENT, SPConfig.GET_FCM_TOKEN, the
 * FirebaseAuth user and the Facebook AccessToken. It also checks which drawer views are shown.
 * LocalPushDelivery.deliverPending reports how many pending server pushes reached this device. One
 * push after a follow proves the server holds this device's token, and zero after logout proves it
 * was dropped.
 */
package com.zaldelia.ixtafen.custom.canvas.presenter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.facebook.AccessToken
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.LocalPushDelivery
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Logging in and out with the sign-in stand-ins, from the drawer and the login screen. */
class LoginControlTest : AppTest() {

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds, so delayed UI
     * steps such as the logout dialog appearing happen before the next click.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun googleLoginFromDrawerRegistersTheAccountAndItsPushTokenAndLogoutEndsThem() {
        val main = launchMain()
        main.findViewById<View>(R.id.tv_login).performClick()
        // The drawer tap only starts LoginActivity; the account is signed in by the call that
        // follows.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        signIn("ann@localhost", "Ann")
        // The drawer is checked only after the token is stored; asserting it earlier could race
        // the login follow-up work.
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_login_out).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_login).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fl_notice).visibility)

        // the server knows the account (one can follow it) and pushes to this device
        ServerAccount("bob@localhost", "Bob").follow(myUid)
        // Exactly one push (the follow) must be pending for this device, which shows the server
        // tied the account to its token.
        assertEquals(1, LocalPushDelivery.deliverPending(app).get())
        // The uid is read while still logged in, for the follow sent after logout.
        val uid = myUid

        runFor(200)
        main.findViewById<View>(R.id.tv_login_out).performClick()
        advance(1000)
        // tv_top_btn is the confirming button of the logout dialog; the second advance lets the
        // logout run.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        advance(1000)
        // Logout leaves the stored client as an empty string, which is the state waited for.
        waitFor("the logout") { SPConfig.GET_LOGIN_CLIENT.value == "" }
        assertFalse(LoginControl(app).isLogin())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_login).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_login_out).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fl_notice).visibility)
        // the push token is dropped: what the server pushes later no longer reaches this device
        ServerAccount("cy@localhost", "Cy").follow(uid)
        // Gives the server time to queue any push from the new follow before the count, so zero
        // means nothing was sent to this device.
        runFor(200)
        assertEquals(0, LocalPushDelivery.deliverPending(app).get())
    }

    @Test
    fun facebookLoginSignsInTheFacebookAccount() {
        launchMain()
        val login = start(LoginActivity::class.java)
        waitFor("the login dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_facebook).performClick()
        // The Facebook login is started for a result. The test answers it with RESULT_OK, the
        // request's own extras plus an email and name, and the name becomes the Firebase display
        // name.
        val facebook = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
            Intent().putExtras(facebook.intent).putExtra("email", "fay@localhost").putExtra("name", "Fay"))
        waitFor("the sign-in") { SPConfig.GET_LOGIN_CLIENT.value == "facebook_login" }
        assertTrue(LoginControl(app).isLogin())
        assertEquals("Fay", FirebaseAuth.getInstance().currentUser!!.displayName)
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        ServerAccount("bob@localhost", "Bob").follow(myUid)
        assertEquals(1, LocalPushDelivery.deliverPending(app).get())
    }

    @Test
    fun startingTheAppLoggedInUploadsThePushTokenAgain() {
        signIn("ann@localhost", "Ann")
        // Signing in before any screen runs stores no token; only launching the main screen
        // uploads it.
        assertNull(SPConfig.GET_FCM_TOKEN.value)
        launchMain()
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        ServerAccount("bob@localhost", "Bob").follow(myUid)
        assertEquals(1, LocalPushDelivery.deliverPending(app).get())
    }

    @Test
    fun loginStateNeedsTheStoredClientAndAValidProviderLogin() {
        val control = LoginControl(app)
        assertFalse(control.isLogin())
        // a client stored but no provider login behind it
        SPConfig.GET_LOGIN_CLIENT.value = "google_login"
        assertFalse(control.isLogin())
        SPConfig.GET_LOGIN_CLIENT.value = "facebook_login"
        assertFalse(control.isLogin())

        // a cancelled Facebook login leaves the app logged out
        SPConfig.GET_LOGIN_CLIENT.value = ""
        val login = start(LoginActivity::class.java)
        waitFor("the login dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_facebook).performClick()
        val facebook = shadowOf(login).nextStartedActivityForResult
        // Cancelling with an empty result must neither store a client nor leave a Facebook access
        // token.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, Intent())
        runFor(200)
        assertEquals("", SPConfig.GET_LOGIN_CLIENT.value)
        assertNull(AccessToken.getCurrentAccessToken())
        assertFalse(control.isLogin())
    }
}
