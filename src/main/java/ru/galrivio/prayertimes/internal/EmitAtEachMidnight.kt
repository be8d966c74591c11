/*
 * Emits Unit just after each local midnight, recomputing the wait from the clock on every loop so
 * delay overruns never add up across days.
 */
package ru.galrivio.prayertimes.internal

import java.time.Clock
import java.time.Duration
import java.time.ZonedDateTime
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

// Waits until the next local midnight of the clock's zone, then emits, for as long as the coroutine is active.
internal suspend fun FlowCollector<Unit>.emitAtEachMidnight(clock: Clock) {
    while (coroutineContext.isActive) {
        val now = ZonedDateTime.now(clock)
        // Start of tomorrow in the clock's zone; atStartOfDay picks the first valid time when a
        // daylight-saving gap skips 00:00.
        val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
        val delayMs = Duration.between(now, nextMidnight).toMillis()
            .coerceAtLeast(0L)
        delay(delayMs)
        emit(Unit)
    }
}
