/*
 * Drives the full-screen edit profile activity from the Mine tab against the test server.
 * openEditFromMine waits until the form has loaded. The tests then edit fields, answer the gallery
 * pick and the social-link dialogs, and call save, which waits for the progress dialog and then
 * for the activity to finish. The assertions read the server's profile and stored avatar, the
 * cache-version settings, and the refreshed Mine header. The checks cover a full edit, a save that
 * sends only changed fields, and saves that must be refused.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.bumptech.glide.load.model.GlideUrl
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, so the avatar on the server and in the
 * header can be checked by colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest : AppTest() {

    private val me = ServerAccount("ann@localhost", "Ann")

    /**
     * Fetches the account's profile from the test server as JSON.
     */
    private fun profile() = JSONObject(me.call("GET", "api/user/${me.uid}"))

    /** Signs in, opens the Mine tab and, once its header has loaded, the edit screen from it. */
    private fun openEditFromMine(): Pair<MainActivity, EditProfileActivity> {
        val main = tapEditOnMine()
        val edit = startNext() as EditProfileActivity
        // The name field fills in only once the profile has loaded, so a non-empty name shows that
        // the form is ready.
        waitFor("the form") { edit.findViewById<EditText>(R.id.et_name).text.isNotEmpty() }
        return main to edit
    }

    /** Lets the dialogs' animations run to their end. */
    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /**
     * Taps a social icon, types the handle into the dialog it opens and confirms, letting the
     * dialog's animations finish before typing and after confirming.
     */
    private fun socialLink(edit: Activity, icon: Int, text: String) {
        edit.findViewById<View>(icon).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        animate()
        dialog.findViewById<EditText>(R.id.et_id).setText(text)
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        animate()
    }

    /** Saves, and waits for the screen to close once its progress dialog has played out. */
    private fun save(edit: Activity) {
        finishProgress("the save") { edit.findViewById<View>(R.id.tv_save).performClick() }
        // Advances the clock 50 ms per poll until the activity is finishing.
        waitFor("the screen to close") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); edit.isFinishing }
    }

    @Test
    fun editProfileSavesNameBioLinksAndAvatar() {
        val (main, edit) = openEditFromMine()
        assertEquals("Ann", edit.findViewById<EditText>(R.id.et_name).text.toString())

        // the avatar: allowed to read photos on the first tap, then a photo picked from the gallery
        edit.findViewById<View>(R.id.iv_head).performClick()
        val asked = shadowOf(edit).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The photo is a solid red 600 by 600 image, so its middle pixel identifies the uploaded
        // avatar.
        pickPhoto(edit, Color.RED)
        val heads = File(EWPathUtil.getPhoneHeadPath("x")).parentFile!!
        waitFor("the avatar made") { heads.listFiles()?.isNotEmpty() == true }

        edit.findViewById<EditText>(R.id.et_name).setText("Ann Artist")
        edit.findViewById<EditText>(R.id.et_about).setText("Sketches daily")
        socialLink(edit, R.id.iv_fb, "ann.fb")
        socialLink(edit, R.id.iv_other, "ann.example")
        save(edit)

        val saved = profile()
        assertEquals("Ann Artist", saved.getString("name"))
        assertEquals("Sketches daily", saved.getString("bio"))
        assertEquals("ann.fb", saved.getString("facebook"))
        assertEquals("ann.example", saved.getString("otherSns"))
        // Instagram was never filled in, so the key is absent from the saved profile.
        assertFalse(saved.has("instagram"))
        val avatar = server.backend.file("avatar/${me.uid}")!!.bytes
        val decoded = BitmapFactory.decodeByteArray(avatar, 0, avatar.size)
        val middle = decoded.getPixel(decoded.width / 2, decoded.height / 2)
        // Pure red is 255, 0, 0; the thresholds allow small shifts in the colour channels between
        // the picked photo and the stored avatar.
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16)
        // the avatar's cache key moves on, so the screens fetch the new one; the signature's stays
        assertEquals(1, SPConfig.GET_HEAD_URL_VERSION.value)
        assertEquals(0, SPConfig.GET_SIGNATURE_URL_VERSION.value)
        assertTrue((getUserHeadGlideUrl(me.uid) as GlideUrl).cacheKey.endsWith("v1"))

        // the Mine tab shows the new profile
        val header = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        // The header updates after the edit screen closes, so its name is polled rather than read
        // once.
        waitFor("the new header") { header.findViewById<TextView>(R.id.tv_name).text.toString() == "Ann Artist" }
        assertEquals("Sketches daily", header.findViewById<TextView>(R.id.tv_user_des).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.iv_fb).visibility)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.iv_other).visibility)
        assertEquals("Ann Artist", SPConfig.GET_USER_NAME.value)
        val head = header.findViewById<ImageView>(R.id.iv_head)
        // Uses the same red check as for the upload, applied to the bitmap the header's image view
        // ends up drawing.
        waitFor("the new avatar") {
            val b = (head.drawable as? BitmapDrawable)?.bitmap
            b != null && Color.red(b.getPixel(b.width / 2, b.height / 2)) > 240 && Color.green(b.getPixel(b.width / 2, b.height / 2)) < 16
        }
    }

    @Test
    fun onlyChangedFieldsAreSent() {
        // Seeds the server profile before the form loads it.
        me.putProfile("name" to "Ann", "bio" to "old bio", "facebook" to "ann.fb", "instagram" to "ann.ig")
        val (_, edit) = openEditFromMine()
        // meanwhile the bio changes from another device
        me.putProfile("bio" to "bio from the phone")
        edit.findViewById<EditText>(R.id.et_name).setText("Ann B")
        save(edit)

        val saved = profile()
        assertEquals("Ann B", saved.getString("name"))
        // The bio changed on the server after the form loaded and was not edited in the form. It
        // survives only if the save sent just the changed name.
        assertEquals("bio from the phone", saved.getString("bio"))
        assertEquals("ann.fb", saved.getString("facebook"))
        assertEquals("ann.ig", saved.getString("instagram"))
        // No photo was picked, so no avatar exists on the server and the head version stays 0.
        assertNull(server.backend.file("avatar/${me.uid}"))
        assertEquals(0, SPConfig.GET_HEAD_URL_VERSION.value)
    }

    @Test
    fun saveRefusesABlankNameAndADirtyWord() {
        me.putProfile("name" to "Ann", "bio" to "old bio")
        val (_, edit) = openEditFromMine()
        val name = edit.findViewById<EditText>(R.id.et_name)
        // This is the latest dialog before any tap. If it is still the same object afterwards, no
        // progress dialog or tip dialog was opened.
        val before = ShadowDialog.getLatestDialog()

        // a blank name: the button does nothing
        name.setText("   ")
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Gives any save 300 ms of clock to show itself before the checks.
        runFor(300)
        assertSame(before, ShadowDialog.getLatestDialog())
        assertFalse(edit.isFinishing)

        // nothing changed: the button does nothing
        name.setText("Ann")
        edit.findViewById<View>(R.id.tv_save).performClick()
        runFor(300)
        assertSame(before, ShadowDialog.getLatestDialog())

        // a listed word in the bio: refused with a tip, nothing sent
        edit.findViewById<EditText>(R.id.et_about).setText("what an idiot")
        edit.findViewById<View>(R.id.tv_save).performClick()
        // The tip is a new dialog, told apart from the earlier one by identity.
        waitFor("the tip") { ShadowDialog.getLatestDialog() !== before }
        assertEquals(edit.getString(R.string.cc_dirty_word_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        runFor(300)
        assertFalse(edit.isFinishing)
        // The server still holds the seeded bio, so the refused save sent nothing.
        assertEquals("old bio", profile().getString("bio"))
    }
}
