/*
 * Wraps Firebase's single-value read so each listenOnce call delivers one snapshot to loaded. page
 * numbers the deliveries of one reader, so reusing a reader gives 0, 1, 2 and so on. A failed read
 * is only logged, and loaded is not called.
 */
package com.ixnera.foxnews.Firebase

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.ixnera.foxnews.Interfaces.Loaded

/** Reads a reference once and hands the snapshot to loaded, on the main thread */
class DataReader(private val loaded: Loaded) {
    private var page = 0

    fun listenOnce(reference: DatabaseReference) = reference.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) = loaded.onLoaded(page++, snapshot)

        override fun onCancelled(error: DatabaseError) {
            Log.println(Log.ASSERT, "DataReader", error.message)
        }
    })
}
