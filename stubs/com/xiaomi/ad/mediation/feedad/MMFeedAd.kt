// Stand-in for the ad mediation SDK (an ad service): one loaded feed ad and its event reporting.
package com.xiaomi.ad.mediation.feedad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.MMAdImage

class MMFeedAd(val title: String?, val description: String?, val imageList: List<MMAdImage>) {
    val adLogo: MMAdImage? = null
    val brand: String? = null
    val ctaText: String? = null
    val interactionType = 0
    val icon: MMAdImage? = null

    interface FeedAdInteractionListener {
        fun onAdShown(feedAd: MMFeedAd?)
        fun onAdClicked(feedAd: MMFeedAd?)
        fun onAdError(feedAd: MMFeedAd?, mmAdError: MMAdError?)
    }

    /** Clicks on clickViews report onAdClicked; onAdShown follows once adContainer is on screen. */
    fun registerView(
        context: Context?,
        adContainer: ViewGroup?,
        adContent: ViewGroup?,
        clickViews: List<View?>,
        customClickViews: List<View?>?,
        layoutParams: FrameLayout.LayoutParams?,
        listener: FeedAdInteractionListener?,
        downloadListener: Any?
    ) {
        clickViews.forEach { it?.setOnClickListener { listener?.onAdClicked(this) } }
        adContainer?.post { listener?.onAdShown(this) }
    }
}
