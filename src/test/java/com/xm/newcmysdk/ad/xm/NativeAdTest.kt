/*
 * Checks both native ad adapters against one set of expectations under Robolectric. Each parameter
 * row supplies a factory for a fresh adapter and the orientation its ad view should have. Every
 * lifecycle callback is recorded as a string in events, and the assertions check the order of
 * those strings and the views placed in container. The init block writes a temporary inventory and
 * points ads.file at it before any load reads it.
 */
package com.xm.newcmysdk.ad.xm

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.feedad.MMFeedAd
import com.xm.cmycontrol.adsource.AdLifecycle
import com.xm.cmycontrol.adsource.INativeAd
import com.xm.xmad.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ParameterizedRobolectricTestRunner::class)
class NativeAdTest(private val newAd: () -> INativeAd, private val orientation: Int) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters
        fun adapters() = listOf(
            arrayOf<Any>({ NativeLarge() }, LinearLayout.VERTICAL),
            arrayOf<Any>({ NativeMiddle() }, LinearLayout.HORIZONTAL)
        )
    }

    /**
     * All ads created in one test append here, so each list holds the callbacks of the whole test
     * in call order.
     */
    private val events = mutableListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }

    init {
        val inventory = File.createTempFile("ads", ".txt").apply { deleteOnExit() }
        // posId "listed" has a title, a description and two image URLs. "untitled" has an empty
        // title and an empty image field, which the feed turns into a null title and no images.
        inventory.writeText("listed|Title|Desc|example/ad.png,missing.png\nuntitled||Only desc|\n")
        // The property is JVM-wide, so each new test instance overwrites it with its own file.
        System.setProperty("ads.file", inventory.path)
    }

    private fun ad(posId: String): INativeAd {
        return newAd().apply {
            init(activity, object : AdLifecycle {
                override fun onAdReady(ad: INativeAd) { events += "ready" }
                override fun onAdFailed(ad: INativeAd, code: String, msg: String) { events += "failed $code $msg" }
                override fun onAdShow(ad: INativeAd) { events += "show" }
                override fun onAdClick(ad: INativeAd) { events += "click" }
            }, posId)
        }
    }

    private fun text(id: Int) = container.findViewById<TextView>(id).text.toString()

    @Test
    fun loadReportsReadyOrFailure() {
        listOf("listed", "nothing", " ").forEach { ad(it).loadAd() }
        // "listed" matches a line and reports ready. "nothing" matches none, so the feed delivers
        // an empty list that is expected to come back as -100. " " is blank, so the feed itself
        // reports -1 with its message.
        assertEquals(listOf("ready", "failed -100 广告数据为空", "failed -1 posId is blank"), events)
    }

    @Test
    fun showPutsTheLoadedAdInPlaceOfTheContainersContent() {
        val placeholder = View(activity).also { container.addView(it) }
        ad("listed").showAd(container)
        // Showing before loading must leave the container's existing content untouched.
        assertSame(placeholder, container.getChildAt(0))

        ad("listed").apply { loadAd(); showAd(container) }
        // A loaded ad replaces the placeholder rather than being added next to it.
        assertEquals(1, container.childCount)
        assertEquals(orientation, container.findViewById<LinearLayout>(R.id.view_ad_view).orientation)
        // The button is expected to carry fixed text, because the feed ad's ctaText is always
        // null.
        assertEquals(listOf("Title", "Desc", "点击下载"), listOf(R.id.title_tv, R.id.desc_tv, R.id.click_bn).map(::text))
        val image = container.findViewById<ImageView>(R.id.img_iv)
        awaitImage(image)
        assertNotNull(image.drawable)

        ad("untitled").apply { loadAd(); showAd(container) }
        // With no title, the description is expected to fill the title view.
        assertEquals("Only desc", text(R.id.title_tv))

        val other = FrameLayout(activity)
        // Showing the same loaded ad a second time must also fill the second container.
        ad("listed").apply { loadAd(); showAd(container); showAd(other) }
        assertNotNull(other.findViewById<View>(R.id.view_ad_view))
    }

    @Test
    fun eventsOfTheShownAdReachTheHost() {
        val ad = ad("listed").apply { loadAd(); showAd(container) }
        // Runs the onAdShown that registerView posts to the container, so "show" is recorded
        // before "click".
        shadowOf(Looper.getMainLooper()).idle()
        container.findViewById<View>(R.id.view_ad_view).performClick()
        (ad as MMFeedAd.FeedAdInteractionListener).onAdError(null, MMAdError(7, "render failed"))
        // The adapter is its own interaction listener, so the SDK error code 7 arrives at the host
        // as the string "7".
        assertEquals(listOf("ready", "show", "click", "failed 7 render failed"), events)
    }
}
