// Stand-in for the ad mediation SDK (an ad service): an image of an ad.
package com.xiaomi.ad.mediation

class MMAdImage(val url: String)
