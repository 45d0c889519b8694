/*
 * Shows the NAME extra and opens FollowActivity for either list, passing the same UID on, with
 * TITLE naming the list. Both buttons are set up in one loop, so another list needs only another
 * pair.
 */
package com.ixnera.foxnews

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixnera.foxnews.Database.ApplicationData

/** A user's profile: NAME, and their Followers and Following lists */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        findViewById<TextView>(R.id.profile_name).text = intent.getStringExtra("NAME")
        for ((id, title) in listOf(R.id.followers to "Followers", R.id.following to "Following"))
            findViewById<View>(id).setOnClickListener {
                // UID is read from this activity's intent at tap time, so a profile opened without
                // it passes null on.
                startActivity(Intent(this, FollowActivity::class.java).putExtra("UID", intent.getStringExtra("UID")).putExtra("TITLE", title))
            }
    }
}
