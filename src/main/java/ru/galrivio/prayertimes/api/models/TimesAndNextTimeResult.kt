/*
 * A day's times with their iqamas, the next shown time, and where they were computed for.
 */
package ru.galrivio.prayertimes.api.models

import java.time.ZonedDateTime

data class TimesAndNextTimeResult(
    val times: List<TimeModel>,
    val iqamas: List<TimeModel>?,
    val nextTime: NextTimeModel,
    val cityName: String?,
    val isCurrentLocation: Boolean,
) {
    /**
     * The time now in effect: the latest of times that has already begun, or null before the first.
     */
    val playerTime: TimeModel?
        get() = times.filter { !it.time.isAfter(ZonedDateTime.now()) }.maxByOrNull { it.time }
}
