/*
 * Adapts a Xiaomi mediation feed ad to INativeAd and renders it into the middle-sized layout,
 * nativa_ad_middle. The flow runs in order: init creates the lateinit MMAdFeed, loadAd requests
 * one ad, and the load callbacks store the first ad and report ready, or report failed, to the
 * AdLifecycle. showAd inflates the layout once, copies text and the first image into it and
 * registers the views with the SDK, which then reports show, click and error events back through
 * this object. mFeedAd and nativeView carry state between these steps, so rendering happens only
 * after a successful load.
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

class NativeMiddle : INativeAd, MMAdFeed.FeedAdListener, MMFeedAd.FeedAdInteractionListener {

    private var mActivity: Activity? = null
    private var adContainer: ViewGroup? = null
    private var nativeView: View? = null
    private var mFeedAd: MMFeedAd? = null
    private var mAdViewContainer: ViewGroup? = null
    private var mAdContent: ViewGroup? = null
    private var adConfig: MMAdConfig? = null
    private var posId = ""
    private var adLifecycle: AdLifecycle? = null


    override fun getPosId(): String {
        return posId
    }

    override fun init(activity: Activity, adLifecycle: AdLifecycle, posId: String) {
        this.posId = posId
        this.adLifecycle = adLifecycle
        this.mActivity = activity
        // Creating the feed here is what initialises the lateinit mAdFeed; any loadAd call that
        // comes before init throws.
        mAdFeed = MMAdFeed(activity, posId)
        mAdFeed.onCreate()
        LogUtil.d("xiaomiad", "NativeMiddle init:$posId")
    }

    private lateinit var mAdFeed: MMAdFeed

    override fun loadAd() {
        LogUtil.d("xiaomiad", "NativeMiddle loadAd isFirstLoad")
        // The config is rebuilt for each request and always asks for one 240 by 240 ad.
        initAdConfig()
        mAdFeed.load(adConfig, this)
    }

    override fun showAd(adContainer: ViewGroup) {
        this.adContainer = adContainer
        if (nativeView == null) {
            // Inflated once with attachToRoot false; later calls reuse this view instead of
            // inflating again.
            nativeView = LayoutInflater.from(mActivity).inflate(R.layout.nativa_ad_middle, adContainer, false)
        }
        renderAd(adContainer)
    }

    override fun onFeedAdLoaded(list: MutableList<MMFeedAd>?) {
        // A missing or empty result counts as a failure with code "-100"; otherwise only the first
        // ad is stored.
        if (list == null || list.size == 0) {
            adLifecycle?.onAdFailed(this, "-100", "广告数据为空")
        } else {
            mFeedAd = list[0]
            adLifecycle?.onAdReady(this)
            LogUtil.d("xiaomiad", "NativeMiddle onFeedAdLoaded:$list")
        }

    }

    override fun onFeedAdLoadError(mmAdError: MMAdError?) {
        LogUtil.d(
            "xiaomiad",
            "NativeMiddle onTemplateAdLoadError, errCode = ${mmAdError?.errorCode}, errMsg = ${mmAdError?.errorMessage}"
        )
        // With a null error, the code is reported as the string "null" and the message as an empty
        // string.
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
            "NativeMiddle  onError, errCode = ${mmAdError?.errorCode}, errMsg = ${mmAdError?.errorMessage}"
        )
        // Post-load errors from the ad reuse onAdFailed, the same callback as load failures.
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
        // If no ad has loaded or the view is missing, the method returns without changing the
        // container.
        mFeedAd?.let { mFeedAd ->
            nativeView?.let { ad ->
                mAdViewContainer = ad.findViewById(R.id.view_ad_container)
                mAdContent = ad.findViewById(R.id.view_ad_view)
                // The content view is the only click trigger passed to registerView.
                clickTriggerViewList.add(mAdContent)
                ad.findViewById<TextView>(R.id.title_tv).apply {
                    // Shows the description when the title is null.
                    this.text = mFeedAd.title ?: mFeedAd.description
                }
                ad.findViewById<TextView>(R.id.desc_tv).apply {
                    this.text = mFeedAd.description ?: ""
                }

                ad.findViewById<TextView>(R.id.click_bn).apply {
                    text = "点击下载"
                }
                val adImgView = ad.findViewById<ImageView>(R.id.img_iv)
                // Loads only the first image; with no images, the reused ImageView keeps the image
                // from any earlier render.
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
                // Registering with this as the listener is what routes the show, click and error
                // callbacks back into this class.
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
                // Clears the host container and removes the reused view from its old parent first,
                // since adding a child that still has a parent throws IllegalStateException.
                adContainer.removeAllViews()
                (ad.parent as? ViewGroup)?.removeView(ad)
                adContainer.addView(nativeView)
            }
        }
    }
}
