/*
 * Feeds a RecyclerView with the posts listed in the shared IndexData.index, turning every fourth
 * position after the first into a native ad slot. Binding a post row first tries to fill it from a
 * PostData lookup. It then attaches a Firebase value listener on that post under User Data, and
 * each snapshot goes through dataChanged, which redraws the row and rewires its profile, like,
 * comment and details clicks. Binding the last row asks Indexer for more entries while
 * AdapterData.pos is above zero. Opening a post's details goes through loadAd, which counts toward
 * an interstitial shown once the admin-set interval is reached.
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
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The context inflates layouts, feeds Glide and preferences and starts activities, and it must be
 * an Activity for the details click to work; the interstitial is only shown from loadAd.
 */
class RecyclerAdapter(context: Context, interstitial: InterstitialAd) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
    /**
     * View type returned for ad slots; other positions get the adapter's default type, which is 0,
     * so the two never collide.
     */
    private val NATIVE = 1
    private val mContext = context
    val mInterstitialAd = interstitial
    private val USER_DATA = "User Data"
    /**
     * Read once when the adapter is built: true picks the linear layouts and false the card
     * layouts, for both posts and ads.
     */
    private val flat = ApplicationData(context).getFlat()
    /**
     * Disk caching for every Glide load in this adapter, also fixed at construction, so a changed
     * setting needs a new adapter.
     */
    private val cache = if (ApplicationData(context).getCache()) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE

    companion object {
        /**
         * Lives in the companion, so it is shared by all adapter instances rather than kept per
         * list.
         */
        private var listenerObj = arrayListOf<DatabaseReference>()
        /**
         * Set just before each page request to the index size at that moment, so the callback
         * reports the row at the old end; with ten entries it reports position 10.
         */
        var insert = IndexData.index.size
    }

    /**
     * Root passed to Indexer when more entries are needed.
     */
    val iRef = FirebaseDatabase.getInstance().getReference("Index")
    /**
     * Parent of each post's node, reached as User Data, then the entry's uid, then Post, then the
     * entry's pos.
     */
    private val myRef: DatabaseReference = FirebaseDatabase.getInstance().getReference(USER_DATA)

    /**
     * Picks one of four layouts from the view type and flat; ad layouts must hold the my_template
     * TemplateView, and post layouts every id looked up in onBindViewHolder and dataChanged.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView: View
        Log.println(Log.ASSERT, "View Type", viewType.toString())
        return if (viewType == NATIVE) {
            if (flat) {
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false)
                ViewHolder(layoutView)
            } else {
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.ad_unified_card, parent, false)
                ViewHolder(layoutView)
            }
        } else {
            if (flat) {
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.post_view_linear, parent, false)
                ViewHolder(layoutView)
            } else {
                layoutView = LayoutInflater.from(mContext).inflate(R.layout.post_view_card, parent, false)
                ViewHolder(layoutView)
            }
        }
    }

    /**
     * Holds no view references; every bind and every snapshot looks its views up again by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** The post this row listens to, let go of when the row is bound again */
        var listened: Pair<DatabaseReference, ValueEventListener>? = null
    }

    // Every fourth position after the first is a native ad slot
    override fun getItemViewType(position: Int): Int {
        // Positions 0 to 3 are posts and 4 and 8 are ads. Because the item count is the index
        // size, the index entry at an ad position is not shown as a post.
        return if (position % 4 == 0 && position != 0)
            NATIVE
        else
            super.getItemViewType(position)
    }

    /**
     * Ad slots are counted within the index size rather than added to it.
     */
    override fun getItemCount(): Int {
        Log.println(Log.ASSERT, "Item Recycler", IndexData.index.size.toString())
        return IndexData.index.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        // A new PostData on each bind; the listener below hands this same object to dataChanged,
        // which stores the parsed post into it.
        val data = PostData()

        if (getItemViewType(pos) != NATIVE) {
            val name: TextView = holder.itemView.findViewById(R.id.name)
            val date: TextView = holder.itemView.findViewById(R.id.date)
            val desc: TextView = holder.itemView.findViewById(R.id.desc)
            val like: TextView = holder.itemView.findViewById(R.id.likes)
            val title: TextView = holder.itemView.findViewById(R.id.title)
            val image: ImageView = holder.itemView.findViewById(R.id.image)
            val comments: TextView = holder.itemView.findViewById(R.id.comments)
            val profile: CircleImageView = holder.itemView.findViewById(R.id.profile)
            val loading: ProgressBar = holder.itemView.findViewById(R.id.image_loading)
            // Hides the image and shows the spinner until dataChanged loads a picture, so a
            // recycled row does not show the previous post's image.
            image.visibility = View.GONE
            loading.visibility = View.VISIBLE

            // Fills the row at once from the PostData lookup; any failure, such as no entry at pos
            // or a value that is not a PostModel, leaves placeholder text until the first snapshot
            // arrives.
            try {
                val post = data.getData()[pos] as PostModel
                name.text = post.getName()
                date.text = post.getDate()
                like.text = post.getLike().toString()
                title.text = post.getTitle()
                desc.text = post.getDescription()
                comments.text = post.getComments().toString()

                Glide.with(mContext).load(post.getProfile()).dontAnimate().diskCacheStrategy(cache).centerCrop().into(profile)
                Glide.with(mContext).load(post.getLink()).dontAnimate().diskCacheStrategy(cache).centerCrop().into(image)
            } catch (e: Exception) {
                name.text = "Loading..."
                date.text = "Loading..."
                like.text = "Loading..."
                title.text = "Loading..."
                comments.text = "Loading..."
                desc.text = "Loading..."
            }

            // Detaches the listener of the post this recycled row showed before, so later changes
            // to that post cannot redraw the row now showing a different one.
            holder.listened?.let { it.first.removeEventListener(it.second) }
            if (!listenerObj.contains(myRef.child(IndexData.index[pos].getUid()).child("Post").child(IndexData.index[pos].getPos())))
                // The reference is kept in the holder together with the listener that
                // addValueEventListener returns, which is what the next bind needs in order to
                // remove it.
                holder.listened = myRef.child(IndexData.index[pos].getUid()).child("Post").child(IndexData.index[pos].getPos()).let { it to it.addValueEventListener(object : ValueEventListener {
                    // The position and holder are captured at bind time; the holder stops listening
                    // when it is bound again, so each snapshot goes to the row that shows this post.
                    override fun onDataChange(snapshot: DataSnapshot) {
                        dataChanged(pos, data, snapshot, holder)
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // Read errors only show a toast, and the row keeps whatever it already
                        // showed.
                        Toast.makeText(mContext, error.message, Toast.LENGTH_SHORT).show()
                    }
                }) }
            else
                listenerObj.add(myRef.child(IndexData.index[pos].getUid()).child("Post").child(IndexData.index[pos].getPos()))
        } else {
            // Admin setting, read again on each bind of an ad slot.
            if (AdminData(mContext).getNativeAdEnabled()) {
                // The ads SDK loads only when asked from the main thread, so this runs on it.
                holder.itemView.post(object : Runnable {
                    override fun run() {
                        val adView = holder.itemView.findViewById<TemplateView>(R.id.my_template)
                        val styles = NativeTemplateStyle.Builder().build()

                        // The ad unit id comes from AdminData, and a new loader and request are
                        // made on every bind of the slot.
                        AdLoader.Builder(mContext,AdminData(holder.itemView.context).getNativeAd())
                                .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener{
                                    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                                        adView.setStyles(styles)
                                        adView.setNativeAd(ad)
                                    }
                                })
                                .withAdListener(object : AdListener() {
                                    // Makes the template visible only after a successful load;
                                    // until then it keeps the visibility its layout gives it.
                                    override fun onAdLoaded() {
                                        super.onAdLoaded()
                                        adView.visibility  = View.VISIBLE
                                    }
                                }).build().loadAd(AdRequest.Builder().build())
                    }
                })
            } else {
                // With ads off, the slot is hidden and given zero size so it leaves no gap in the
                // list.
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            }
        }

        // Binding the last row triggers the next page, and AdapterData.pos acts as a countdown: a
        // request is made only while it is above zero.
        if (IndexData.index.size == pos + 1) {
            if (AdapterData.pos > 0) {
                insert = IndexData.index.size
                // Indexer receives the current countdown value and the Index root; its callback
                // lowers the count by one and reports one inserted row at insert.
                Indexer().index(mContext, AdapterData.pos, iRef, object : OnScroll {
                    override fun scrolled() {
                        AdapterData.pos--
                        notifyItemInserted(insert)
                    }
                })
            }
        }

        // Records the last bound position, ad slots included, in shared state.
        AdapterData.aPos = pos
    }

    /**
     * Runs on every snapshot for this post: it parses the snapshot into a new PostModel, redraws
     * the row and replaces all four click listeners so they act on the latest snapshot. The whole
     * body sits in one try, so an exception at any step is logged and the rest is skipped,
     * listeners and setData included.
     */
    private fun dataChanged(position: Int, postData: PostData, data: DataSnapshot, holder: ViewHolder) {
        try {
            val names: TextView = holder.itemView.findViewById(R.id.name)
            val date: TextView = holder.itemView.findViewById(R.id.date)
            val desc: TextView = holder.itemView.findViewById(R.id.desc)
            val play: ImageView = holder.itemView.findViewById(R.id.play)
            val likes: TextView = holder.itemView.findViewById(R.id.likes)
            val titles: TextView = holder.itemView.findViewById(R.id.title)
            val images: ImageView = holder.itemView.findViewById(R.id.image)
            val thumbs: ImageView = holder.itemView.findViewById(R.id.thumb)
            val like: LinearLayout = holder.itemView.findViewById(R.id.like)
            val comments: TextView = holder.itemView.findViewById(R.id.comments)
            val verify: ImageView = holder.itemView.findViewById(R.id.verified_logo)
            val comment: LinearLayout = holder.itemView.findViewById(R.id.comment)
            val profile: CircleImageView = holder.itemView.findViewById(R.id.profile)
            val loading: ProgressBar = holder.itemView.findViewById(R.id.image_loading)
            val openLayout: FrameLayout = holder.itemView.findViewById(R.id.open_profile)
            val categoryTitle: TextView = holder.itemView.findViewById(R.id.category_title)
            val postModel = PostModel()

            postModel.setName(data.child("Name").value.toString())
            postModel.setDate(data.child("Date").value.toString())
            // The like count is the number of children under Likes, one per user who liked the
            // post, not a stored number.
            postModel.setLike(data.child("Likes").childrenCount.toInt())
            postModel.setTitle(data.child("Title").value.toString())
            // Comments is parsed from its string form; a missing or non-numeric value throws here,
            // which leaves the row without refreshed click listeners.
            postModel.setComments(data.child("Comments").value.toString().toInt())
            postModel.setVer(data.child("Verified").value.toString())
            postModel.setDescription(data.child("Desc").value.toString())
            names.text = postModel.getName()
            date.text = postModel.getDate()
            likes.text = postModel.getLike().toString()
            titles.text = postModel.getTitle()
            comments.text = postModel.getComments().toString()
            desc.text = postModel.getDescription()

            // Only the exact string True marks the author as verified; INVISIBLE keeps the badge's
            // space so the name does not shift.
            if (postModel.getVer() == "True")
                verify.visibility = View.VISIBLE
            else
                verify.visibility = View.INVISIBLE

            categoryTitle.text = IndexData.index[position].getCategory()
            categoryTitle.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.views).text = data.child("Views").childrenCount.toString()
            // The current user has liked the post when their uid is a child of Likes.
            if (data.child("Likes").child(UserData(mContext).getUid()).exists()) {
                thumbs.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_liked))
                postModel.setLiked(1)
            } else {
                thumbs.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_like))
                postModel.setLiked(0)
            }
            // Has its own try so a failing profile picture does not stop the post image below.
            try {
                postModel.setProfile(data.child("Photo").value.toString())
                Glide.with(mContext).load(postModel.getProfile()).dontAnimate().diskCacheStrategy(cache).centerCrop().into(profile)
            } catch (e: Exception) { Log.println(Log.ASSERT, "Exception Recycler", e.toString()) }

            try {
                postModel.setLink(data.child("Url").value.toString())
                postModel.setContent(data.child("Content").value.toString())
                // Content decides the picture: Image loads Url directly, while Youtube treats Url
                // as a video id and loads its thumbnail with the play icon. Any other value loads
                // nothing, yet the image is still shown and the spinner hidden.
                val img = postModel.getContent() == "Image"
                try {
                    if (img) {
                        Glide.with(mContext).load(postModel.getLink()).dontAnimate().diskCacheStrategy(cache).centerCrop().into(images)
                        play.visibility = View.GONE
                    } else if (postModel.getContent() == "Youtube") {
                        Glide.with(mContext).load("https://img.youtube.com/vi/" + postModel.getLink() + "/0.jpg").dontAnimate().diskCacheStrategy(cache).centerCrop().into(images)
                        play.visibility = View.VISIBLE
                    }
                    images.visibility = View.VISIBLE
                    loading.visibility = View.GONE
                } catch (e: Exception) { Log.println(Log.ASSERT, "Exception Recycler", e.toString()) }
            } catch (e: Exception) { Log.println(Log.ASSERT, "Exception Recycler", e.toString()) }

            openLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =  Intent(mContext, ProfileActivity::class.java)

                    intent.putExtra("UID", IndexData.index[position].getUid())
                    intent.putExtra("NAME", postModel.getName())

                    mContext.startActivity(intent)
                }
            })

            like.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val reference = FirebaseDatabase.getInstance().getReference(USER_DATA)
                            .child(IndexData.index[position].getUid()).child("Post")
                            .child(IndexData.index[position].getPos())

                    // Toggles against the snapshot captured when this listener was set; the write
                    // fires the post's value listener, which runs dataChanged again and installs a
                    // listener with the new state. Every like or unlike also marks the post as
                    // viewed by this user.
                    if (!data.child("Likes").child(UserData(mContext).getUid()).exists())
                        reference.child("Likes").child(UserData(mContext).getUid()).setValue(1)
                    else
                        reference.child("Likes").child(UserData(mContext).getUid()).removeValue()
                    reference.child("Views").child(UserData(mContext).getUid()).setValue(true)
                }
            })

            comment.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val reference = FirebaseDatabase.getInstance().getReference(USER_DATA)
                            .child(IndexData.index[position].getUid()).child("Post")
                            .child(IndexData.index[position].getPos())
                    // Opening comments also counts as a view by this user.
                    reference.child("Views").child(UserData(mContext).getUid()).setValue(true)

                    val intent = Intent(mContext, CommentActivity::class.java)
                    // LINK carries the post's Comment value, the same value the details screen
                    // receives.
                    intent.putExtra("LINK", data.child("Comment").value.toString())
                    intent.putExtra("UID", IndexData.index[position].getUid())
                    intent.putExtra("POS", IndexData.index[position].getPos())
                    mContext.startActivity(intent)
                }
            })

            // Most extras come straight from the snapshot, while CONTENT and VERIFIED come from
            // the parsed model.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, DetailsActivity::class.java)

                    intent.putExtra("UID", IndexData.index[position].getUid())
                    intent.putExtra("POS", IndexData.index[position].getPos())
                    intent.putExtra("CATEGORY", IndexData.index[position].getCategory())
                    intent.putExtra("VIEWS", data.child("Views").childrenCount.toString())
                    intent.putExtra("NAME", data.child("Name").value.toString())
                    intent.putExtra("DATE", data.child("Date").value.toString())
                    intent.putExtra("IMAGE", data.child("Url").value.toString())
                    if (data.child("Likes").child(UserData(mContext).getUid()).exists())
                        intent.putExtra("LIKED", 1)
                    else
                        intent.putExtra("LIKED", 0)
                    intent.putExtra("CONTENT", postModel.getContent())
                    intent.putExtra("TITLE", data.child("Title").value.toString())
                    intent.putExtra("LINK", data.child("Comment").value.toString())
                    intent.putExtra("PHOTO", data.child("Photo").value.toString())
                    intent.putExtra("LIKES", data.child("Likes").childrenCount.toString())
                    intent.putExtra("VERIFIED", postModel.getVer())
                    intent.putExtra("DESCRIPTION", data.child("Desc").value.toString())
                    intent.putExtra("COMMENTS", data.child("Comments").value.toString())

                    // The cast needs the context to be an Activity, and any other context throws
                    // when the row is tapped; the transition override comes after startActivity so
                    // the slide animation applies to the screen just opened.
                    val activity = mContext as Activity
                    mContext.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

                    // Each opening of details either counts toward the interstitial or shows it.
                    loadAd()
                }
            })

            // Stores the parsed post into the PostData created at bind time.
            postData.setData(postModel)
        } catch (e: Exception) {
            Log.println(Log.ASSERT, "Exception", e.toString())
        }
    }

    /**
     * Shows the interstitial when ads are enabled, it is loaded and the user's count has reached
     * the admin interval; otherwise the count grows by one while it is still below the interval.
     * With interval 3 and count 0, three openings raise the count to 3, and the fourth shows the
     * ad if it is loaded; if it is not loaded then, the count stays at 3 and nothing happens.
     */
    private fun loadAd() {
        if (AdminData(mContext).getInterstitialAdEnabled() && mInterstitialAd.isLoaded && AdminData(mContext).getInterstitialInterval() <= UserData(mContext).getInterval()) {
            mInterstitialAd.show()
        } else if (UserData(mContext).getInterval() < AdminData(mContext).getInterstitialInterval()) {
            val data = UserData(mContext)
            data.setInterval(data.getInterval() + 1)
        }
    }
}
