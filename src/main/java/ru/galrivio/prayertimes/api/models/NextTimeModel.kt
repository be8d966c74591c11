/*
 * Describes the next prayer time, whether azan or iqama, and computes the milliseconds from now
 * until it, which turn negative once that time has passed.
 */
package ru.galrivio.prayertimes.api.models

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

data class NextTimeModel(
    val name: TimeNames,
    val time: ZonedDateTime,
    val type: TimeType,
) {
    enum class TimeType {
        AZAN,
        IQAMA,
    }

    /**
     * Return in millseconds
     */
    val millsUntilNextTime
        get() = ChronoUnit.MILLIS.between(
            ZonedDateTime.now(),
            time,
        )
}
