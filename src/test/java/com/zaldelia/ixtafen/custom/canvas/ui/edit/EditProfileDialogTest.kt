package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.signature.SignatureDialog
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** On a pad the edit screen and the signature pad are dialogs over the main screen, which relays the picker's results. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class EditProfileDialogTest : AppTest() {

    /** Frames of a window as the device draws them while its clock runs (the dialogs' animations). */
    private fun frames(dialog: Dialog, ms: Long) {
        val root = dialog.window!!.decorView
        val canvas = Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888))
        repeat((ms / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            root.draw(canvas)
        }
    }

    private fun stroke(pad: View) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, f: Float, at: Long) {
            val ev = MotionEvent.obtain(t, at, action, pad.width * (0.2f + 0.6f * f), pad.height * (0.3f + 0.4f * f), 0)
            pad.dispatchTouchEvent(ev)
            ev.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0f, t)
        for (i in 1..20) touch(MotionEvent.ACTION_MOVE, i / 20f, t + i * 30L)
        touch(MotionEvent.ACTION_UP, 1f, t + 630)
        // the pad's own frame, into a canvas of its size
        pad.draw(Canvas(Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun editProfileAndSignatureAsDialogsOnAPad() {
        val me = ServerAccount("ann@localhost", "Ann")
        signIn()
        val main = launchMain()
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        waitFor("the profile") { mine.mPresenter.userProfile != null }
        mine.requireView().findViewById<View>(R.id.tv_edit).performClick()
        val edit = ShadowDialog.getLatestDialog() as EditProfileDialog
        frames(edit, 700)

        // the avatar: the main screen asks for the permission and picks the photo, and hands both on
        edit.findViewById<View>(R.id.iv_head).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // the signature pad
        edit.findViewById<View>(R.id.iv_sign).performClick()
        val sign = ShadowDialog.getLatestDialog() as SignatureDialog
        frames(sign, 700)
        stroke(sign.findViewById<ViewGroup>(R.id.sign_root).getChildAt(0))
        sign.findViewById<View>(R.id.tv_save).performClick()
        waitFor("the signature saved") { frames(sign, 32); !sign.isShowing }

        edit.findViewById<EditText>(R.id.et_about).setText("On a pad")
        // the head file is written in the background
        waitFor("the avatar made") { File(EWPathUtil.getPhoneHeadPath("x")).parentFile!!.listFiles()?.isNotEmpty() == true }
        finishProgress("the save") { edit.findViewById<View>(R.id.tv_save).performClick() }
        waitFor("the edit screen to close") { frames(edit, 48); !edit.isShowing }

        val saved = JSONObject(me.call("GET", "api/user/${me.uid}"))
        assertEquals("On a pad", saved.getString("bio"))
        assertTrue(saved.getBoolean("signature"))
        assertTrue(server.backend.file("avatar/${me.uid}") != null)
    }
}
