// Stand-in for Firebase Realtime Database, which is not served here: one in-memory JSON tree per
// process. Writes apply at once; value and single-value listeners get immutable snapshots on the
// main thread, as the real client delivers them. Only the members that the app calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val main = Handler(Looper.getMainLooper())

    fun getReference() = DatabaseReference(this, emptyList())

    fun getReference(path: String) = getReference().child(path)

    @Synchronized
    internal fun read(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    /** Replaces the value at path (null removes it) and tells each value listener whose value changed */
    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val before = listeners.map { read(it.first) }
        root = put(root, path, normalize(value))
        listeners.forEachIndexed { i, (at, listener) -> if (read(at) != before[i]) deliver(at, listener) }
    }

    @Synchronized
    internal fun listen(path: List<String>, listener: ValueEventListener, once: Boolean) {
        if (!once) listeners.add(path to listener)
        deliver(path, listener, once)
    }

    @Synchronized
    internal fun unlisten(listener: ValueEventListener) = listeners.removeAll { it.second === listener }

    @Synchronized
    private fun listening(listener: ValueEventListener) = listeners.any { it.second === listener }

    /** A removed value listener gets nothing more, not even what was on its way */
    private fun deliver(path: List<String>, listener: ValueEventListener, once: Boolean = false) {
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        main.post { if (once || listening(listener)) listener.onDataChange(snapshot) }
    }

    /** A copy of node with value at path; the maps on the way are new, so snapshots never change */
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = TreeMap<String, Any?>(KEY_ORDER)
        (node as? Map<*, *>)?.forEach { (key, child) -> map[key as String] = child }
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** Stores as the server does: maps as nodes, lists as nodes keyed 0, 1, ..., whole numbers as Long */
    private fun normalize(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.fold(null as Any?) { node, (key, child) -> put(node, listOf(key.toString()), normalize(child)) }
        is List<*> -> normalize(value.withIndex().associate { it.index.toString() to it.value })
        is Int, is Short, is Byte -> (value as Number).toLong()
        else -> value
    }

    companion object {
        private val instance = FirebaseDatabase()
        // Keys that are whole numbers come first, by value, then the others as text
        private val KEY_ORDER = compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it })

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(path: String) = DatabaseReference(database, this.path + path.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?) = database.write(path, value)

    fun removeValue() = database.write(path, null)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.listen(path, it, false) }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, true)

    /**
     * Drops the listener from every path it is registered on; the real removeEventListener removes
     * it only from this reference's location.
     */
    fun removeEventListener(listener: ValueEventListener) {
        database.unlisten(listener)
    }

    override fun equals(other: Any?) = other is DatabaseReference && other.path == path

    override fun hashCode() = path.hashCode()
}

/**
 * value keeps list-like nodes as maps keyed "0", "1" and so on, whereas the real getValue returns
 * a List for such nodes.
 */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children: List<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (key, child) -> DataSnapshot(key as String, child) } ?: emptyList()

    val childrenCount: Long
        get() = (value as? Map<*, *>)?.size?.toLong() ?: 0

    fun child(path: String) = path.split('/').fold(this) { snapshot, key -> DataSnapshot(key, (snapshot.value as? Map<*, *>)?.get(key)) }

    fun exists() = value != null
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    /**
     * This stub never calls onCancelled; the real client calls it when a read is refused, for
     * example by security rules.
     */
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String)
