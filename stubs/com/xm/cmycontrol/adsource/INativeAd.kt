// Stand-in for the host ad-control layer's contract: what it calls on a native ad adapter.
package com.xm.cmycontrol.adsource

import android.app.Activity
import android.view.ViewGroup

interface INativeAd {
    fun getPosId(): String
    fun init(activity: Activity, adLifecycle: AdLifecycle, posId: String)
    fun loadAd()
    fun showAd(adContainer: ViewGroup)
    fun getADSourceName(): String
}
