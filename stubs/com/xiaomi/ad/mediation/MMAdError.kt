// Stand-in for the ad mediation SDK (an ad service): an error it reports.
package com.xiaomi.ad.mediation

class MMAdError(val errorCode: Int, val errorMessage: String?)
