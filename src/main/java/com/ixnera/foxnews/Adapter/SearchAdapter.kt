/*
 * Turns SearchModel entries into single-TextView rows. ViewHolder.show sets the text and the tap
 * that starts ProfileActivity, and FollowAdapter builds its rows through the same ViewHolder.
 */
package com.ixnera.foxnews.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnera.foxnews.Model.SearchModel
import com.ixnera.foxnews.ProfileActivity
import com.ixnera.foxnews.R

/** A row per user, by name; a tap opens the user's profile */
class SearchAdapter(private val context: Context, private val list: ArrayList<SearchModel>) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    class ViewHolder(private val name: TextView) : RecyclerView.ViewHolder(name) {
        fun show(uid: String, name: String?) {
            // A null name leaves the row blank, and the same value goes into the NAME extra.
            this.name.text = name
            this.name.setOnClickListener {
                it.context.startActivity(Intent(it.context, ProfileActivity::class.java).putExtra("UID", uid).putExtra("NAME", name))
            }
        }

        companion object {
            /**
             * The cast requires user_row's root to be a TextView; any other root fails here with a
             * ClassCastException.
             */
            fun create(context: Context, parent: ViewGroup) = ViewHolder(LayoutInflater.from(context).inflate(R.layout.user_row, parent, false) as TextView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder.create(context, parent)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.show(list[position].uid, list[position].name)
}
