/*
 * Selects and orders prayer times. filterShowTimes keeps the names flagged true, and
 * sortByTimeName orders models by the fixed rank from selectorByTimeName rather than by clock
 * time.
 */
package ru.galrivio.prayertimes.internal.prayertime.util

import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames

internal fun List<Pair<TimeNames, Boolean>>.filterShowTimes(): List<TimeNames> {
    // Input order is kept, and duplicate names pass through unchanged.
    return filter { it.second }.map { it.first }
}

internal fun List<TimeModel>.sortByTimeName(): List<TimeModel> {
    // sortedBy is stable, so models that share a name keep their relative order.
    return sortedBy { it.name.selectorByTimeName() }
}

// Position of the time within the day, used as sort key
internal fun TimeNames.selectorByTimeName(): Int {
    // The when has no else branch, so any new TimeNames entry must be given a rank here.
    return when (this) {
        TimeNames.IMSAK -> 1
        TimeNames.FAJR -> 2
        TimeNames.SUNRISE -> 3
        TimeNames.DUHA -> 4
        TimeNames.AL_DAWHA_AL_KUBRĀ -> 5
        TimeNames.ZENITH -> 6
        TimeNames.DHUHR -> 7
        TimeNames.ASR -> 8
        TimeNames.KARĀHAH -> 9
        TimeNames.SUNSET -> 10
        TimeNames.MAGHRIB -> 11
        TimeNames.ISHA -> 12
        TimeNames.MIDNIGHT -> 13
        TimeNames.QIYAM -> 14
    }
}
