package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.mine.WorkControlDialog
import com.zaldelia.ixtafen.custom.canvas.ui.play.advance
import com.zaldelia.ixtafen.custom.canvas.ui.shared.onlyDraft
import com.zaldelia.ixtafen.custom.canvas.ui.shared.savedDraft
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Sharing or exporting a work as a picture: from the drafts list or a work's page, to the share sheet or the
 * gallery, with the watermark unless a subscriber exports their own work. (The MP4 the same dialog offers needs
 * an encoder fed through a surface, which Robolectric's MediaCodec does not give: see the README; here it fails.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaSharedDialogTest : AppTest() {

    /** A phone's shared storage, where the gallery's Pictures folder is. */
    @Before
    fun storage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    private inline fun <reified T : Dialog> dialog(): T {
        waitFor(T::class.java.simpleName) { advance(16); ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } is T }
        advance(700)
        return ShadowDialog.getShownDialogs().last { it.isShowing } as T
    }

    /** The more menu of the only draft in the Mine page's drafts list. */
    private fun MainActivity.draftMenu(): WorkControlDialog {
        onlyDraft(this).findViewById<View>(R.id.iv_more).performClick()
        return dialog()
    }

    /** The export dialog on screen, once its clean-up of the last shared files, on opening, has run. */
    private fun mediaDialog(): MediaSharedDialog = dialog<MediaSharedDialog>().also { runFor(200) }

    /** The export dialog for the gallery, from the only draft's download entry, through the media permission screen. */
    private fun MainActivity.draftToGallery(): MediaSharedDialog {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        draftMenu().findViewById<View>(R.id.ll_download).performClick()
        dialog<ShareSelectDialog>().findViewById<View>(R.id.tv_shared_location).performClick()
        startNext()
        return mediaDialog()
    }

    /** From the share choices on screen: More, then the picture; answers the file handed to the share sheet. */
    private fun pictureToShareSheet(): File {
        dialog<ShareSelectDialog>().findViewById<View>(R.id.tv_shared_more).performClick()
        mediaDialog().findViewById<View>(R.id.fl_img).performClick()
        var chooser: Intent? = null
        waitFor("the share sheet") { advance(16); shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(AppConfig.FILE_PROVIDER, uri.authority)
        assertTrue(uri.path!!.startsWith("/files/game_data/share_image/"))
        return File(EWPathUtil.getInsideShareImagePath(), uri.lastPathSegment!!)
    }

    /** Whether the picture has the watermark's dark bar along its bottom (between the logo and the store badges). */
    private fun File.watermarked(): Boolean {
        val picture = BitmapFactory.decodeFile(path)!!
        val bar = picture.getPixel(picture.width / 2, picture.height - 2)
        val above = picture.getPixel(picture.width / 2, picture.height * 85 / 100)
        return Color.red(bar) < Color.red(above) - 60
    }

    @Test
    fun aDraftGoesAsAPictureWithTheWatermarkToTheShareSheetOrTheGallery() {
        savedDraft()
        val main = launchMain()
        main.draftMenu().findViewById<View>(R.id.ll_share).performClick()
        val shared = pictureToShareSheet()
        assertTrue(shared.isFile)
        assertTrue(shared.watermarked())

        // to the gallery
        val toGallery = main.draftToGallery()
        toGallery.findViewById<View>(R.id.fl_img).performClick()
        val done = dialog<CompleteDialog>()
        assertEquals(app.getString(R.string.cc_saved), done.findViewById<TextView>(R.id.tv_content).text.toString())
        val saved = File(EWPathUtil.getExternalPath(Environment.DIRECTORY_PICTURES)).listFiles()!!.single()
        assertTrue(saved.name.endsWith(".png"))
        assertTrue(saved.watermarked())
    }

    @Test
    fun aDraftWhosePaperFileIsMissingStillGoesAsAPicture() {
        val draft = WorkInfoSQLHelper.getInstance().getWork(savedDraft())!!.apply { paper = true }
        WorkInfoSQLHelper.getInstance().insertOrUpWork(draft)
        assertFalse(File(EWPathUtil.getPlayPaperPath(draft.tid)).exists())
        launchMain().draftMenu().findViewById<View>(R.id.ll_share).performClick()
        assertTrue(pictureToShareSheet().isFile)
    }

    @Test
    fun aVideoTheDeviceCannotEncodeFailsAndLeavesNoFile() {
        savedDraft()
        val main = launchMain()
        val toGallery = main.draftToGallery()
        toGallery.findViewById<View>(R.id.fl_video).performClick()
        val progress = toGallery.findViewById<View>(R.id.fl_progress)
        waitFor("the failure") { advance(16); progress.visibility == View.GONE }
        assertTrue(toGallery.isShowing)
        assertEquals(0, File(EWPathUtil.getExternalPath(Environment.DIRECTORY_MOVIES)).listFiles().orEmpty().size)
    }

    @Test
    fun aSubscribersOwnWorksGoWithoutTheWatermarkAndOthersWorksWithIt() {
        val mine = ServerAccount("ann@localhost", "Ann").post()
        val others = ServerAccount("bob@localhost", "Bob").post()
        savedDraft()
        signIn()
        val main = launchMain()
        runFor(300)
        AdConfig.IS_SUBSCRIBE.value = true

        main.draftMenu().findViewById<View>(R.id.ll_share).performClick()
        assertFalse(pictureToShareSheet().watermarked())

        fun fromWorkPage(pid: String): File {
            @Suppress("UNCHECKED_CAST")
            val imageId = (server.backend.workDetails(pid).result as Map<String, Any>)["imageId"] as String
            VideoShow.openVideo(main, pid, imageId)
            val page = startNext() as VideoActivity
            // the strokes come with the first play, and the share button with them
            waitFor("the work") { advance(16); page.findViewById<View>(R.id.view_video).isShown }
            page.findViewById<View>(R.id.view_video).performClick()
            val share = page.findViewById<View>(R.id.iv_shared)
            waitFor("the work's strokes") { advance(16); share.visibility == View.VISIBLE }
            share.performClick()
            return pictureToShareSheet()
        }
        assertFalse(fromWorkPage(mine).watermarked())
        assertTrue(fromWorkPage(others).watermarked())
    }
}
