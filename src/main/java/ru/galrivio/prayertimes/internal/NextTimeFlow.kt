/*
 * Wraps a results flow so each value passes through NextTimeCollector, which reschedules the
 * facade's refresh before forwarding it.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult

internal class NextTimeFlow(
    private val flow: Flow<Result<TimesAndNextTimeResult>>,
    private val facade: PrayerTimeFacadeImpl,
) : Flow<Result<TimesAndNextTimeResult>> {
    /**
     * Every collect call builds a new NextTimeCollector, but all of them share the facade's job.
     */
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<Result<TimesAndNextTimeResult>>) =
        flow.collect(
            collector = NextTimeCollector(collector, facade),
        )
}
