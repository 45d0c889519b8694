/*
 * Prints every page of the launcher as text. Each page is swiped to in turn and scrolled to its
 * end, and its rows are printed in adapter order under the title that the pager's adapter gives
 * it. Nothing is asserted, so the test fails only on a crash or a missing view.
 */
package com.ixnera.foxnews

import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command of the README: the launcher on the sample data, printing what each page shows */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        Sample.seed()
        val activity = Sample.start()
        val pages = activity.findViewById<ViewPager>(R.id.pager).adapter!!
        for (page in 0 until pages.count) {
            val rows = Sample.allRows(Sample.page(activity, page))
            println("== ${pages.getPageTitle(page)} ==")
            rows.forEach { println("  $it") }
        }
    }
}
