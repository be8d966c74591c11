/*
 * Adds an epoch-millisecond conversion to ZonedDateTime whose result is always a multiple of 1000.
 */
package ru.galrivio.prayertimes.internal.prayertime.util

import java.time.ZonedDateTime

// Milliseconds since the epoch, at whole-second precision
internal fun ZonedDateTime.toEpochMilli(): Long {
    return this.toEpochSecond() * 1000
}
