package com.lorbevan.eaditivosapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.lorbevan.eaditivosapp.commons.AdditiveAdapter
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.startApiStandIn
import java.io.File
import java.time.Duration

/** Starts the API stand-in on a free port with [data] and points the app's api_url setting at it. */
fun serveAdditives(data: File = File("stubs/additives.json"), path: String = ""): HttpServer {
    val server = startApiStandIn(0, data)
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("api_url", "http://127.0.0.1:${server.address.port}/$path").commit()
    return server
}

/** Starts MainActivity as the launcher does. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java,
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

/** Runs the main thread until [done] holds, for [millis] at most. */
fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
}

/** The rows that the list shows: "title | subtitle | level and source icons". */
fun rows(activity: Activity): List<String> {
    val list = activity.findViewById<RecyclerView>(R.id.additive_list_view)
    return (0 until list.childCount).map {
        val row = list.getChildViewHolder(list.getChildAt(it)) as AdditiveAdapter.AdditiveViewHolder
        "${row.titleView.text} | ${row.subtitleView.text} | ${row.levelIcon.text} ${row.sourceIcon.text}"
    }
}
