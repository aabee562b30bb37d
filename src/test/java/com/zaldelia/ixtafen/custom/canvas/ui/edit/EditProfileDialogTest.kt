/*
 * Runs the profile edit flow on a landscape, tablet-sized screen, where the edit form and the
 * signature pad open as dialogs. The main activity asks for the photo permission and receives the
 * picked photo, then hands it to the dialog. The test then draws and saves a signature, sets the
 * bio, saves the form and reads the result back from the test server. frames moves the main
 * looper's clock in 16 ms steps and draws the window after each step.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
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
        // maxOf(1, …) keeps the bitmap at least 1 by 1, because Bitmap.createBitmap rejects a zero
        // width or height, which a window that is not yet laid out reports.
        val canvas = Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888))
        // Integer division drops the remainder, so 700 ms gives 43 steps, which is 688 ms of
        // clock.
        repeat((ms / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            root.draw(canvas)
        }
    }

    @Test
    fun editProfileAndSignatureAsDialogsOnAPad() {
        val me = ServerAccount("ann@localhost", "Ann")
        val main = tapEditOnMine()
        val edit = ShadowDialog.getLatestDialog() as EditProfileDialog
        frames(edit, 700)
        val attributes = edit.window!!.attributes
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode)
        assertEquals(0, attributes.flags and WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        // the avatar: the main screen asks for the permission and picks the photo, and hands both on
        edit.findViewById<View>(R.id.iv_head).performClick()
        // On a pad the main activity makes the permission request, so its shadow records it, not
        // the dialog's.
        val asked = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Reports every requested permission as granted, with one result per entry so both arrays
        // have the same length.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        pickPhoto(main, Color.BLUE)

        // the signature pad
        edit.findViewById<View>(R.id.iv_sign).performClick()
        val sign = ShadowDialog.getLatestDialog() as SignatureDialog
        frames(sign, 700)
        // The drawing view is the first child of sign_root.
        val pad = sign.findViewById<ViewGroup>(R.id.sign_root).getChildAt(0)
        // The stroke is given as fractions of the pad's size: on a 1000 by 500 pad it runs from
        // (200, 150) to (800, 350).
        stroke(pad, 0.2f, 0.3f, 0.8f, 0.7f)
        frame(pad)
        sign.findViewById<View>(R.id.tv_save).performClick()
        // Each poll draws two 16 ms frames until the signature dialog has dismissed itself.
        waitFor("the signature saved") { frames(sign, 32); !sign.isShowing }

        edit.findViewById<EditText>(R.id.et_about).setText("On a pad")
        // the head file is written in the background
        waitFor("the avatar made") { File(EWPathUtil.getPhoneHeadPath("x")).parentFile!!.listFiles()?.isNotEmpty() == true }
        finishProgress("the save") { edit.findViewById<View>(R.id.tv_save).performClick() }
        waitFor("the edit screen to close") { frames(edit, 48); !edit.isShowing }

        // The server's copy of the profile is what counts as saved.
        val saved = JSONObject(me.call("GET", "api/user/${me.uid}"))
        assertEquals("On a pad", saved.getString("bio"))
        assertTrue(saved.getBoolean("signature"))
        assertTrue(server.backend.file("avatar/${me.uid}") != null)
    }
}
