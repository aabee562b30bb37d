package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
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
fun AppTest.passTime(what: String, done: () -> Boolean) = waitFor(what, timeoutMs = 20_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    done()
}

/**
 * Runs [steps] (a request a waiting dialog stands for, and the waits for its end) with frames that come as the clock
 * passes ([passTime]), not each time the looper idles: by default Robolectric moves its clock on to every frame an
 * animation asks for, so the dialog's loading loop would play through before the server's answer is in. That loop is
 * endless on a device; Robolectric plays it through once only, and the dialog shows the result (then closes) only if
 * the answer came before the loop's one repeat (use [awaitServer] for the answer). The clock must still move for
 * the frames to come: a window waiting to be laid out holds the looper's other messages back until its frame.
 */
fun AppTest.behindAWaitingDialog(steps: () -> Unit) {
    ShadowChoreographer.setPaused(true)
    try {
        steps()
    } finally {
        ShadowChoreographer.setPaused(false)
        // a frame asked for meanwhile comes as the clock moves
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
    }
}

/**
 * Waits until the server holds what a request did and its answer is in, the clock moving a frame at a time and no
 * faster than the real one (see [behindAWaitingDialog]).
 */
fun AppTest.awaitServer(what: String, done: () -> Boolean) {
    val frame = ShadowChoreographer.getFrameDelay()
    waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(frame)
        done()
    }
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(frame)
        Thread.sleep(20)
    }
}

/** The dialog shown last that is still showing. */
fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

/** Waits for a shown dialog holding a visible [id], done with its entrance (a tap during it is dropped), and clicks it. */
fun AppTest.clickInDialog(id: Int) {
    fun View.animating(): Boolean = animation?.hasEnded() == false ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).animating() })
    passTime("a dialog with its button") {
        shownDialog()?.let { it.findViewById<View>(id)?.isShown == true && !it.window!!.decorView.animating() } == true
    }
    shownDialog()!!.findViewById<View>(id).performClick()
}

/** The drawable resource an image view shows. */
val ImageView.imageRes: Int get() = shadowOf(drawable).createdFromResId
