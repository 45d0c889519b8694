/*
 * Holds the helpers for the Robolectric tests and the start command. seed writes stubs/sample.json
 * into the in-memory database, idle drains the main looper, and the view helpers walk the
 * launcher's pager and lists. Nearly every step ends in idle, because database answers and view
 * updates are only posted to the main thread and appear once it runs. allRows records rows by
 * adapter position while scrolling, so a row seen on several screens is kept once and in list
 * order.
 */
package com.ixnera.foxnews

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.Firebase.DataReader
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The sample data of stubs/sample.json, and the steps that the start command and the tests share */
object Sample {
    /** Writes the sample into the database replacement through its own calls, as another client would */
    fun seed() = FirebaseDatabase.getInstance().getReference().setValue(value(JSONObject(File("stubs/sample.json").readText())))

    /**
     * Turns org.json values into Kotlin maps and lists, recursively, so the database receives the
     * same shapes a client would pass; other values pass through unchanged.
     */
    private fun value(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { value(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
        else -> json
    }

    /** Runs what the main thread has queued, frames included, giving other threads a moment too */
    fun idle() = repeat(3) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun read(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        DataReader { _, data -> snapshot = data }.listenOnce(FirebaseDatabase.getInstance().getReference(path))
        idle()
        // Throws a NullPointerException if no snapshot arrived during idle.
        return snapshot!!
    }

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Swipes page by page to the page and gives its list */
    fun page(activity: MainActivity, page: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        while (pager.currentItem != page) {
            pager.currentItem += if (pager.currentItem < page) 1 else -1
            idle()
        }
        // Finds the page by the "android:switcher" tag that FragmentPagerAdapter gives its
        // fragments; the swiping above makes sure the page has been created.
        return activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$page")!!.requireView().findViewById(R.id.main_recycler)
    }

    /** The rows that take space on the screen */
    fun shown(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.height > 0 }

    /** A row as its title, author and category, or "Ad" once its ad has come */
    fun text(row: View) = row.findViewById<TextView>(R.id.title)?.let {
        "${it.text} - ${row.findViewById<TextView>(R.id.name).text}, ${row.findViewById<TextView>(R.id.category_title).text}"
    } ?: if (row.findViewById<View>(R.id.my_template).visibility == View.VISIBLE) "Ad" else "No ad"

    /** Every row of the list, scrolling down through it as a user does */
    fun allRows(list: RecyclerView): List<String> {
        val rows = sortedMapOf<Int, String>()
        // Makes at most 50 half-screen scrolls and stops earlier once the list can scroll no
        // further down.
        for (step in 0 until 50) {
            shown(list).forEach { rows[list.getChildAdapterPosition(it)] = text(it) }
            if (!list.canScrollVertically(1)) break
            list.scrollBy(0, list.height / 2)
            idle()
        }
        return rows.values.toList()
    }
}
