/*
 * Hosts one feed in a RecyclerView, with an interstitial ad of its own. The pager calls
 * setUserVisibleHint as pages come into view. start then either refreshes the adapter or fetches
 * entries through Indexer until the feed's list has one. Each fetch lowers the shared
 * AdapterData.pos by one.
 */
package com.ixnera.foxnews.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.FirebaseDatabase
import com.ixnera.foxnews.Adapter.FollowingAdapter
import com.ixnera.foxnews.Adapter.RecyclerAdapter
import com.ixnera.foxnews.DataHolder.AdapterData
import com.ixnera.foxnews.DataHolder.FollowIndexData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Database.AdminData
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Database.UserData
import com.ixnera.foxnews.Firebase.Indexer
import com.ixnera.foxnews.R

/** The main feed (RecyclerAdapter), or with FOLLOWING the following feed (FollowingAdapter) */
class FeedFragment : Fragment() {
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * requireArguments throws unless the fragment was made through create.
     */
    private val following get() = requireArguments().getBoolean("FOLLOWING")
    private val list get() = if (following) FollowIndexData.index else IndexData.index

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_extra, container, false)
        val activity = requireActivity()
        mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd.adUnitId = AdminData(activity).interstitialAd
        if (AdminData(activity).interstitialAdEnabled) mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            // Closing the ad resets the open count that UserData keeps and loads a fresh ad right
            // away.
            override fun onAdClosed() {
                UserData(activity).interval = 0
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        adapter = if (following) FollowingAdapter(activity, mInterstitialAd) else RecyclerAdapter(activity, mInterstitialAd)
        val recyclerView = view.findViewById<RecyclerView>(R.id.main_recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isVerticalScrollBarEnabled = ApplicationData(activity).scrollbar
        recyclerView.adapter = adapter
        if (userVisibleHint) start()
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before onCreateView, when there is no adapter yet. In that case
        // onCreateView makes the call itself once the page is visible.
        if (isVisibleToUser && view != null) start()
    }

    /** The first fetch, as the category pages make it; a feed that has entries shows those indexed meanwhile */
    private fun start() {
        // With a non-empty list, or with pos at 0 after an empty "Index", this only refreshes the
        // rows.
        if (list.isEmpty() && AdapterData.pos > 0) index() else adapter.notifyDataSetChanged()
    }

    private fun index() {
        Indexer().index(requireActivity(), AdapterData.pos, FirebaseDatabase.getInstance().getReference("Index")) {
            // Each fetch reads pos and then lowers it, whether or not an entry was found, so the
            // next fetch reads the next older key.
            AdapterData.pos--
            adapter.notifyItemInserted(0)
            // Repeats until the list has an entry or the keys run out. For example, the following
            // feed with pos 6, where keys 6 and 5 are by unfollowed authors, reads 6, then 5, then
            // 4.
            if (list.isEmpty() && AdapterData.pos > 0) index()
        }
    }

    companion object {
        fun create(following: Boolean) = FeedFragment().apply { arguments = Bundle().apply { putBoolean("FOLLOWING", following) } }
    }
}
