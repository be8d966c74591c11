/*
 * Schedules PrayerParamsWorker's periodic work using the facade's application context.
 */
package ru.galrivio.prayertimes.internal

import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker

internal fun PrayerTimeFacadeImpl.enqueuePrayerParamsWork() =
    PrayerParamsWorker.enqueuePeriodicWork(applicationContext)
