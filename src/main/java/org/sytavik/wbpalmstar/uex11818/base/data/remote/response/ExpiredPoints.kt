package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The user's points that expire next, and when (ms). */
data class ExpiredPoints(val points: Double?, val expiredTime: Long?)
