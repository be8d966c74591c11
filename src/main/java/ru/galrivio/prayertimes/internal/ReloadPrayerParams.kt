/*
 * Forces the facade's prayerParamsHandler to reload, from within a coroutine.
 */
package ru.galrivio.prayertimes.internal

internal suspend fun PrayerTimeFacadeImpl.reloadPrayerParams() = prayerParamsHandler.forceReload()
