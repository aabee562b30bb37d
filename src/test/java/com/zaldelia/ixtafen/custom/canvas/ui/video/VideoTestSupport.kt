package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Launches the app and opens the newest work of the first topic row, as a user taps it; answers the work page. */
fun AppTest.openWorkFromTopics(): VideoActivity {
    val main = launchMain()
    val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
    waitFor("the topics") { (topics.adapter?.itemCount ?: 0) > 0 }
    passTime("the works of the first topic") {
        (topics.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0) > 0
    }
    topics.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
    return startNext() as VideoActivity
}

/** Lets the main looper's clock run (animations, delayed posts) while background work goes on, until [done] holds. */
fun AppTest.passTime(what: String, done: () -> Boolean) = waitFor(what) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    done()
}

/** The dialog shown last that is still showing. */
fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

/** Waits for a shown dialog holding a visible [id] and clicks it. */
fun AppTest.clickInDialog(id: Int) {
    passTime("a dialog with ${shownDialog()}") { shownDialog()?.findViewById<View>(id)?.isShown == true }
    shownDialog()!!.findViewById<View>(id).performClick()
}

/** The drawable resource an image view shows. */
val ImageView.imageRes: Int get() = shadowOf(drawable).createdFromResId
