/*
 * Collector decorator that filters each list with filterShowTimes and forwards the result to the
 * wrapped collector.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.flow.FlowCollector
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.prayertime.util.filterShowTimes

class FilteredTimesCollector(
    private val collector: FlowCollector<List<TimeNames>>,
) : FlowCollector<List<TimeNames>> {
    override suspend fun emit(value: List<TimeNames>) {
        val filteredTimes = value.filterShowTimes()
        // Every upstream list gives exactly one downstream emission, even when filtering leaves it
        // empty.
        collector.emit(filteredTimes)
    }
}
