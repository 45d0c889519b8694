/*
 * Shows a vertical list for the second category entry from AdminData, using ExtraAdapter and an
 * interstitial ad that is passed to the adapter. onCreateView builds the ad, the Firebase "Index"
 * reference and the list, so it has to run before setUserVisibleHint uses adapter or iRef. When
 * the page becomes visible, it either starts indexing (if IndexData.index is empty and
 * AdapterData.pos is above zero) or refreshes the list once. Progress is kept in the shared
 * IndexData and AdapterData objects, not in this fragment.
 */
package com.ixnera.foxnews.Fragment.Category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnera.foxnews.Adapter.ExtraAdapter
import com.ixnera.foxnews.DataHolder.AdapterData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.Database.AdminData
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Database.UserData
import com.ixnera.foxnews.Firebase.Indexer
import com.ixnera.foxnews.Interfaces.OnScroll
import com.ixnera.foxnews.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class ExtraFragmentTwo : Fragment()
{
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: ExtraAdapter
    lateinit var recyclerView: RecyclerView
    var pos = 0
    lateinit var myId: String
    lateinit var database: FirebaseDatabase
    lateinit var iRef: DatabaseReference
    private lateinit var mInterstitialAd: InterstitialAd
    var refreshed = false
    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate (R.layout.fragment_extra, container, false)
        mInterstitialAd = InterstitialAd (activity!!)
        mInterstitialAd.adUnitId = AdminData (activity!!).interstitialAd
        // The ad unit id is always set, but a request is only made when the admin flag enables
        // interstitials.
        if (AdminData (activity!!).interstitialAdEnabled) mInterstitialAd.loadAd (AdRequest.Builder ().build ())
        pos = IndexData.primaryIndex
        myId = FirebaseAuth.getInstance ().currentUser!!.uid
        database = FirebaseDatabase.getInstance ()
        iRef = database.getReference ("Index")
        layoutManager = LinearLayoutManager (activity!!)
        recyclerView = view.findViewById (R.id.main_recycler)
        recyclerView.layoutManager = layoutManager
        // Index 1 selects the second category, so the category list needs at least two entries.
        adapter = ExtraAdapter (activity!!, AdminData (activity!!).category[1], mInterstitialAd)
        recyclerView.isVerticalScrollBarEnabled = ApplicationData (activity!!).getScrollbar ()
        recyclerView.adapter = adapter
        mInterstitialAd.adListener = object : AdListener () {
            override fun onAdClosed () {
                // Closing an ad resets the stored interval to zero and loads the next ad right
                // away, so another one is ready for the adapter.
                UserData (activity!!).apply {interval = 0}
                mInterstitialAd.loadAd (AdRequest.Builder ().build ())
                super.onAdClosed ()
            }
        }
        return view
    }

    override fun setUserVisibleHint (isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (IndexData.index.size == 0 && AdapterData.pos > 0) index ()
            else { if (IndexData.index.size > 0 && !refreshed) { adapter.notifyDataSetChanged (); refreshed = true } }
        }
        super.setUserVisibleHint (isVisibleToUser)
    }

    // Indexes backwards from the current position until an entry is found or the position reaches zero
    fun index(): Unit = Indexer ().index (activity!!, AdapterData.pos, iRef, object : OnScroll {
        override fun scrolled() {
            // Each callback steps the position down by one and adds a row at the top. For example,
            // starting at pos 3 with nothing found, Indexer runs at 3, 2 and 1, and then stops at
            // 0.
            AdapterData.pos = AdapterData.pos - 1
            adapter.notifyItemInserted(0)
            if (IndexData.index.size == 0 && AdapterData.pos > 0)
                index ()
        }
    })
}
