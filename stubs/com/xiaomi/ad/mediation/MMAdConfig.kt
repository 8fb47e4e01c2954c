// Stand-in for the ad mediation SDK (an ad service): what a feed load asks for.
package com.xiaomi.ad.mediation

class MMAdConfig {
    var imageWidth = 0
    var imageHeight = 0
    var adCount = 1
}
