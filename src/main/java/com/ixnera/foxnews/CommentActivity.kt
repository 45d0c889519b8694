/*
 * Keeps a live list of the comments under the reference named by LINK and lets the user append
 * one. A ValueEventListener rebuilds the list on every change. Send writes the comment under a
 * timestamp key and then sets the post's count from the list size. The LINK, UID and POS extras
 * are required; a missing one throws at its !!.
 */
package com.ixnera.foxnews

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixnera.foxnews.Database.ApplicationData

/**
 * The comments kept under LINK, oldest first. A comment that the user writes is added there and
 * the post's "Comments" count ("User Data"/UID/"Post"/POS) is raised to match.
 */
class CommentActivity : AppCompatActivity() {
    private val comments = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it.
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, comments)
        findViewById<ListView>(R.id.comment_list).adapter = adapter
        val database = FirebaseDatabase.getInstance()
        val link = database.getReference(intent.getStringExtra("LINK")!!)
        link.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Clearing first makes every update a full rebuild, so removed comments disappear
                // too.
                comments.clear()
                snapshot.children.mapTo(comments) { it.value.toString() }
                adapter.notifyDataSetChanged()
            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@CommentActivity, error.message, Toast.LENGTH_SHORT).show()
            }
        })

        val edit = findViewById<EditText>(R.id.comment_edit)
        findViewById<View>(R.id.comment_send).setOnClickListener {
            val text = edit.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            // The key is the current time in milliseconds. Firebase orders keys that look like
            // integers numerically, which keeps the list oldest first.
            link.child(System.currentTimeMillis().toString()).setValue(text)
            database.getReference("User Data").child(intent.getStringExtra("UID")!!).child("Post")
                    .child(intent.getStringExtra("POS")!!).child("Comments").setValue(comments.size + 1)
            edit.text.clear()
        }
    }
}
