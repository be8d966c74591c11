package ru.galrivio.prayertimes.api.models

import androidx.compose.runtime.internal.StabilityInferred

import java.time.ZonedDateTime

/**
 * time is a var, so equality and hash change when it is reassigned.
 */
@StabilityInferred(parameters = 0)
data class TimeModel(val name: TimeNames, var time: ZonedDateTime)
