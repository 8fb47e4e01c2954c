// Stand-in for the ad mediation SDK (an ad service): serves feed ads from the local inventory
// file named by the system property ads.file, one ad a line: posId|title|description|url,url...
package com.xiaomi.ad.mediation.feedad

import android.content.Context
import com.xiaomi.ad.mediation.MMAdConfig
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.MMAdImage
import java.io.File

class MMAdFeed(context: Context, private val posId: String) {

    interface FeedAdListener {
        fun onFeedAdLoaded(list: MutableList<MMFeedAd>?)
        fun onFeedAdLoadError(mmAdError: MMAdError?)
    }

    fun onCreate() {
        // The stand-in keeps no state between loads.
    }

    fun load(config: MMAdConfig?, listener: FeedAdListener) {
        val file = System.getProperty("ads.file")?.let { File(it) }
        when {
            posId.isBlank() -> listener.onFeedAdLoadError(MMAdError(-1, "posId is blank"))
            file == null || !file.canRead() -> listener.onFeedAdLoadError(MMAdError(-2, "ads file not readable: $file"))
            else -> listener.onFeedAdLoaded(file.readLines().map { it.split('|') }
                .filter { it[0] == posId }
                .take((config ?: MMAdConfig()).adCount)
                .map { f ->
                    val field = { i: Int -> f.getOrNull(i)?.ifEmpty { null } }
                    MMFeedAd(field(1), field(2), field(3)?.split(',')?.map { MMAdImage(it) } ?: emptyList())
                }.toMutableList())
        }
    }
}
