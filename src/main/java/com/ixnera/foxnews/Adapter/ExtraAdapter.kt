/*
 * Shows one category's posts by wrapping a RecyclerAdapter. View creation, view types, the count
 * and binding all pass through to it, and then each post row whose IndexData entry belongs to
 * another category is collapsed. The count stays the same as the feed's, so hidden posts still
 * hold positions. Rows that the feed inserts while paging are announced on this adapter as well.
 */
package com.ixnera.foxnews.Adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.InterstitialAd
import com.ixnera.foxnews.DataHolder.IndexData

/**
 * A category's feed: RecyclerAdapter's rows, clicks, ads and paging over IndexData.index, with
 * the posts of other categories hidden so that they take no space.
 */
class ExtraAdapter(context: Context, private val category: String, interstitial: InterstitialAd) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
    private val feed = RecyclerAdapter(context, interstitial)

    init {
        // The feed announces the entries that its paging adds; they are this list's too.
        feed.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = feed.onCreateViewHolder(parent, viewType)

    override fun getItemViewType(position: Int) = feed.getItemViewType(position)

    override fun getItemCount() = feed.itemCount

    override fun onBindViewHolder(holder: RecyclerAdapter.ViewHolder, pos: Int) {
        feed.onBindViewHolder(holder, pos)
        // Post rows are of type 0; the native ad slots keep what the feed made of them.
        if (getItemViewType(pos) == 0) {
            // Row position pos is used directly as an index into IndexData.index, so row order
            // must follow that list.
            val shown = IndexData.index[pos].category == category
            // Visibility and height are both set on every bind because holders are recycled.
            // Without this, a holder collapsed for another category would stay collapsed when
            // reused for a matching post.
            holder.itemView.visibility = if (shown) View.VISIBLE else View.GONE
            holder.itemView.layoutParams.height = if (shown) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        }
    }
}
