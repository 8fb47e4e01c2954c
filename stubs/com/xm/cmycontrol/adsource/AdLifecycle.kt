// Stand-in for the host ad-control layer's contract: the callbacks an adapter reports to.
package com.xm.cmycontrol.adsource

interface AdLifecycle {
    fun onAdReady(ad: INativeAd)
    fun onAdFailed(ad: INativeAd, code: String, msg: String)
    fun onAdShow(ad: INativeAd)
    fun onAdClick(ad: INativeAd)
}
