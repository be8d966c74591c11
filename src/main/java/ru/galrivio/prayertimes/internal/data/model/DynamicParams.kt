package ru.galrivio.prayertimes.internal.data.model

import ru.galrivio.prayertimes.api.models.TimeNames

/**
 * Each call builds a new mutable map, so edits are not shared. All eleven listed times start at
 * 0.0.
 */
fun getOffsets(): MutableMap<TimeNames, Double> {
    return mutableMapOf(
        TimeNames.IMSAK to 0.0,
        TimeNames.FAJR to 0.0,
        TimeNames.SUNRISE to 0.0,
        TimeNames.DUHA to 0.0,
        TimeNames.DHUHR to 0.0,
        TimeNames.ASR to 0.0,
        TimeNames.SUNSET to 0.0,
        TimeNames.MAGHRIB to 0.0,
        TimeNames.ISHA to 0.0,
        TimeNames.MIDNIGHT to 0.0,
        TimeNames.QIYAM to 0.0
    )
}
