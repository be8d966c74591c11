/*
 * Pairs a TimeNames value with a zoned date-time; the time can be reassigned after construction.
 */
package ru.galrivio.prayertimes.api.models

import java.time.ZonedDateTime

data class TimeModel(val name: TimeNames, var time: ZonedDateTime)
