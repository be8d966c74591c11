/*
 * Forwards each pair's first element downstream and discards the second.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.flow.FlowCollector
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult

internal class FirstOfPairCollector(
    private val collector: FlowCollector<Result<TimesAndNextTimeResult>?>,
) : FlowCollector<Pair<Result<TimesAndNextTimeResult>?, Any?>?> {
    override suspend fun emit(value: (Pair<Result<TimesAndNextTimeResult>?, Any?>)?) {
        // A null pair is passed on as null rather than skipped.
        collector.emit(value?.first)
    }
}
