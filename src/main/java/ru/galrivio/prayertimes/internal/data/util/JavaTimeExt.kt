package ru.galrivio.prayertimes.internal.data.util

import java.time.ZonedDateTime

/**
 * The sub-second part is dropped, so 12:00:00.750 becomes a whole-second value.
 */
internal fun ZonedDateTime.toEpochMilli(): Long = toEpochSecond() * 1000

/**
 * Возвращает текущее время с указанием TimeZone
 */
internal fun ZonedDateTime.currentByZone(): ZonedDateTime = ZonedDateTime.now(zone)
