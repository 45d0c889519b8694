package com.ixnera.foxnews.UIHelper

import android.content.Context
import android.util.AttributeSet

/** The image viewer's pinch-zoomable picture */
class ZoomageView(context: Context, attrs: AttributeSet?) : com.jsibbold.zoomage.ZoomageView(context, attrs)
