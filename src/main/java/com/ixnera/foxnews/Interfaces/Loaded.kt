/*
 * A functional interface, so DataReader callers can pass a lambda taking the page number and the
 * snapshot.
 */
package com.ixnera.foxnews.Interfaces

import com.google.firebase.database.DataSnapshot

/** Handed what a DataReader read; pageNo counts that reader's loads from 0 */
fun interface Loaded {
    fun onLoaded(pageNo: Int, data: DataSnapshot)
}
