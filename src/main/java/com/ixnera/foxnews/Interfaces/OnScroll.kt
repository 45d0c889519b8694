/*
 * A functional interface, so Indexer callers can pass a plain lambda with no arguments.
 */
package com.ixnera.foxnews.Interfaces

/** Told when the Indexer has fetched an index entry, found or not */
fun interface OnScroll {
    fun scrolled()
}
