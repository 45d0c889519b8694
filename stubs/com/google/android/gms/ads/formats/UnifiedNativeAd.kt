// Stand-in for Google Mobile Ads' native ad (see ../Ads.kt): an ad with no content.
package com.google.android.gms.ads.formats

class UnifiedNativeAd {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}
