// Stand-in for Google Mobile Ads, which is not served here and whose ad service is not rebuilt:
// an interstitial loads when asked and, shown, reports itself closed; a native loader hands its
// listener an empty ad on the main thread, and, as the real SDK, loads only when asked from it.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.UnifiedNativeAd

private val main = Handler(Looper.getMainLooper())

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * Marks the ad loaded at once and never calls onAdLoaded, whereas the real SDK loads
     * asynchronously and then calls onAdLoaded or onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        isLoaded = false
        main.post { adListener?.onAdClosed() }
    }
}

class AdLoader private constructor(private val onLoaded: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?, private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "loadAd must be called on the main UI thread." }
        main.post {
            onLoaded?.onUnifiedNativeAdLoaded(UnifiedNativeAd())
            listener?.onAdLoaded()
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var onLoaded: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forUnifiedNativeAd(onLoaded: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { this.onLoaded = onLoaded }

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }

        fun build() = AdLoader(onLoaded, listener)
    }
}
