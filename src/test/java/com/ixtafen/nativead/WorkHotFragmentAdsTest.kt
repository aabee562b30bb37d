package com.ixtafen.nativead

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.home.work.WorkHotFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The house ads the popular works list places among its cards (in this package, to list ads as their server would). */
class WorkHotFragmentAdsTest : AppTest() {

    @After
    fun unlist() {
        NativeAd.LISTED.clear()
    }

    @Test
    fun everyEighthCardIsAnAdThatOpensItsStorePageAndMakesWayForTheNext() {
        NativeAd.LISTED += NativeAd(1, "image", "m1", "g1", "a1", "com.example.one", "", "One")
        NativeAd.LISTED += NativeAd(5, "image", "m5", "g1", "a5", "com.example.five", "", "Five")
        val ann = ServerAccount("ann@localhost", "Ann")
        val pids = (1..9).map { ann.post() }

        val main = launchMain()
        main.findViewById<View>(R.id.iv_main_sec).performClick()
        val works = fragmentOf(main, WorkHotFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rv_hot)
        // two titles and the users' row, seven works, the ad of most weight, the two works left
        waitFor("the popular works") { works.adapter?.itemCount == 13 }
        fun name(position: Int) = works.itemAt(position).findViewById<TextView>(R.id.tv_name).text.toString()
        assertEquals("Five", name(10))
        works.itemAt(11).performClick()
        assertEquals(pids[1], shadowOf(app).nextStartedActivity.getStringExtra("pid"))

        works.itemAt(10).performClick()
        assertEquals("market://details?id=com.example.five", shadowOf(app).nextStartedActivity.dataString)
        waitFor("the next ad") { name(10) == "One" }
    }
}
