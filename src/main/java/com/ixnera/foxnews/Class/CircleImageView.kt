package com.ixnera.foxnews.Class

import android.content.Context
import android.util.AttributeSet

/** The author's round photo */
class CircleImageView(context: Context, attrs: AttributeSet?) : de.hdodenhof.circleimageview.CircleImageView(context, attrs)
