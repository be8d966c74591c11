package ru.galrivio.prayertimes.internal.data.util

import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames

/**
 * Keeps names flagged true, in their original order.
 */
internal fun List<Pair<TimeNames, Boolean>>.filterShowTimes(): List<TimeNames> = filter { it.second }.map { it.first }

// Moves QIYAM entries to the end, keeping the order of the others
internal fun List<TimeModel>.sortByTimeName(): List<TimeModel> = sortedBy { it.name == TimeNames.QIYAM }
