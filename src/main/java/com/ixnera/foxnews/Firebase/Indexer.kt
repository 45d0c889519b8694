/*
 * Makes two chained reads: the "Index" entry at pos, then whether the signed-in user's "Following"
 * contains that entry's author. A found entry always joins IndexData.index, and joins
 * FollowIndexData.index only when its author is followed.
 */
package com.ixnera.foxnews.Firebase

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.DataHolder.FollowIndexData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Database.UserData
import com.ixnera.foxnews.Interfaces.OnScroll
import com.ixnera.foxnews.Model.IndexModel

/** Fetches the entry pos of "Index" into the feeds' index lists, then tells onScroll, found or not */
class Indexer {
    fun index(context: Context, pos: Int, iRef: DatabaseReference, onScroll: OnScroll) = DataReader { _, entry ->
        if (!entry.exists()) {
            onScroll.scrolled()
            return@DataReader
        }
        val model = IndexModel(entry.child("Uid").value.toString(), entry.child("Pos").value.toString(), entry.child("Category").value.toString())
        val following = FirebaseDatabase.getInstance().getReference("User Data").child(UserData(context).uid).child("Following")
        DataReader { _, followed ->
            IndexData.index.add(model)
            if (followed.exists()) FollowIndexData.index.add(model)
            // scrolled runs only after both lists are updated, so the callback sees the new entry.
            onScroll.scrolled()
        }.listenOnce(following.child(model.uid))
    }.listenOnce(iRef.child(pos.toString()))
}
