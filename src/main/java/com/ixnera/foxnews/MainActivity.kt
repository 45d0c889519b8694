/*
 * Starts the app with two chained one-time reads: "Admin" is stored through AdminData first, then
 * "Index" supplies the newest key. Only after both does it reset the shared paging state and index
 * lists and give the pager its adapter. Until then the pager stays empty.
 */
package com.ixnera.foxnews

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.DataHolder.AdapterData
import com.ixnera.foxnews.DataHolder.FollowIndexData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Database.AdminData
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Firebase.DataReader
import com.ixnera.foxnews.Fragment.Category.ExtraFragmentNine
import com.ixnera.foxnews.Fragment.Category.ExtraFragmentTwo
import com.ixnera.foxnews.Fragment.FeedFragment

/**
 * The launcher: reads the admin settings and the top of "Index", then shows the main feed, the
 * following feed and the two category feeds as pages.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.search).setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }

        val database = FirebaseDatabase.getInstance()
        DataReader { _, admin ->
            AdminData(this).load(admin)
            DataReader { _, index ->
                // The entries are keyed 1 to the top; paging fetches them from the top down.
                IndexData.primaryIndex = index.children.lastOrNull()?.key?.toInt() ?: 0
                AdapterData.pos = IndexData.primaryIndex
                // Both lists are static, so they are cleared here in case an earlier launch in the
                // same process filled them.
                IndexData.index.clear()
                FollowIndexData.index.clear()
                findViewById<ViewPager>(R.id.pager).adapter = Pages()
            }.listenOnce(database.getReference("Index"))
        }.listenOnce(database.getReference("Admin"))
    }

    private inner class Pages : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        /**
         * Read when the pager adapter is built, which is after load has run.
         */
        private val category = AdminData(this@MainActivity).category

        override fun getCount() = 4

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> FeedFragment.create(false)
            1 -> FeedFragment.create(true)
            2 -> ExtraFragmentTwo()
            else -> ExtraFragmentNine()
        }

        /**
         * The last two titles use category names 1 and 8, so a loaded list needs at least nine
         * names or the last title throws.
         */
        override fun getPageTitle(position: Int) = listOf("Feed", "Following", category[1], category[8])[position]
    }
}
