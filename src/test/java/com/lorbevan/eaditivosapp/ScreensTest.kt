/*
 * Tests the detail, share and thanks screens and the auto-update switch under Robolectric. Apps
 * are registered in the shadow package manager so implicit intents have somewhere to resolve.
 * Which apps exist decides what sharing and rating open, so registration comes before each action.
 * Started intents are read from nextStartedActivity rather than launched. Preferences persist
 * across activities within a test, which the switch test relies on.
 */
package com.lorbevan.eaditivosapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.lorbevan.eaditivosapp.activities.AdditiveDetailActivity
import com.lorbevan.eaditivosapp.activities.ThanksActivity
import com.lorbevan.eaditivosapp.commons.Additive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A sospechoso, animal-origin additive whose description contains HTML tags.
     */
    private val additive = Additive("E120", "E120 Cochinilla", "Cochinilla", arrayOf("Cochinilla"),
        "<p>Colorante <b>rojo</b></p>", "/aditivos/e120.html", "Colorante", "Sospechoso", "sospechoso",
        "animal", "animal", "Colorantes")

    /**
     * The detail screen reads the additive from the "additive" extra.
     */
    private fun detail() = Robolectric.buildActivity(AdditiveDetailActivity::class.java,
        Intent(app, AdditiveDetailActivity::class.java).putExtra("additive", additive)).setup().get()

    /** Installs a fake app whose one activity, [name].Main, takes [filter]. */
    private fun installApp(name: String, filter: IntentFilter) = ComponentName(name, "$name.Main").also {
        // Both the component and its filter must be registered for the package manager to resolve
        // intents to it.
        shadowOf(app.packageManager).addActivityIfNotPresent(it)
        shadowOf(app.packageManager).addIntentFilterForActivity(it, filter)
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsTheAdditiveAndUpFinishes() {
        val activity = detail()
        assertEquals("E120 Cochinilla", activity.title)
        assertEquals("E120", text(activity, R.id.additive_detail_id))
        assertEquals("Cochinilla", text(activity, R.id.additive_detail_name))
        // The level and source icons for sospechoso and animal, joined by a space.
        assertEquals("! ♞", text(activity, R.id.additive_detail_levelsource))
        assertEquals("Colorante Sospechoso de origen animal", text(activity, R.id.additive_detail_explanation))
        // The HTML is rendered without its tags; trim drops any surrounding whitespace so only the
        // text is compared.
        assertEquals("Colorante rojo", text(activity, R.id.additive_detail_description).trim())
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsIdNameAndPage() {
        // Registers an app that accepts plain-text sends, so sharing has a target.
        val target = installApp("mail.app", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        val activity = detail()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The share action opens a submenu of apps; choosing its first item sends to the
        // registered app.
        menu.performIdentifierAction(R.id.share_menu, 0)
        val choices = menu.findItem(R.id.share_menu).subMenu!!
        choices.performIdentifierAction(choices.getItem(0).itemId, 0)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(target, sent.component)
        assertEquals("E120 Cochinilla", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the site's base address followed by the additive's page path.
        assertEquals("https://web-host.example/aditivos/e120.html", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun thanksOpensFromBothMenusAndItsButtonsOpenPages() {
        // The server is there so MainActivity's load has an API to reach.
        val server = serveAdditives()
        // Both MainActivity and the detail screen offer the thanks menu.
        for (activity in listOf(launch(), detail())) {
            shadowOf(activity).clickMenuItem(R.id.thanks_menu)
            assertEquals(ThanksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        server.stop(0)
        val thanks = Robolectric.buildActivity(ThanksActivity::class.java).setup().get()
        assertEquals("Agradecimientos", thanks.title)
        fun opened(button: Int): String {
            thanks.findViewById<android.view.View>(button).performClick()
            // Each button is judged by the data address of the intent it started.
            return shadowOf(thanks).nextStartedActivity.dataString!!
        }
        // Feedback opens a mailto link; the two legal buttons open the privacy and liability
        // pages.
        assertEquals("mailto:feedback@mail.example", opened(R.id.feedback_button))
        assertEquals("https://web-host.example/politica-privacidad.html", opened(R.id.legal_terms_button))
        assertEquals("https://web-host.example/limitacion-responsabilidad.html", opened(R.id.legal_liability_button))
        // With no app for a link, the buttons open nothing and the screen stays.
        shadowOf(app).checkActivities(true)
        // checkActivities(true) makes an unresolvable start fail; a null next activity shows each
        // click started nothing and did not crash.
        for (button in listOf(R.id.feedback_button, R.id.legal_terms_button, R.id.thanks_rate_button)) {
            thanks.findViewById<android.view.View>(button).performClick()
            assertNull(shadowOf(thanks).nextStartedActivity)
        }
        // With no app for market: links, rating falls back to the store's web page.
        val store = "https://play.google.com/store/apps/details?id=com.lorbevan.eaditivosapp"
        // The DEFAULT category is needed because intents passed to startActivity only resolve to
        // filters that declare it.
        fun installAppFor(scheme: String) = installApp(scheme, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        // With only an https handler registered, rating opens the store's web page.
        installAppFor("https")
        assertEquals(store, opened(R.id.thanks_rate_button))
        // Once a market handler is registered too, the market link wins, which shows it is tried
        // before the web page.
        installAppFor("market")
        assertEquals("market://details?id=com.lorbevan.eaditivosapp", opened(R.id.thanks_rate_button))
        shadowOf(thanks).clickMenuItem(android.R.id.home)
        assertTrue(thanks.isFinishing)
    }

    @Test
    fun autoUpdateSwitchShowsAndSavesTheSetting() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // Each call builds a new activity, so the switch state comes from the saved preference
        // rather than from a kept view.
        fun switch() = Robolectric.buildActivity(ThanksActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.setting_autoupdate)
        // With nothing saved, auto-update starts on.
        assertTrue(switch().isChecked)
        switch().performClick()
        // The click saves the new value at once.
        assertFalse(preferences.getBoolean("autoupdate", true))
        assertFalse(switch().isChecked)
    }
}
