/*
 * Tests how MainActivity loads the additive list from a local API server, caches it, filters it by
 * search and opens a tapped row. The firstStart helper serves the shipped data, launches, and
 * waits for the first toast, which marks the end of a load whether it succeeded or failed. It then
 * stops the server, so later launches in the same test see only the cache unless a new server is
 * started. Toasts pile up within a test, so toast counts include earlier launches.
 */
package com.lorbevan.eaditivosapp

import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import com.lorbevan.eaditivosapp.activities.AdditiveDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val app = RuntimeEnvironment.getApplication()
    private val updated = "Lista de aditivos actualizada"
    private val connectionError = "Error de conexión"
    /**
     * The expected list order, with E150a between E120 and E330, follows the numeric id sort.
     */
    private val ids = listOf("E100", "E102", "E120", "E150a", "E330", "E621")

    /**
     * Each row's title starts with the id, so the text before the first space is the id.
     */
    private fun shownIds(activity: MainActivity) = rows(activity).map { it.substringBefore(' ') }

    /** Starts the app against the stand-in until its first toast. */
    private fun firstStart(): MainActivity {
        val server = serveAdditives()
        val main = launch()
        idleUntil { ShadowToast.getLatestToast() != null }
        // Stopping the server here leaves api_url pointing at a closed port.
        server.stop(0)
        return main
    }

    @Test
    fun firstStartListsTheSortedAdditivesAndCachesThem() {
        val main = firstStart()
        assertEquals(updated, ShadowToast.getTextOfLatestToast())
        assertEquals(ids, shownIds(main))
        // The row text is title, subtitle and the level and source icons, as rows() joins them.
        assertEquals("E102 Tartracina | Colorante Peligroso de origen químico | ✖ ⚗", rows(main)[1])
        val cached = File(app.cacheDir, "all.json").readText()
        // The ids in the cache file come out in the same sorted order as the list.
        assertEquals(ids, Regex("\"id\":\"(\\w+)\"").findAll(cached).map { it.groupValues[1] }.toList())
    }

    @Test
    fun secondStartShowsTheCacheAndKeepsItWhenTheApiFails() {
        firstStart()
        // With the base ending in missing/, the app requests /missing/additives, which the server
        // answers with 404.
        val server = serveAdditives(path = "missing/")
        val main = launch()
        // The first toast came from firstStart; the second comes from this launch's failed update.
        idleUntil { ShadowToast.shownToastCount() == 2 }
        server.stop(0)
        assertEquals(connectionError, ShadowToast.getTextOfLatestToast())
        assertEquals(ids, shownIds(main))
    }

    @Test
    fun autoUpdateOffTakesTheCacheAndDoesNotAskTheApi() {
        firstStart()
        // Clearing the toasts means a count of zero covers only this launch.
        ShadowToast.reset()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoupdate", false).commit()
        val main = launch()
        // Since the condition never holds, this idles for the full second, giving any request time
        // to raise a toast.
        idleUntil(1000) { false }
        assertEquals(ids, shownIds(main))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun unreachableApiReportsAnErrorAndAnEmptyAnswerShowsTheEmptyView() {
        // Starting and stopping at once leaves a port where nothing answers.
        serveAdditives().stop(0)
        launch()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(connectionError, ShadowToast.getTextOfLatestToast())
        val empty = File.createTempFile("empty", ".json").apply { writeText("[]") }
        val server = serveAdditives(empty)
        val main = launch()
        // The second toast marks the end of the load that got the empty list.
        idleUntil { ShadowToast.shownToastCount() == 2 }
        server.stop(0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.additive_list_empty).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.additive_list_view).visibility)
    }

    @Test
    fun searchFiltersTheRowsAsTyped() {
        val main = firstStart()
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search_menu).actionView as SearchView
        fun type(text: String, expected: List<String>) {
            search.setQuery(text, false)
            // The filter may apply after setQuery returns, so this waits for the rows; the
            // following assert reports a mismatch if the wait times out.
            idleUntil { shownIds(main) == expected }
            assertEquals(expected, shownIds(main))
        }
        // The expected rows show that matching ignores case and accepts part of a word, such as
        // "sospe".
        type("COLORANTE", listOf("E100", "E102", "E120", "E150a"))
        type("sospe", listOf("E120", "E621"))
        type("cítrico", listOf("E330"))
        type("e150", listOf("E150a"))
        // An empty query brings back the full list.
        type("", ids)
    }

    @Test
    fun tappingARowOpensThatAdditive() {
        val main = firstStart()
        val list = main.findViewById<android.support.v7.widget.RecyclerView>(R.id.additive_list_view)
        // The third row is E120 in the sorted list.
        list.getChildAt(2).performClick()
        val opened = shadowOf(main).nextStartedActivity
        // The detail screen is built from the intent MainActivity tried to start.
        val detail = Robolectric.buildActivity(AdditiveDetailActivity::class.java, opened).setup().get()
        assertEquals("E120", detail.findViewById<android.widget.TextView>(R.id.additive_detail_id).text)
    }
}
