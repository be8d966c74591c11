/*
 * Recomputes times and the next time once at collection start, then on every midnightFlow
 * emission.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal suspend fun PrayerTimeFacadeImpl.observeStartLifecycle() {
    // Suspends for as long as midnightFlow keeps emitting.
    midnightFlow()
        .onStart { emit(Unit) }
        .onEach { updateTimesAndNextTime(getTimesAndNextTime()) }
        .collect()
}
