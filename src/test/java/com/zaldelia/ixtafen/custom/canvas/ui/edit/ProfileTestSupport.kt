package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Signs in, launches the app and, once the Mine tab's header has loaded, taps its edit button; answers the main screen. */
fun AppTest.tapEditOnMine(): MainActivity {
    signIn()
    val main = launchMain()
    main.findViewById<View>(R.id.rl_main_four).performClick()
    val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    waitFor("the profile") { mine.mPresenter.userProfile != null }
    mine.requireView().findViewById<View>(R.id.tv_edit).performClick()
    return main
}

/** Answers the gallery pick that [host] started with a photo of one [color]. */
fun AppTest.pickPhoto(host: Activity, color: Int) {
    val pick = shadowOf(host).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    val photo = File(app.cacheDir, "photo.png")
    photo.outputStream().use {
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
}

/** A frame of a signature pad, as the device draws it (into a canvas of the view's own size). */
fun frame(pad: View) = pad.draw(Canvas(Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)))

/** A finger stroke across a signature pad, between fractions of its width and height. */
fun stroke(pad: View, x0: Float, y0: Float, x1: Float, y1: Float) {
    val t = SystemClock.uptimeMillis()
    fun touch(action: Int, f: Float, at: Long) {
        val ev = MotionEvent.obtain(t, at, action, pad.width * (x0 + (x1 - x0) * f), pad.height * (y0 + (y1 - y0) * f), 0)
        pad.dispatchTouchEvent(ev)
        ev.recycle()
    }
    touch(MotionEvent.ACTION_DOWN, 0f, t)
    for (i in 1..20) touch(MotionEvent.ACTION_MOVE, i / 20f, t + i * 30L)
    touch(MotionEvent.ACTION_UP, 1f, t + 630)
}
