/*
 * Checks that each policy deep link resolves, through the package manager, to an activity that
 * shows the matching title and loads the matching bundled HTML page. It also checks that both
 * pages exist among the assets and that the close button finishes the page.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.policy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The policy pages, opened by their deep link. */
class PolicyActivityTest : AppTest() {

    /**
     * Resolves the browsable VIEW intent the way the system would and starts whichever activity
     * claims it, so the test never names that class. The !! fails the test when no activity
     * handles the link.
     */
    private fun open(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(target) as Class<Activity>, intent)
    }

    /**
     * Pairs the title text with the URL the WebView last loaded, as Robolectric's shadow records
     * it, so that one assertEquals covers both.
     */
    private fun shown(page: Activity) = listOf(page.findViewById<AppCompatTextView>(R.id.web_title).text.toString(),
        shadowOf(page.findViewById<WebView>(R.id.cwb)).lastLoadedUrl)

    @Test
    fun deepLinkOpensThePrivacyPolicyOrTheTerms() {
        val privacy = open("sketch://policy/private")
        assertEquals(listOf(app.getString(R.string.cc_privacy), "file:///android_asset/policy_html/privacypolicy.html"), shown(privacy))
        assertEquals(listOf(app.getString(R.string.cc_terms), "file:///android_asset/policy_html/termsofservice.html"),
            shown(open("sketch://policy/eula")))
        assertTrue(app.assets.list("policy_html")!!.toList().containsAll(listOf("privacypolicy.html", "termsofservice.html")))
        privacy.findViewById<View>(R.id.aiv_web_close).performClick()
        assertTrue(privacy.isFinishing)
    }
}
