/*
 * Drives the real MainActivity under Robolectric against the data Sample.seed writes, checking
 * rows, taps, likes, ads and the four pages through the views and the database. Steps that start
 * reads or writes are followed by Sample.idle before anything is asserted. row starts the activity
 * on first use and keeps page 0's RecyclerView for later calls.
 */
package com.ixnera.foxnews

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Database.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feeds as the launcher shows them: rows, their taps, ads and paging */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private lateinit var activity: MainActivity
    private lateinit var feed: RecyclerView

    /**
     * Runs before every test, so each one starts from the same seeded data.
     */
    @Before
    fun seed() = Sample.seed()

    private fun row(position: Int = 0): View {
        // The activity starts on the first call only; tests that restart it assign activity and
        // feed themselves.
        if (!::activity.isInitialized) {
            activity = Sample.start()
            feed = Sample.page(activity, 0)
        }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so an
        // off-screen row must be scrolled in first or the !! fails.
        return feed.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        Sample.idle()
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Drawables loaded from one resource share a constant state. Comparing it tells which icon is
     * shown even though each drawable is a new object.
     */
    private fun thumb(row: View) = row.findViewById<ImageView>(R.id.thumb).drawable.constantState

    private fun icon(id: Int) = ContextCompat.getDrawable(activity, id)!!.constantState

    @Test
    fun startReadsTheSettingsAndShowsTheNewestPost() {
        activity = Sample.start()
        // 6 is the highest key in the seeded "Index". Page 2's title is category name 1, here
        // Politics.
        assertEquals(6, IndexData.primaryIndex)
        assertEquals("Politics", activity.findViewById<ViewPager>(R.id.pager).adapter!!.getPageTitle(2))
        assertEquals("Election night in pictures - Bob Brown, Politics", Sample.text(Sample.shown(Sample.page(activity, 0))[0]))
    }

    @Test
    fun rowShowsItsPost() {
        val image = row(0)
        assertEquals(listOf("Bob Brown", "14 Dec 2026", "Queues outside every polling station.", "1", "1", "2", "Politics"),
                listOf(R.id.name, R.id.date, R.id.desc, R.id.likes, R.id.comments, R.id.views, R.id.category_title).map { text(image, it) })
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.verified_logo).visibility)
        assertEquals(View.GONE, image.findViewById<View>(R.id.play).visibility)
        // Scrolling half a screen down lays out row 1, the video post, so its holder exists.
        feed.scrollBy(0, feed.height / 2)
        Sample.idle()
        val video = row(1)
        // INVISIBLE, not GONE, so an unverified author's mark still keeps its space.
        assertEquals(View.INVISIBLE, video.findViewById<View>(R.id.verified_logo).visibility)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.play).visibility)
    }

    @Test
    fun flatSettingPicksTheFlatRows() {
        assertTrue(row(0) is FrameLayout)
        // commit writes synchronously, so the restarted activity reads flat as true.
        activity.getSharedPreferences("ApplicationData", 0).edit().putBoolean("flat", true).commit()
        activity = Sample.start()
        feed = Sample.page(activity, 0)
        // Card rows have a FrameLayout root; flat rows do not.
        assertFalse(row(0) is FrameLayout)
    }

    @Test
    fun likeTogglesAndTheThumbChanges() {
        click(row(), R.id.like)
        // local is the test user's key under Likes and Views. A like also marks the post viewed,
        // and the count goes from 1 to 2.
        assertTrue(Sample.read("User Data/u2/Post/1/Likes/local").exists())
        assertEquals(true, Sample.read("User Data/u2/Post/1/Views/local").value)
        assertEquals(icon(R.drawable.ic_liked), thumb(row()))
        assertEquals("2", text(row(), R.id.likes))
        click(row(), R.id.like)
        // A second tap removes the like, and the icon switches back.
        assertFalse(Sample.read("User Data/u2/Post/1/Likes/local").exists())
        assertEquals(icon(R.drawable.ic_like), thumb(row()))
    }

    @Test
    fun rowBoundToAnotherPostShowsOnlyThatPost() {
        row()
        // Scrolling through every row moves the first holder on to other posts, so the title
        // change on post 1 must not reach the rows now shown.
        Sample.allRows(feed)
        FirebaseDatabase.getInstance().getReference("User Data/u2/Post/1/Title").setValue("Polls close")
        Sample.idle()
        assertEquals(listOf("Winter market opens - Carla Cruz, General"), Sample.shown(feed).map { Sample.text(it) })
        feed.scrollToPosition(0)
        Sample.idle()
        assertEquals("Polls close", text(row(), R.id.title))
    }

    @Test
    fun rowTapsOpenTheirScreens() {
        click(row(), R.id.comment)
        val comments = shadowOf(activity).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, comments.component!!.className)
        // The comment link is "Comment/" followed by the author and post key joined by a hyphen,
        // here u2 and 1.
        assertEquals(listOf("Comment/u2-1", "u2", "1"), listOf("LINK", "UID", "POS").map { comments.getStringExtra(it) })
        assertEquals(true, Sample.read("User Data/u2/Post/1/Views/local").value)

        click(row(), R.id.open_profile)
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(listOf("u2", "Bob Brown"), listOf("UID", "NAME").map { profile.getStringExtra(it) })

        row().performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals(listOf("Election night in pictures", "Image", "Politics", "True"), listOf("TITLE", "CONTENT", "CATEGORY", "VERIFIED").map { details.getStringExtra(it) })
        // Opening details also starts the slide_in animation.
        assertEquals(R.anim.slide_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun nativeSlotIsHiddenWhenNativeAdsAreOff() {
        // With native ads on, an ad fills row 4 after four posts. Each Sample.start reads "Admin"
        // again, so turning them off shows the five posts with no slot.
        assertEquals("Ad", Sample.allRows(Sample.page(Sample.start(), 0))[4])
        FirebaseDatabase.getInstance().getReference("Admin/Native Enabled").setValue(false)
        assertEquals(listOf("Election night in pictures", "How the new chips are made", "Council votes on the new budget", "A first look at the new phones", "Winter market opens"),
                Sample.allRows(Sample.page(Sample.start(), 0)).map { it.substringBefore(" - ") })
    }

    @Test
    fun interstitialShowsAtTheIntervalAndItsCloseResetsTheCount() {
        // Two details opens raise the count to 2. The third reaches the seeded interval and shows
        // the interstitial, and closing it puts the count back to 0.
        repeat(2) { row().performClick() }
        assertEquals(2, UserData(activity).interval)
        row().performClick()
        Sample.idle()
        assertEquals(0, UserData(activity).interval)
    }

    @Test
    fun followingFeedShowsThePostsOfFollowedUsers() {
        // Three of the five posts, newest first, are by followed authors.
        assertEquals(listOf("Election night in pictures - Bob Brown, Politics", "Council votes on the new budget - Alice Adams, Politics",
                "A first look at the new phones - Alice Adams, Tech"), Sample.allRows(Sample.page(Sample.start(), 1)))
    }

    @Test
    fun categoryFeedsShowOnlyTheirCategory() {
        activity = Sample.start()
        // Page 2 keeps only Politics and page 3 only Tech, and each ends with an ad row.
        assertEquals(listOf("Election night in pictures - Bob Brown, Politics", "Council votes on the new budget - Alice Adams, Politics", "Ad"),
                Sample.allRows(Sample.page(activity, 2)))
        assertEquals(listOf("How the new chips are made - Carla Cruz, Tech", "A first look at the new phones - Alice Adams, Tech", "Ad"),
                Sample.allRows(Sample.page(activity, 3)))
    }
}
