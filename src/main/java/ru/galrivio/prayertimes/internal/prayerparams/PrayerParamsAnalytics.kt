/*
 * Outcome of a prayer params download, with its duration in whole seconds.
 */
package ru.galrivio.prayertimes.internal.prayerparams

internal interface PrayerParamsAnalytics {
    fun success(isChanged: Boolean, seconds: Long, isBackground: Boolean)

    fun failure(seconds: Long, exception: PrayerParamsWorkerException, isBackground: Boolean)
}
