/*
 * Fills the shared post layout from intent extras alone, inside a ScrollView so a long description
 * can scroll. Text extras map straight onto their views, and flags pick the verified mark and the
 * like icon. CONTENT decides whether IMAGE is read as a picture address or as a video id.
 */
package com.ixnera.foxnews

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.ixnera.foxnews.Database.ApplicationData

/** A post in full, from the extras that a feed row sends; an Image post's picture opens the image viewer */
class DetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the views are inflated in the dark theme.
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)
        super.onCreate(savedInstanceState)
        setContentView(ScrollView(this).apply { addView(layoutInflater.inflate(R.layout.post_view_linear, this, false)) })

        val texts = mapOf(R.id.title to "TITLE", R.id.name to "NAME", R.id.date to "DATE", R.id.desc to "DESCRIPTION",
                R.id.category_title to "CATEGORY", R.id.likes to "LIKES", R.id.comments to "COMMENTS", R.id.views to "VIEWS")
        // A missing extra gives null, which leaves that view empty.
        for ((id, extra) in texts) findViewById<TextView>(id).text = intent.getStringExtra(extra)
        findViewById<View>(R.id.category_title).visibility = View.VISIBLE
        // Only the exact text "True" shows the mark; INVISIBLE still reserves its space.
        findViewById<View>(R.id.verified_logo).visibility = if (intent.getStringExtra("VERIFIED") == "True") View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.thumb).setImageResource(if (intent.getIntExtra("LIKED", 0) == 1) R.drawable.ic_liked else R.drawable.ic_like)
        Glide.with(this).load(intent.getStringExtra("PHOTO")).into(findViewById<ImageView>(R.id.profile))

        val image = findViewById<ImageView>(R.id.image)
        // The image view is shown and its loading indicator hidden for every post. Content other
        // than Image or Youtube leaves the view with no picture.
        image.visibility = View.VISIBLE
        findViewById<View>(R.id.image_loading).visibility = View.GONE
        if (intent.getStringExtra("CONTENT") == "Image") {
            Glide.with(this).load(intent.getStringExtra("IMAGE")).into(image)
            image.setOnClickListener { startActivity(Intent(this, ImageActivity::class.java).putExtra("IMAGE", intent.getStringExtra("IMAGE"))) }
        } else if (intent.getStringExtra("CONTENT") == "Youtube") {
            // For videos, IMAGE holds the video id, which is built into a YouTube thumbnail
            // address. The play mark shows, but the image gets no tap handler.
            Glide.with(this).load("https://img.youtube.com/vi/" + intent.getStringExtra("IMAGE") + "/0.jpg").into(image)
            findViewById<View>(R.id.play).visibility = View.VISIBLE
        }
    }
}
