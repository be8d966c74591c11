/*
 * One day of an interval with its times.
 */
package ru.galrivio.prayertimes.api.models

import java.time.LocalDate

data class TimesByIntervalModel(val date: LocalDate, val times: List<TimeModel>)
