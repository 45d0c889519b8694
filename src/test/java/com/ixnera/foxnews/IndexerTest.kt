/*
 * Checks Indexer against the seeded sample by indexing three positions under the "Index" reference
 * and then running the main thread's queued work. Every call must report exactly once, including
 * the call for the missing entry. The two existing entries must land in IndexData in the order
 * asserted, and only the followed author's entry may reach FollowIndexData.
 */
package com.ixnera.foxnews

import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.DataHolder.FollowIndexData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Firebase.Indexer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IndexerTest {
    @Test
    fun entriesThatExistAreIndexedAndEveryFetchIsReported() {
        Sample.seed()
        // Both indexes are cleared so that the assertions count only what these three calls add.
        IndexData.index.clear()
        FollowIndexData.index.clear()
        var reports = 0
        val iRef = FirebaseDatabase.getInstance().getReference("Index")
        // 6 is by a followed user, 5 by one who is not, and there is no 99
        for (pos in listOf(6, 5, 99)) Indexer().index(RuntimeEnvironment.getApplication(), pos, iRef) { reports++ }
        // The database replacement delivers its answers only through posts to the main thread, so
        // nothing is counted before this runs.
        Sample.idle()
        assertEquals(3, reports)
        assertEquals(listOf("u2/1/Politics", "u3/2/Tech"), IndexData.index.map { "${it.uid}/${it.pos}/${it.category}" })
        assertEquals(listOf("u2"), FollowIndexData.index.map { it.uid })
    }
}
