/*
 * Forwards each result after replacing the facade's pending refresh with one that waits until the
 * next prayer time, then recomputes and pushes fresh times.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult

internal class NextTimeCollector(
    private val collector: FlowCollector<Result<TimesAndNextTimeResult>>,
    private val facade: PrayerTimeFacadeImpl,
) : FlowCollector<Result<TimesAndNextTimeResult>> {
    override suspend fun emit(value: Result<TimesAndNextTimeResult>) {
        val timesAndNextTimeResult = value.getOrNull()

        // Cancelling first keeps at most one pending refresh, and a failed result only cancels.
        facade.nextTimeJob?.cancel()

        // Refresh the times once the next prayer time is reached
        timesAndNextTimeResult?.let {
            facade.nextTimeJob = facade.coroutineScope.launch(Dispatchers.IO) {
                // A zero or negative delay refreshes at once.
                delay(it.nextTime.millsUntilNextTime)
                facade.updateTimesAndNextTime(facade.getTimesAndNextTime())
            }
        }

        collector.emit(value)
    }
}
