/*
 * Shows a searchable list of users: every child of the "User Index" node in Firebase Realtime
 * Database is read once and shown in a RecyclerView. mainData keeps the full set, and searchData
 * is the list the adapter displays. Each text change in the SearchView rebuilds searchData from
 * mainData and drops names that do not start with the query, ignoring case. The soft keyboard is
 * hidden on back navigation, on submit and when the activity pauses.
 */
package com.ixnera.foxnews

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnera.foxnews.Adapter.SearchAdapter
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Model.SearchModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class SearchActivity : AppCompatActivity() {

    private lateinit var adapter: SearchAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Full, unfiltered list that each query is rebuilt from.
     */
    var mainData: ArrayList<SearchModel> = ArrayList()
    /**
     * The same list instance is given to the adapter, so it is changed in place and never
     * reassigned, and each change is followed by a notify call.
     */
    var searchData: ArrayList<SearchModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        if(ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val imm = getSystemService (Context.INPUT_METHOD_SERVICE) as InputMethodManager
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            imm.hideSoftInputFromWindow(findViewById<SearchView>(R.id.search_edit).windowToken, 0)
            finish()
        }
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_recycler).layoutManager = layoutManager
        adapter = SearchAdapter(this, searchData)
        findViewById<RecyclerView>(R.id.search_recycler).adapter = adapter

        // A single read with no live updates: each child's key becomes uid and its value, turned
        // into a string, becomes name.
        FirebaseDatabase.getInstance().getReference("User Index").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                for(user in snapshot.children){
                    val data = SearchModel()
                    data.uid = user.key.toString()
                    data.name = user.value.toString()
                    mainData.add(data)
                    searchData.add(data)
                    // Each item is appended at the end, so its position is the new size minus one.
                    adapter.notifyItemInserted(searchData.size - 1)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })

        findViewById<SearchView>(R.id.search_edit).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only closes the keyboard, because filtering already happens as the
                // text changes; returning true marks the event as handled.
                imm.hideSoftInputFromWindow(findViewById<SearchView>(R.id.search_edit).windowToken, 0)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke rebuilds from the full list, and tells the adapter, so a null or
                // empty query shows the whole list and deleting characters widens the results again.
                searchData.clear()
                searchData.addAll(mainData)
                adapter.notifyDataSetChanged()
                if(newText != null && newText.isNotEmpty()){
                    var i = 0
                    // number of items already removed, to map mainData indices to searchData indices
                    var j = -1
                    // Example with "Bob", "Cal", "Ann" and query "a": Bob is removed at 0 (j=0),
                    // then Cal at 1-1=0 (j=1), and Ann stays at index 0.
                    while(i < mainData.size){
                        if(!mainData[i].name!!.toLowerCase().startsWith(newText.toLowerCase())){
                            j ++
                            searchData.removeAt(i - j)
                            adapter.notifyItemRemoved(i - j)
                        }
                        i++
                    }

                }
                return true
            }
        })
        // Opens the search field already expanded so it is ready for typing at launch.
        findViewById<SearchView>(R.id.search_edit).onActionViewExpanded()
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard whenever the screen loses the foreground, not only on the back
        // arrow.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<SearchView>(R.id.search_edit).windowToken, 0)
    }
}
