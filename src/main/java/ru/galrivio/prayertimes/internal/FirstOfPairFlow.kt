/*
 * Maps a flow of nullable pairs to their first elements, passing each value through
 * FirstOfPairCollector.
 */
package ru.galrivio.prayertimes.internal

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult

internal class FirstOfPairFlow(
    private val flow: Flow<Pair<Result<TimesAndNextTimeResult>?, *>?>,
) : Flow<Result<TimesAndNextTimeResult>?> {
    /**
     * Each collect call starts a fresh collection of the source flow.
     */
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<Result<TimesAndNextTimeResult>?>) =
        flow.collect(
            FirstOfPairCollector(collector),
        )
}
