/*
 * Follows a signature from the drawing pad to the server and back. A stroke shows the pad's save
 * button and clear hides it. The saved signature goes up with the profile, a work posted with a
 * signature shows it, and the edit screen shows it when opened again. Native graphics mode makes
 * real pixels readable, and inked counts them to tell which half of an image holds ink.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.ui.edit.EditProfileActivity
import com.zaldelia.ixtafen.custom.canvas.ui.edit.frame
import com.zaldelia.ixtafen.custom.canvas.ui.edit.stroke
import com.zaldelia.ixtafen.custom.canvas.ui.edit.tapEditOnMine
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest : AppTest() {

    /**
     * Counts pixels with alpha above 128 in columns fromX until toX over the full height. For
     * example, inked(stored, 0, 360) covers the left half of a 720-wide image.
     */
    private fun inked(bitmap: Bitmap, fromX: Int, toX: Int): Int =
        (fromX until toX).sumOf { x -> (0 until bitmap.height).count { y -> Color.alpha(bitmap.getPixel(x, y)) > 128 } }

    @Test
    fun signatureDrawnClearedSavedAndUploadedWithTheProfile() {
        val me = ServerAccount("ann@localhost", "Ann")
        // The result is kept as main, which later opens the work and supplies MineFragment.
        val main = tapEditOnMine()
        val edit = startNext() as EditProfileActivity

        // the pad: a stroke shows the save button, clear hides it, a second stroke is saved
        edit.findViewById<View>(R.id.iv_sign).performClick()
        val sign = startNext() as SignatureActivity
        // The pad is the view at index 0 in sign_root.
        val pad = (sign.findViewById<ViewGroup>(R.id.sign_root)).getChildAt(0)
        val saveSign = sign.findViewById<View>(R.id.tv_save)
        assertTrue(saveSign.visibility != View.VISIBLE)
        stroke(pad, 0.1f, 0.3f, 0.35f, 0.7f)
        frame(pad)
        assertEquals(View.VISIBLE, saveSign.visibility)
        // The first stroke is cleared, so only the second, drawn with the higher first values, is
        // saved. The blank left half and inked right half of the stored image check exactly that.
        sign.findViewById<View>(R.id.tv_clear).performClick()
        frame(pad)
        assertTrue(saveSign.visibility != View.VISIBLE)
        stroke(pad, 0.65f, 0.3f, 0.9f, 0.7f)
        frame(pad)
        saveSign.performClick()
        waitFor("the signature saved") { sign.isFinishing }

        // saved with the profile
        finishProgress("the profile saved") { edit.findViewById<View>(R.id.tv_save).performClick() }
        // Each check idles the main looper for 50 ms so the closing can run.
        waitFor("the edit screen to close") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); edit.isFinishing }
        assertTrue(JSONObject(me.call("GET", "api/user/${me.uid}")).getBoolean("signature"))
        val bytes = server.backend.file("signature/${me.uid}")!!.bytes
        val stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The stored image is 720 by 334. Its left half, columns 0 to 360, must hold no ink, and
        // its right half more than 1000 inked pixels.
        assertEquals(720, stored.width)
        assertEquals(334, stored.height)
        assertEquals(0, inked(stored, 0, 360))
        assertTrue(inked(stored, 360, 720) > 1000)
        // Saving raises only the signature version, to 1, while the head version stays 0.
        assertEquals(1, SPConfig.GET_SIGNATURE_URL_VERSION.value)
        assertEquals(0, SPConfig.GET_HEAD_URL_VERSION.value)

        // a work posted with the signature shows it on its page
        val pid = me.post(signature = true)
        VideoShow.openVideo(main, pid, JSONObject(me.call("GET", "api/posts/$pid")).getString("imageId"))
        val work = startNext() as VideoActivity
        val onWork = work.findViewById<ImageView>(R.id.iv_signature)
        waitFor("the signature on the work") {
            val b = (onWork.drawable as? BitmapDrawable)?.bitmap
            onWork.visibility == View.VISIBLE && b != null && inked(b, b.width / 2, b.width) > 0
        }

        // the edit screen shows the uploaded signature when opened again
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        // Waits until the presenter's profile has the signature, so the edit screen opened next is
        // built from the new profile.
        waitFor("the new profile") { mine.mPresenter.userProfile!!.hasSignature() }
        mine.requireView().findViewById<View>(R.id.tv_edit).performClick()
        val again = startNext() as EditProfileActivity
        val shown = again.findViewById<ImageView>(R.id.iv_sign)
        waitFor("the signature shown") {
            val b = (shown.drawable as? BitmapDrawable)?.bitmap
            b != null && inked(b, b.width / 2, b.width) > 0
        }
    }
}
