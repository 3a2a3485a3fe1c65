package com.lorbevan.eaditivosapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The app's start here (see README): the API stand-in with the shipped data, then MainActivity
 * in Robolectric, printing what the list shows. Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = serveAdditives()
        val main = launch()
        idleUntil { ShadowToast.getLatestToast() != null }
        rows(main).forEach(::println)
        println("Toast: " + ShadowToast.getTextOfLatestToast())
        server.stop(0)
    }
}
