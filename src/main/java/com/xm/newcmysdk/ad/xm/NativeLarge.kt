/*
 * Wraps one feed ad from the Xiaomi mediation SDK behind the INativeAd contract and draws it into
 * a large layout that this class inflates itself. init must run first, because it creates the
 * lateinit mAdFeed. loadAd then requests a single ad, and the SDK answers through onFeedAdLoaded
 * or onFeedAdLoadError, which report ready or failed to the AdLifecycle. showAd inflates the
 * layout once, fills it from the stored ad and registers the views with the SDK, whose show, click
 * and error callbacks are forwarded to the same lifecycle. If showAd is called before a load
 * succeeds, mFeedAd is still null and the container is left untouched.
 */
package com.xm.newcmysdk.ad.xm

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xiaomi.ad.mediation.MMAdConfig
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.feedad.MMAdFeed
import com.xiaomi.ad.mediation.feedad.MMFeedAd
import com.xm.cmycontrol.adsource.AdLifecycle
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.xmad.R
import com.ym.sdk.utils.LogUtil

class NativeLarge : INativeAd, MMAdFeed.FeedAdListener, MMFeedAd.FeedAdInteractionListener {

    private var mActivity: Activity? = null
    private var adContainer: ViewGroup? = null
    private var nativeView: View? = null
    private var mFeedAd: MMFeedAd? = null
    private var mAdViewContainer: ViewGroup? = null
    private var mAdContent: ViewGroup? = null
    private var adConfig: MMAdConfig? = null
    private var posId = ""
    private var adLifecycle: AdLifecycle? = null
    /**
     * Set to false by either load callback, success or error, and read only by the loadAd log
     * line.
     */
    private var isFirstLoad = true


    override fun getPosId(): String {
        return posId
    }

    override fun init(activity: Activity, adLifecycle: AdLifecycle, posId: String) {
        this.posId = posId
        this.adLifecycle = adLifecycle
        this.mActivity = activity
        // Builds the feed and calls onCreate on it, which initialises mAdFeed; calling loadAd
        // before init throws UninitializedPropertyAccessException.
        mAdFeed = MMAdFeed(activity, posId)
        mAdFeed.onCreate()
        LogUtil.d("xiaomiad", "NativeLarge init: $posId"
        )
    }

    private lateinit var mAdFeed: MMAdFeed

    override fun loadAd() {
        LogUtil.d("xiaomiad", "NativeLarge loadAd isFirstLoad = $isFirstLoad"
        )
        // A fresh config is built on every load, so the request always asks for one 240 by 240 ad.
        initAdConfig()
        mAdFeed.load(adConfig, this)
    }

    override fun showAd(adContainer: ViewGroup) {
        this.adContainer = adContainer
        // The layout is inflated with attachToRoot false and kept for later calls, so a second
        // showAd reuses the same view and only refills its contents.
        if (nativeView == null) {
            nativeView = LayoutInflater.from(mActivity).inflate(R.layout.nativa_ad_large, adContainer, false)
        }
        renderAd(adContainer)
    }

    override fun onFeedAdLoaded(list: MutableList<MMFeedAd>?) {
        isFirstLoad = false
        // A null or empty list is reported as a failure with code "-100". Otherwise only the first
        // ad is kept, which matches adCount = 1.
        if (list == null || list.size == 0) {
            adLifecycle?.onAdFailed(this, "-100", "广告数据为空")
        } else {
            mFeedAd = list[0]
            adLifecycle?.onAdReady(this)
            LogUtil.d("xiaomiad", "NativeLarge onFeedAdLoaded:$list"
            )
        }

    }

    override fun onFeedAdLoadError(mmAdError: MMAdError?) {
        LogUtil.d(
            "xiaomiad",
            "NativeLarge onTemplateAdLoadError, errCode = ${mmAdError?.errorCode}, errMsg = ${mmAdError?.errorMessage}"
        )
        isFirstLoad = false
        // If the error is null, errorCode.toString() yields the text "null" and the message falls
        // back to an empty string.
        adLifecycle?.onAdFailed(this, mmAdError?.errorCode.toString(), mmAdError?.errorMessage ?: "")
    }

    override fun onAdShown(feedAd: MMFeedAd?) {
        adLifecycle?.onAdShow(this)
    }

    override fun onAdClicked(feedAd: MMFeedAd?) {
        adLifecycle?.onAdClick(this)
    }

    override fun onAdError(feedAd: MMFeedAd?, mmAdError: MMAdError?) {
        LogUtil.e(
            "xiaomiad",
            "NativeLarge  onError, errCode = ${mmAdError?.errorCode}, errMsg = ${mmAdError?.errorMessage}"
        )
        // An error raised by an ad that has already loaded goes to the same onAdFailed as a load
        // error, so the lifecycle cannot tell the two apart.
        adLifecycle?.onAdFailed(this, mmAdError?.errorCode.toString(), mmAdError?.errorMessage ?: "")
    }


    private fun initAdConfig() {
        adConfig = MMAdConfig()
        adConfig?.apply {
            imageWidth = 240
            imageHeight = 240
            adCount = 1
        }
    }

    override fun getADSourceName(): String {
        return "xm"
    }

    private fun renderAd(adContainer: ViewGroup) {
        val clickTriggerViewList: MutableList<View?> = mutableListOf<View?>()
        var layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(0, 0)
        // Nothing is rendered or attached unless both a loaded ad and the inflated view exist.
        mFeedAd?.let { mFeedAd ->
            nativeView?.let { ad ->
                mAdViewContainer = ad.findViewById<ViewGroup>(R.id.view_ad_container)
                mAdContent = ad.findViewById<ViewGroup>(R.id.view_ad_view)
                // Only the content view is listed as a click trigger, so taps elsewhere in the
                // layout are not registered with the SDK.
                clickTriggerViewList.add(mAdContent)
                ad.findViewById<TextView>(R.id.title_tv).apply {
                    // The title falls back to the description; if both are null, the TextView is
                    // set to null and shows nothing.
                    this.text = mFeedAd.title ?: mFeedAd.description
                }
                ad.findViewById<TextView>(R.id.desc_tv).apply {
                    this.text = mFeedAd.description ?: ""
                }

                ad.findViewById<TextView>(R.id.click_bn).apply {
                    text = "点击下载"
                }
                val adImgView = ad.findViewById<ImageView>(R.id.img_iv)
                // Only the first image is loaded. If the list is empty, the reused ImageView keeps
                // whatever a previous render put there.
                if (mFeedAd.imageList.size > 0) {
                    Glide.with(mActivity!!)
                        .load(mFeedAd.imageList[0].url)
                        .into(adImgView)
                }
                mFeedAd.apply {
                    LogUtil.d(
                        "xiaomiad",
                        "自渲染广告内容:\nadLogo: $adLogo \nbrand: $brand \nctaText: $ctaText \ndescription: $description \ninteractionType: $interactionType \nicon: $icon \nimageList: ${if (imageList.size > 0) imageList[0].url else null} \ntitle: $title \n"
                    )
                }
                // Passes this as the interaction listener, so onAdShown, onAdClicked and onAdError
                // are called back on this object for this ad.
                mFeedAd.registerView(
                    mActivity,
                    mAdViewContainer,
                    mAdContent,
                    clickTriggerViewList,
                    null,
                    layoutParams,
                    this,
                    null
                )
                // The view is detached from any earlier parent before it is added, because addView
                // throws IllegalStateException for a child that already has a parent.
                adContainer.removeAllViews()
                (ad.parent as? ViewGroup)?.removeView(ad)
                adContainer.addView(nativeView)
            }
        }
    }
}
