/*
 * Flow of time-name lists where every list is run through filterShowTimes before reaching the
 * collector.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.galrivio.prayertimes.api.models.TimeNames

class FilteredTimesFlow(
    private val upstream: Flow<List<TimeNames>>,
) : Flow<List<TimeNames>> {
    override suspend fun collect(collector: FlowCollector<List<TimeNames>>) {
        // Each collect call wraps its own collector, so filtering runs per collection.
        upstream.collect(FilteredTimesCollector(collector))
    }
}
