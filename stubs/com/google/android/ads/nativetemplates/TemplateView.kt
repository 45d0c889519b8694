// Stand-in for the native ad templates, which are not served here: the view shows a plain "Ad"
// label once it is given an ad.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Styles are ignored here; the real template applies them to its views.
     */
    fun setStyles(styles: NativeTemplateStyle) {}

    fun setNativeAd(ad: UnifiedNativeAd) {
        removeAllViews()
        addView(TextView(context).apply { text = "Ad" })
    }
}

class NativeTemplateStyle private constructor() {
    class Builder {
        fun build() = NativeTemplateStyle()
    }
}
