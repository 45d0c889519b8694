/*
 * Lists users by uid, reusing SearchAdapter's rows. Each name is filled in by a separate one-time
 * read of "User Index"/uid when the row is bound.
 */
package com.ixnera.foxnews.Adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.Firebase.DataReader

/** A row per uid, showing that user's name from "User Index"; a tap opens the user's profile */
class FollowAdapter(private val context: Context, private val uids: ArrayList<String>) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    private val users = FirebaseDatabase.getInstance().getReference("User Index")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchAdapter.ViewHolder.create(context, parent)

    override fun getItemCount() = uids.size

    override fun onBindViewHolder(holder: SearchAdapter.ViewHolder, position: Int) {
        val uid = uids[position]
        // Showing the uid with no name first blanks whatever a recycled holder last showed, and
        // makes the row tappable before the name arrives.
        holder.show(uid, null)
        // The holder may have been bound to another row by the time the name comes.
        DataReader { _, name -> if (holder.bindingAdapterPosition == position) holder.show(uid, name.value?.toString()) }.listenOnce(users.child(uid))
    }
}
