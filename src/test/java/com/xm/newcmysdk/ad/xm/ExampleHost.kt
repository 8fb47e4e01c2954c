// The start: a short example host doing the host ad-control layer's part under Robolectric.
// Run by the README's start command with -Dlayout=large|middle -DposId=... -Dads.file=...
package com.xm.newcmysdk.ad.xm

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.xm.cmycontrol.adsource.AdLifecycle
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.xmad.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs one ad end to end and prints every callback and shown view text to stdout.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // Only "middle" selects NativeMiddle; any other value, or none, selects NativeLarge.
        val nativeAd: INativeAd = if (System.getProperty("layout") == "middle") NativeMiddle() else NativeLarge()
        nativeAd.init(activity, object : AdLifecycle {
            override fun onAdReady(ad: INativeAd) {
                println("onAdReady ${ad.getADSourceName()} ${ad.getPosId()}")
                // Showing happens inside the ready callback, so the container is filled before
                // loadAd returns, if the ad is ready by then.
                ad.showAd(container)
            }

            override fun onAdFailed(ad: INativeAd, code: String, msg: String) =
                println("onAdFailed ${ad.getADSourceName()} ${ad.getPosId()} code=$code msg=$msg")

            override fun onAdShow(ad: INativeAd) = println("onAdShow ${ad.getADSourceName()} ${ad.getPosId()}")

            override fun onAdClick(ad: INativeAd) = println("onAdClick ${ad.getADSourceName()} ${ad.getPosId()}")
        }, System.getProperty("posId", ""))
        nativeAd.loadAd()
        // An empty container means the load failed or nothing was shown; the findViewById calls
        // below would then return null.
        if (container.childCount == 0) return
        for (id in listOf(R.id.title_tv, R.id.desc_tv, R.id.click_bn)) {
            // Prints lines like "title_tv: Title", using the resource entry name as the label.
            println("${activity.resources.getResourceEntryName(id)}: ${container.findViewById<TextView>(id).text}")
        }
        val image = container.findViewById<ImageView>(R.id.img_iv)
        awaitImage(image)
        println("img_iv holds an image: ${image.drawable != null}")
        // Clicking the ad root view prints an onAdClick line only if the adapter registered it as
        // a click view.
        container.findViewById<View>(R.id.view_ad_view).performClick()
    }
}

/** Glide decodes on its own threads: idles the main looper until image holds a drawable, 5 s at most. */
fun awaitImage(image: ImageView) {
    val deadline = System.currentTimeMillis() + 5000
    // Stops at whichever comes first, a drawable or the deadline; a timeout leaves the drawable
    // null without throwing.
    while (image.drawable == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        // Each pass runs the tasks queued on the main looper, where the loaded image is set on the
        // view.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
