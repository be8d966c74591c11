/*
 * The times of each day of an interval, one entry a day.
 */
package ru.galrivio.prayertimes.api.models

data class TimesByIntervalResult(val times: List<TimesByIntervalModel>)
