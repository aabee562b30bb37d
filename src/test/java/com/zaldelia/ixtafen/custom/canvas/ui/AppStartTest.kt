package com.zaldelia.ixtafen.custom.canvas.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the launcher runs its one-time data fixes and routes to the main screen, whose picture it saves
 * (the README's start command runs this test alone).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun launchFixesDataAndShowsMainScreen() {
        // an install from before ink version 2: a quarter of a 400000 tank, and a draft in every palette colour
        // still flagged single-colour
        SPConfig.GET_MAX_INK_COUNT.value = 400000L
        SPConfig.GET_INK_LENGTH.value = 100000L
        WorkInfoSQLHelper.getInstance().insertOrUpWork(WorkInfoBean().apply {
            workKey = "old"
            isSingleColor = true
            colors = ResConstant.paintColor
        })

        val main = launchMain()
        runFor(1000)

        assertEquals(2, SPConfig.GET_INK_VERSION.value)
        assertEquals(800000L, SPConfig.GET_MAX_INK_COUNT.value)
        assertEquals(200000L, SPConfig.GET_INK_LENGTH.value)
        assertFalse(WorkInfoSQLHelper.getInstance().getWork("old")!!.isSingleColor)
        assertFalse(SPConfig.IS_FIX_APP_4_DATA.value)

        assertEquals(4, main.findViewById<TabPaper>(R.id.tab_paper).adapter!!.count)
        val drawer = main.findViewById<DrawerLayout>(R.id.dl_main_root)
        assertNotNull(drawer.findViewById(R.id.ll_left_menu))
        drawer.openDrawer(Gravity.LEFT, false)
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT))
        drawer.closeDrawer(Gravity.LEFT, false)

        // the first tab shows the topics the server holds
        val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
        waitFor("the topics") { (topics.adapter?.itemCount ?: 0) > 0 }
        runFor(300)
        val root = main.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File(System.getProperty("screens.dir", "target/screens"), "main.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of the started app: ${file.absolutePath}")
    }
}
