/*
 * Lists the user IDs stored under the Firebase node "User Data"/<UID extra>/<TITLE extra>, using
 * the TITLE extra as the toolbar title. onCreate sets up the RecyclerView with a FollowAdapter
 * that shares uidList, then starts a background thread. That thread gives DataReader a Loaded
 * callback and asks it to listen once on the node. The callback appends each child key to uidList
 * and reports the added rows to the adapter.
 */
package com.ixnera.foxnews

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnera.foxnews.Adapter.FollowAdapter
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Firebase.DataReader
import com.ixnera.foxnews.Interfaces.Loaded
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class FollowActivity : AppCompatActivity()
{
    /**
     * FollowAdapter holds this same list, so keys appended here become rows without passing the
     * adapter a new list.
     */
    var uidList : ArrayList<String> = ArrayList()

    lateinit var recyclerView : RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter : FollowAdapter

    lateinit var database : FirebaseDatabase
    lateinit var myRef : DatabaseReference

    /**
     * The thread is created with the activity, but its body, including the intent reads, runs only
     * when onCreate calls start.
     */
    private val thread = Thread(Runnable {
        var loaded = DataReader(object: Loaded
        {
            override fun onLoaded(pageNo: Int, data: DataSnapshot)
            {
                // This is the size before appending, so the reported range covers only the new
                // keys. For example, 3 existing keys plus 2 children gives
                // notifyItemRangeInserted(3, 2).
                val start = uidList.size
                for (post in data.children)
                {
                    try
                    {
                        uidList.add(post.key!!)
                    }
                    catch (exception: Exception)
                    {
                        Log.println(Log.ASSERT, "Exception", exception.toString())
                    }
                }

                adapter.notifyItemRangeInserted(start, uidList.size - start)
            }
        })

        // Both extras must be present, or the !! throws on this thread.
        var reference = myRef.child(intent.getStringExtra("UID")!!)
        reference = reference.child(intent.getStringExtra("TITLE")!!)

        loaded.listenOnce(reference)
    })

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The theme has to be set before super.onCreate so that inflated views use it.
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_follow)

        var toolbar : Toolbar = findViewById(R.id.follow_toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        toolbar.title = intent.getStringExtra("TITLE")

        database = FirebaseDatabase.getInstance()
        myRef = database.getReference("User Data")

        recyclerView = findViewById(R.id.follow_recycler)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        adapter = FollowAdapter(this, uidList)
        recyclerView.adapter = adapter

        // The thread starts last because the runnable reads the lateinit myRef and adapter, which
        // must already be assigned.
        thread.start()
    }
}
