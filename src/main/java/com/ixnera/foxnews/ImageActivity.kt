/*
 * Shows the image whose URL comes in the IMAGE extra in the photo_view view. onCreate applies the
 * theme and inflates the layout, then starts a thread that downloads and decodes the URL itself
 * and posts the bitmap back on the UI thread. It also asks Glide to load the same URL into that
 * view.
 */
package com.ixnera.foxnews

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.ixnera.foxnews.Database.ApplicationData
import com.jsibbold.zoomage.ZoomageView
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

class ImageActivity : AppCompatActivity() {

    val thread = Thread(Runnable{
        try {
            val connection = URL(intent.getStringExtra("IMAGE")).openConnection() as HttpURLConnection
            // Both timeouts are in milliseconds: 60 s to read and 65 s to connect.
            connection.readTimeout = 60000
            connection.connectTimeout = 65000
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.connect()

            val bitmap = BitmapFactory.decodeStream(BufferedInputStream(connection.inputStream))

            // Views may only be changed on the main thread, so the decoded bitmap is handed back
            // there.
            runOnUiThread(object : Runnable {
                override fun run() {
                    var imageView : ZoomageView = findViewById(R.id.photo_view)
                    imageView.setImageBitmap(bitmap)
                }
            })

        } catch (e: Exception) {
            // Any failure, such as a missing URL, a timeout or an I/O error, is only logged.
            Log.println(Log.ASSERT, "Ex", e.toString())
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        if (ApplicationData(this).theme)
            setTheme(R.style.AppThemeDark)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image)
        thread.start()

        Glide.with(this)
                .load(intent.getStringExtra("IMAGE"))
                .into(findViewById<ImageView>(R.id.photo_view))
    }
}
