package com.zaldelia.ixtafen.custom.canvas

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.BaseDatabase
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.auth.FirebaseAuth
import io.paperdb.Paper
import localserver.LocalServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration

/**
 * Base of the job tests: the app as Robolectric starts it (MainApplication from the manifest), with a fresh
 * server replacement on the port of BuildConfig.SERVER_URL for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: LocalServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        // Robolectric keeps the app's statics from one test to the next: the database helper is bound to the
        // application it was made with, so each test gets its own.
        BaseDatabase.instance = BaseDatabase()
        // SPConfig and AdConfig hold the SharedPreferences of the first test's application: each test starts them empty.
        listOf(SPConfig, AdConfig).forEach { config ->
            val store = config.javaClass.getDeclaredField("preferences\$delegate").apply { isAccessible = true }
            ((store.get(config) as Lazy<*>).value as SharedPreferences).edit().clear().commit()
        }
        // Paper keeps its books on the folders of the first test's application: each test's caches start empty.
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = LocalServer().apply { start(URI(BuildConfig.SERVER_URL).port) }
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Runs the main looper, letting the app's background work go on, until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets the app run for [ms] (timers, animations, network answers). */
    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Does [act] and waits for the progress dialog it opens to have its result and close. The dialog closes on the
     * next round of its loading animation, which on a device loops until then; Robolectric plays an endless
     * animation twice only, so a round is played again here as the device would.
     */
    fun finishProgress(what: String, act: () -> Unit) {
        val before = ShadowDialog.getShownDialogs().toList()
        act()
        lateinit var dialog: CompleteDialog
        waitFor(what) {
            ShadowDialog.getShownDialogs().filterIsInstance<CompleteDialog>().lastOrNull { it !in before && it.mHasResult }
                ?.also { dialog = it } != null
        }
        dialog.findViewById<LottieAnimationView>(R.id.lottie_av).playAnimation()
        waitFor("$what to close") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); !dialog.isShowing }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** Starts the activity the app asked for last, as Android would. */
    fun startNext(): Activity {
        var next: Intent? = null
        waitFor("an activity to start") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next!!.component!!.className) as Class<Activity>
        return start(type, next)
    }

    /** Launches the app from its launcher entry; the launcher routes to the main screen. */
    fun launchMain(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        return startNext() as MainActivity
    }

    /** Signs in with Google through the app's login screen, as the given local account. */
    fun signIn(email: String = "ann@localhost", name: String = "Ann") {
        val login = start(LoginActivity::class.java)
        waitFor("the login dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_google).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtras(signIn.intent).putExtra("email", email).putExtra("name", name))
        waitFor("the sign-in") { SPConfig.GET_LOGIN_CLIENT.value == "google_login" }
        shadowOf(app).clearNextStartedActivities()
    }

    /** Taps a work of a list, which opens its page; answers the work's pid. */
    fun opened(item: View): String {
        item.performClick()
        val intent = shadowOf(app).nextStartedActivity
        check(intent.component!!.className == VideoActivity::class.java.name) { "no work page opened" }
        return intent.getStringExtra("pid")!!
    }

    val myUid: String get() = FirebaseAuth.getInstance().currentUser!!.uid

    /** The fragment of type [type] that [activity] shows, nested ones (pages of pages) included. */
    fun <T : Fragment> fragmentOf(activity: FragmentActivity, type: Class<T>): T {
        fun find(fm: FragmentManager): T? =
            fm.fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager) }
        return checkNotNull(find(activity.supportFragmentManager)) { "no ${type.simpleName} shown" }
    }

    /** The view of the item at [position] of a list, scrolled into sight and laid out. */
    fun RecyclerView.itemAt(position: Int): View {
        scrollToPosition(position)
        var item: View? = null
        waitFor("item $position of the list") { findViewHolderForAdapterPosition(position)?.itemView?.also { item = it } != null }
        return item!!
    }
}
