/*
 * Shows one category's items as a vertical list and shares an interstitial ad with the list's
 * adapter. onCreateView sets up the ad, the Firebase "Index" reference and the adapter.
 * setUserVisibleHint then either fetches index data or redraws the list once when the page becomes
 * visible. index() asks Indexer for data at the position held in AdapterData and, on each scrolled
 * callback, moves that position down and reports a new row at the top. The IndexData and
 * AdapterData holders carry this state and are read through static-style calls.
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

class ExtraFragmentNine : Fragment() {

    private lateinit var adapter: ExtraAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var recyclerView: RecyclerView
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var myId: String
    lateinit var database: FirebaseDatabase
    lateinit var iRef: DatabaseReference
    var pos = 0
    /**
     * Makes the full redraw in setUserVisibleHint happen at most once for this fragment instance.
     */
    var refreshed = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_extra, container, false)

        // The ad always gets its unit id, but it is only loaded when the admin setting enables
        // interstitials.
        mInterstitialAd = InterstitialAd(activity!!)
        mInterstitialAd.adUnitId = AdminData(activity!!).interstitialAd
        if (AdminData(activity!!).interstitialAdEnabled){
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }

        pos = IndexData.getPrimaryIndex()

        myId = FirebaseAuth.getInstance().currentUser!!.uid
        database = FirebaseDatabase.getInstance()
        iRef = database.getReference("Index")

        layoutManager = LinearLayoutManager(activity!!)

        recyclerView = view.findViewById(R.id.main_recycler)
        recyclerView.layoutManager = layoutManager
        // Index 8 selects this fragment's category.
        adapter = ExtraAdapter(activity!!, AdminData(activity!!).category[8], mInterstitialAd)


        recyclerView.isVerticalScrollBarEnabled = ApplicationData(activity!!).scrollbar

        recyclerView.adapter = adapter


        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                UserData(activity!!).setInterval(0)
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                super.onAdClosed()
            }
        }

        return view
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser){
            // Example: an empty index with position 3 starts index(); a filled index that has not
            // been refreshed redraws the list once.
            if (IndexData.getIndex().size == 0 && AdapterData.getPos() > 0){
                index()
            } else if (IndexData.getIndex().size > 0 && !refreshed){
                adapter.notifyDataSetChanged()
                refreshed = true
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun index(){
        Indexer().index(activity!!, AdapterData.getPos(), iRef, object : OnScroll {
            override fun scrolled() {
                // Each callback lowers the shared position by one, for example from 3 to 2, and
                // announces a row inserted at position 0.
                AdapterData.setPos(AdapterData.getPos() - 1)
                adapter.notifyItemInserted(0)
                // Keeps fetching until IndexData gets entries or the position reaches 0.
                if (IndexData.getIndex().size == 0 && AdapterData.getPos() > 0){
                    index()
                }
            }
        })
    }
}
