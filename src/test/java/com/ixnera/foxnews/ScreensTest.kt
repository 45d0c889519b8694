/*
 * Drives the app's other screens on the seeded sample. Each test starts the launcher or a screen
 * with Robolectric, acts on its views, and checks the intent that is started or the data that is
 * written. fromRow taps a row of the first page and returns the resulting intent, which open then
 * builds into the next screen. The @Before seeding replaces the whole database tree, so writes
 * made by one test do not reach the next.
 */
package com.ixnera.foxnews

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.jsibbold.zoomage.ZoomageView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

/** The screens that the rows open, the search and the follow lists */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun seed() = Sample.seed()

    /**
     * Runs the activity through its setup lifecycle and lets the posted work finish before
     * returning it.
     */
    private fun <T : AppCompatActivity> open(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get().also { Sample.idle() }

    /** The screen that a tap on the newest post's row, or on one of its views, starts */
    private fun fromRow(id: Int? = null): Intent {
        val activity = Sample.start()
        val row = Sample.page(activity, 0).findViewHolderForAdapterPosition(0)!!.itemView
        (if (id == null) row else row.findViewById<View>(id)).performClick()
        // Robolectric's shadow returns the intent that was recorded, or null if the tap started
        // nothing.
        return shadowOf(activity).nextStartedActivity
    }

    private fun names(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun detailsShowsThePostAndItsPictureOpensTheImageViewer() {
        val details = open(DetailsActivity::class.java, fromRow())
        assertEquals("Election night in pictures", details.findViewById<TextView>(R.id.title).text)
        assertEquals("Politics", details.findViewById<TextView>(R.id.category_title).text)
        details.findViewById<ImageView>(R.id.image).performClick()
        val image = shadowOf(details).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals("http://localhost:8000/pictures/election.png", image.getStringExtra("IMAGE"))
    }

    @Test
    fun imageViewerShowsThePicture() {
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Answers every path with the bytes of a drawable from the source tree, so any URL on this
        // server yields a real PNG.
        server.createContext("/") { exchange ->
            val png = File("src/main/res/drawable/ic_liked.png").readBytes()
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val viewer = open(ImageActivity::class.java, Intent().putExtra("IMAGE", "http://localhost:${server.address.port}/picture.png"))
            val photo = viewer.findViewById<ZoomageView>(R.id.photo_view)
            // Waits up to 100 idle rounds for the picture; each round also sleeps so the loading
            // thread can run.
            for (wait in 0 until 100) if (photo.drawable == null) Sample.idle()
            assertNotNull(photo.drawable)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun commentIsAddedAndCountedAndAnEmptyOneIsNot() {
        val screen = open(CommentActivity::class.java, fromRow(R.id.comment))
        val list = screen.findViewById<ListView>(R.id.comment_list)
        assertEquals(listOf("Long queues here too."), (0 until list.count).map { list.getItemAtPosition(it) })
        // The blank text is sent second, and the asserts below expect it to be neither listed nor
        // counted.
        for (text in listOf("Same in my town.", "   ")) {
            screen.findViewById<EditText>(R.id.comment_edit).setText(text)
            screen.findViewById<View>(R.id.comment_send).performClick()
            Sample.idle()
        }
        assertEquals(listOf("Long queues here too.", "Same in my town."), (0 until list.count).map { list.getItemAtPosition(it) })
        // The post's comment count is read back from the database as a Long, the type the database
        // stores whole numbers as.
        assertEquals(2L, Sample.read("User Data/u2/Post/1/Comments").value)
    }

    @Test
    fun searchNarrowsByNamePrefixAndWidensAgain() {
        // Adds a fifth user so that the prefix "s" matches two names.
        FirebaseDatabase.getInstance().getReference("User Index/u4").setValue("Sara Diaz")
        val search = open(SearchActivity::class.java, Intent())
        val query = search.findViewById<SearchView>(R.id.search_edit)
        val list = search.findViewById<RecyclerView>(R.id.search_recycler)
        val everyone = listOf("Sam Lee", "Alice Adams", "Bob Brown", "Carla Cruz", "Sara Diaz")
        // Each pair is a query and the names expected in order. "AL" checks that case is ignored,
        // and the later steps remove letters to check that names come back as the query widens.
        for ((text, found) in listOf("" to everyone, "b" to listOf("Bob Brown"), "AL" to listOf("Alice Adams"), "Alx" to listOf(),
                "s" to listOf("Sam Lee", "Sara Diaz"), "sar" to listOf("Sara Diaz"), "s" to listOf("Sam Lee", "Sara Diaz"), "" to everyone)) {
            query.setQuery(text, false)
            Sample.idle()
            // The query text serves as the assert message, so a failure names its step.
            assertEquals(text, found, names(list))
        }
        list.getChildAt(2).performClick()
        val profile = shadowOf(search).nextStartedActivity
        assertEquals(listOf("u2", "Bob Brown"), listOf("UID", "NAME").map { profile.getStringExtra(it) })
    }

    @Test
    fun profileListsFollowersAndFollowingWhoOpenTheirProfiles() {
        val profile = open(ProfileActivity::class.java, fromRow(R.id.open_profile))
        assertEquals("Bob Brown", profile.findViewById<TextView>(R.id.profile_name).text)
        // Bob Brown's followers and following, each opened on its own follow screen and then
        // tapped through.
        for ((button, people) in listOf(R.id.followers to listOf("Sam Lee"), R.id.following to listOf("Alice Adams"))) {
            profile.findViewById<View>(button).performClick()
            val follow = open(FollowActivity::class.java, shadowOf(profile).nextStartedActivity)
            val list = follow.findViewById<RecyclerView>(R.id.follow_recycler)
            // The list is read on a thread of its own
            for (wait in 0 until 100) if (names(list) != people) Sample.idle()
            assertEquals(people, names(list))
            list.getChildAt(0).performClick()
            assertEquals(people[0], shadowOf(follow).nextStartedActivity.getStringExtra("NAME"))
        }
    }
}
