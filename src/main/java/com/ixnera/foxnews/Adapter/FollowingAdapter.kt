/*
 * Shows posts from followed users in a RecyclerView, where each position maps to an entry in the
 * shared FollowIndexData.index list. onCreateViewHolder picks one of four layouts from the view
 * type and the flat setting. onBindViewHolder first tries PostData for the row, falling back to
 * "Loading..." text, then attaches a Firebase value listener. That listener's callbacks go through
 * dataChanged, which fills the row from the live snapshot and wires its buttons. Binding the last
 * row asks Indexer for more entries while AdapterData.pos stays positive, and opening a post's
 * details goes through showAd, which paces the interstitial.
 */
package com.ixnera.foxnews.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixnera.foxnews.CommentActivity
import com.ixnera.foxnews.DataHolder.AdapterData
import com.ixnera.foxnews.DataHolder.FollowIndexData
import com.ixnera.foxnews.DataHolder.IndexData
import com.ixnera.foxnews.DataHolder.PostData
import com.ixnera.foxnews.Database.AdminData
import com.ixnera.foxnews.Database.ApplicationData
import com.ixnera.foxnews.Database.UserData
import com.ixnera.foxnews.DetailsActivity
import com.ixnera.foxnews.Firebase.Indexer
import com.ixnera.foxnews.Interfaces.OnScroll
import com.ixnera.foxnews.Model.PostModel
import com.ixnera.foxnews.ProfileActivity
import com.ixnera.foxnews.R
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView

class FollowingAdapter(context: Context, interstitial: InterstitialAd) : RecyclerView.Adapter<FollowingAdapter.ViewHolder>() {

    /**
     * Handed in by the caller; showAd shows it only when it reports isLoaded, so loading it is
     * left to the caller.
     */
    val mInterstitialAd : InterstitialAd = interstitial
    private val mContext : Context = context
    private val USER_DATA : String = "User Data"
    /**
     * Read once when the adapter is built, so holders already created keep the layout family
     * chosen at that time.
     */
    private val flat : Boolean = ApplicationData(mContext).flat
    /**
     * View type for ad slots; every other row keeps the value returned by super.getItemViewType.
     */
    private val NATIVE = 1
    /**
     * The "Index" node handed to Indexer when the last row is bound and more entries are wanted.
     */
    val iRef = FirebaseDatabase.getInstance().getReference("Index")
    /**
     * Root of per-user data; a post is read from and written to User Data/<uid>/Post/<pos>.
     */
    private val myRef = FirebaseDatabase.getInstance().getReference(USER_DATA)
    /**
     * Chosen once from the app setting and used for every Glide load here; NONE keeps all images
     * off the disk cache, AUTOMATIC lets Glide decide.
     */
    private val cache = if(ApplicationData(mContext).cache)
    { DiskCacheStrategy.AUTOMATIC } else {DiskCacheStrategy.NONE }

    /**
     * Every layout uses the same ViewHolder class, so the bind code finds views by id, and each
     * layout must supply the ids its branch reads (my_template for ads, the post ids otherwise).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowingAdapter.ViewHolder{
        val viewHolder: ViewHolder
        Log.println(Log.ASSERT, "View Type", viewType.toString())
        if(viewType == NATIVE){
            if (flat){
                val view = LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false)
                viewHolder = FollowingAdapter.ViewHolder(view)
            }
            else{
                val view = LayoutInflater.from(mContext).inflate(R.layout.ad_unified_card, parent, false)
                viewHolder = FollowingAdapter.ViewHolder(view)
            }
        }
        else{
            if(flat) {
                val view = LayoutInflater.from(mContext).inflate(R.layout.post_view_linear, parent, false)
                viewHolder = FollowingAdapter.ViewHolder(view)
            }
            else {
                val view = LayoutInflater.from(mContext).inflate(R.layout.post_view_card, parent, false)
                viewHolder = FollowingAdapter.ViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: FollowingAdapter.ViewHolder, pos: Int) {

        // A fresh PostData for each bind; if its data has no PostModel at this position, the
        // lookup or cast throws and the catch below shows "Loading..." instead.
        val postData = PostData()

        if (getItemViewType(pos) != NATIVE) {

            val name = holder.itemView.findViewById<TextView>(R.id.name)
            val date = holder.itemView.findViewById<TextView>(R.id.date)
            val desc = holder.itemView.findViewById<TextView>(R.id.desc)
            val like = holder.itemView.findViewById<TextView>(R.id.likes)
            val title = holder.itemView.findViewById<TextView>(R.id.title)
            val image = holder.itemView.findViewById<ImageView>(R.id.image)
            val comment = holder.itemView.findViewById<TextView>(R.id.comments)
            val profile = holder.itemView.findViewById<CircleImageView>(R.id.profile)
            val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.image_loading)

            // The image stays hidden behind the spinner until dataChanged swaps the two.
            image.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            try {
                val template = postData.data[pos] as PostModel
                name.text = template.name
                date.text = template.date
                like.text = template.like.toString()
                title.text = template.title
                comment.text = template.comments.toString()
                desc.text = template.description
                Glide.with(mContext).load(template.profile).dontAnimate().diskCacheStrategy(cache).centerCrop().into(profile)
                Glide.with(mContext).load(template.link).dontAnimate().diskCacheStrategy(cache).centerCrop().into(image)
            }
            catch (e: Exception) {
                name.text = "Loading..."
                date.text = "Loading..."
                like.text = "Loading..."
                title.text = "Loading..."
                comment.text = "Loading..."
                desc.text = "Loading..."
            }
            // Drops the listener left from this holder's earlier bind, so a recycled holder stops
            // getting callbacks meant for its old position.
            holder.listened?.let { it.first.removeEventListener(it.second) }
            // listenerObj lives in the companion object, so it is shared by every adapter
            // instance; a listener is attached only while this reference is not in it.
            if (!listenerObj.contains(myRef.child(FollowIndexData.index[pos].uid).child("Post").child(FollowIndexData.index[pos].pos))) {
                // The post lives at User Data/<uid>/Post/<pos>, taken from the index entry for
                // this position. The value listener fires once now and again on every change, and
                // each time it rebinds the same holder, until the holder is bound again.
                holder.listened = myRef.child(FollowIndexData.index[pos].uid).child("Post").child(FollowIndexData.index[pos].pos)
                        .let { it to it.addValueEventListener(object : ValueEventListener {

                            // On cancel the row keeps whatever the bind above set and the error
                            // text is shown as a toast.
                            override fun onCancelled(error: DatabaseError) {
                                Toast.makeText(mContext, error.message, Toast.LENGTH_SHORT).show()
                            }

                            override fun onDataChange(data: DataSnapshot) {
                                // pos and postData are the values captured at this bind, so each
                                // callback refills the row for the same index entry.
                                dataChanged(pos, postData, data, holder)
                            }
                        }) }
            } else {
                listenerObj.add(myRef.child(FollowIndexData.index[pos].uid).child("Post").child(FollowIndexData.index[pos].pos))
            }
        } else {
            // Ad rows ignore the index entry at their position and show a native ad or nothing.
            if(AdminData(mContext).nativeAdEnabled) {
                // The ads SDK loads only when asked from the main thread, so this runs on it.
                holder.itemView.post(Runnable {
                    val templateView = holder.itemView.findViewById<TemplateView>(R.id.my_template)
                    val styles = NativeTemplateStyle.Builder().build()
                    // The ad unit id comes from AdminData.nativeAd, and each bind of an ad row
                    // starts a new load.
                    val builder = AdLoader.Builder(mContext, AdminData(holder.itemView.context).nativeAd)
                    builder.forUnifiedNativeAd { ad ->
                        templateView.setStyles(styles)
                        templateView.setNativeAd(ad)
                    }


                    val adLoader = builder.withAdListener(object : AdListener() {

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // The template is made visible only when onAdLoaded fires; if the load
                            // fails its visibility stays as the layout left it.
                            templateView.visibility = View.VISIBLE
                        }
                    }).build()

                    adLoader.loadAd(AdRequest.Builder().build())
                })
            }
            else{
                // A 0 by 0 layout size keeps the slot from taking space; RecyclerView reuses
                // holders by view type, so only ad rows get this size.
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(0,0)
            }
        }

        // Runs only when the last position is bound, e.g. with 10 entries, binding position 9.
        if (FollowIndexData.index.size == pos+1){
            // AdapterData.pos works as a countdown: each OnScroll callback lowers it by one, and
            // once it reaches 0 this path asks for nothing more.
            if (AdapterData.pos>0) {
                // The old size is stored before the call, so the callback announces the first new
                // position, e.g. size 10 gives notifyItemInserted(10).
                insert = FollowIndexData.index.size

                Indexer().index(mContext, AdapterData.pos,iRef, object : OnScroll {
                    override fun scrolled() {
                        AdapterData.pos = AdapterData.pos - 1
                        notifyItemInserted(insert)
                    }
                })
            }

        }
        // Records the last bound position in shared AdapterData.
        AdapterData.aPos = pos
    }

    /**
     * Positions 4, 8, 12 and so on are ads; position 0 is excluded even though 0 % 4 is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position%4 == 0 && position != 0)
        {NATIVE}
        else
        {super.getItemViewType(position)}
    }

    /**
     * Ad slots are counted too, so the index entries at positions 4, 8, ... are never drawn as
     * posts.
     */
    override fun getItemCount(): Int {
        return FollowIndexData.index.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** The post this row listens to, let go of when the row is bound again */
        var listened: Pair<DatabaseReference, ValueEventListener>? = null
    }

    /**
     * Builds a PostModel from the snapshot and refills the row. Everything sits in one try, so an
     * exception ends the update early and leaves the fields set so far as they are.
     */
    private fun dataChanged(position: Int, postData : PostData,dataSnapshot: DataSnapshot,holder: ViewHolder){
        try {
            val name = holder.itemView.findViewById<TextView>(R.id.name)
            val date = holder.itemView.findViewById<TextView>(R.id.date)
            val desc = holder.itemView.findViewById<TextView>(R.id.desc)
            val play = holder.itemView.findViewById<ImageView>(R.id.play)
            val like = holder.itemView.findViewById<TextView>(R.id.likes)
            val title = holder.itemView.findViewById<TextView>(R.id.title)
            val image = holder.itemView.findViewById<ImageView>(R.id.image)
            val thumbView = holder.itemView.findViewById<ImageView>(R.id.thumb)
            val likeButton = holder.itemView.findViewById<LinearLayout>(R.id.like)
            val comment = holder.itemView.findViewById<TextView>(R.id.comments)
            val commentButton = holder.itemView.findViewById<LinearLayout>(R.id.comment)
            val profileImage = holder.itemView.findViewById<CircleImageView>(R.id.profile)
            val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.image_loading)
            val profileLayout = holder.itemView.findViewById<FrameLayout>(R.id.open_profile)
            val categoryTitle = holder.itemView.findViewById<TextView>(R.id.category_title)

            val template = PostModel()
            template.name = dataSnapshot.child("Name").value.toString()
            template.date = dataSnapshot.child("Date").value.toString()
            // Likes holds one child per user who liked the post, so the like count is its number
            // of children.
            template.like = dataSnapshot.child("Likes").childrenCount.toInt()
            template.title = dataSnapshot.child("Title").value.toString()
            // A missing Comments node becomes the text "null", which fails toInt and ends this
            // update through the outer catch.
            template.comments = dataSnapshot.child("Comments").value.toString().toInt()
            template.description = dataSnapshot.child("Desc").value.toString()

            name.text = template.name
            date.text = template.date
            like.text = template.like.toString()
            title.text = template.title
            comment.text = template.comments.toString()
            desc.text = template.description
            // The category comes from the index entry, not from the snapshot.
            categoryTitle.text = FollowIndexData.index[position].category
            categoryTitle.visibility = View.VISIBLE

            val views = holder.itemView.findViewById<TextView>(R.id.views)
            views.text = dataSnapshot.child("Views").childrenCount.toString()

            // The current user counts as having liked the post when their uid is a key under
            // Likes.
            if (dataSnapshot.child("Likes").child(UserData(mContext).uid).exists()) {
                thumbView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_liked))
                template.liked = 1
            } else {
                thumbView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_like))
                template.liked = 0
            }

            // The photo load has its own try, so a failure here does not stop the image or the
            // click handlers below.
            try {

                template.profile = dataSnapshot.child("Photo").value.toString()
                Glide.with(mContext).load(template.profile).dontAnimate().diskCacheStrategy(cache).centerCrop().into(profileImage)

            } catch (e: Exception) {
                Log.println(Log.ASSERT, "Exception Recycler", e.toString())
            }

            try {
                // The swap happens before the content check; for content other than Image or
                // Youtube, the image view keeps its old picture and play keeps its old visibility.
                image.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                template.link = dataSnapshot.child("Url").value.toString()
                template.content = dataSnapshot.child("Content").value.toString()
                if(template.content == "Image"){
                    Glide.with(mContext).load(template.link).dontAnimate().diskCacheStrategy(cache).centerCrop().into(image)
                    play.visibility = View.GONE
                }
                else if(template.content == "Youtube"){
                    // For Youtube posts, Url holds the video id, and the thumbnail comes from the
                    // public img.youtube.com path for that id.
                    Glide.with(mContext).load("https://img.youtube.com/vi/" + template.link + "/0.jpg").dontAnimate().diskCacheStrategy(cache).centerCrop().into(image)
                    play.visibility = View.VISIBLE
                }

            } catch (e: Exception) {
                Log.println(Log.ASSERT, "Exception Recycler", e.toString())
            }



            profileLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                    val intent = Intent(mContext,ProfileActivity::class.java)

                    intent.putExtra("UID",FollowIndexData.index[position].uid)
                    intent.putExtra("NAME",template.name)

                    mContext.startActivity(intent)

                }

            })

            // The tap toggles the like using the snapshot this callback got: it writes Likes/<uid>
            // = 1 or removes it, and also marks a view. The write changes the node, so the value
            // listener fires again and dataChanged redraws the row with fresh data.
            likeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val ref = FirebaseDatabase.getInstance().getReference(USER_DATA).child(FollowIndexData.index[position].uid).child("Post").child(FollowIndexData.index[position].pos)
                    if (!dataSnapshot.child("Likes").child(UserData(mContext).uid).exists()) {
                        ref.child("Likes").child(UserData(mContext).uid).setValue(1)
                    } else {
                        ref.child("Likes").child(UserData(mContext).uid).removeValue()
                    }
                    ref.child("Views").child(UserData(mContext).uid).setValue(true)
                }
            })

            // Also records a view before opening comments; the post's Comment value is passed on
            // as LINK.
            commentButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val ref = FirebaseDatabase.getInstance().getReference(USER_DATA).child(FollowIndexData.index[position].uid).child("Post").child(FollowIndexData.index[position].pos)
                    ref.child("Views").child(UserData(mContext).uid).setValue(true)
                    val intent = Intent(mContext, CommentActivity::class.java)
                    intent.putExtra("LINK", dataSnapshot.child("Comment").value.toString())
                    intent.putExtra("UID", FollowIndexData.index[position].uid)
                    intent.putExtra("POS", FollowIndexData.index[position].pos)
                    mContext.startActivity(intent)
                }
            })

            // Details get all their data as extras, so the next screen can draw without reading
            // the post first; LIKED is worked out again from the snapshot as 1 or 0.
            holder.itemView.setOnClickListener {
                val intent = Intent(mContext, DetailsActivity::class.java)

                intent.putExtra("UID", FollowIndexData.index[position].uid)
                intent.putExtra("POS", FollowIndexData.index[position].pos)
                intent.putExtra("CATEGORY", FollowIndexData.index[position].category)

                intent.putExtra("VIEWS", dataSnapshot.child("Views").childrenCount.toString())
                intent.putExtra("NAME", dataSnapshot.child("Name").value.toString())
                intent.putExtra("DATE", dataSnapshot.child("Date").value.toString())
                intent.putExtra("IMAGE", dataSnapshot.child("Url").value.toString())
                if (dataSnapshot.child("Likes").child(UserData(mContext).uid).exists())
                    intent.putExtra("LIKED", 1)
                else
                    intent.putExtra("LIKED", 0)
                intent.putExtra("CONTENT", template.content)
                intent.putExtra("TITLE", dataSnapshot.child("Title").value.toString())
                intent.putExtra("LINK", dataSnapshot.child("Comment").value.toString())
                intent.putExtra("PHOTO", dataSnapshot.child("Photo").value.toString())
                intent.putExtra("LIKES", dataSnapshot.child("Likes").childrenCount.toString())
                intent.putExtra("DESCRIPTION", dataSnapshot.child("Desc").value.toString())
                intent.putExtra("COMMENTS", dataSnapshot.child("Comments").value.toString())

                mContext.startActivity(intent)
                (mContext as Activity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                showAd()
            }
            postData.setData(template)
        } catch (e: Exception) {
            Log.println(Log.ASSERT, "Exception", e.toString())
        }
    }

    /**
     * Paces interstitials with a stored counter. With a threshold of 3 and a counter of 0, the
     * first three detail opens raise it to 3, and the fourth shows the ad if ads are enabled and
     * one is loaded. The counter is not reset here, and it stops climbing at the threshold even
     * while ads are disabled.
     */
    private fun showAd(){
        if (AdminData(mContext).interstitialAdEnabled && mInterstitialAd.isLoaded && AdminData(mContext).interstitialInterval <= UserData(mContext).interval){
            mInterstitialAd.show()
        }
        else if(UserData(mContext).interval < AdminData(mContext).interstitialInterval){
            UserData(mContext).interval = UserData(mContext).interval + 1
        }
    }

    companion object {
        /**
         * Shared by every instance in the process, for as long as the process lives.
         */
        private val listenerObj = ArrayList<DatabaseReference>()
        /**
         * Starts at the index size when the companion first loads, and is overwritten before each
         * Indexer call.
         */
        var insert = FollowIndexData.index.size
    }

}
