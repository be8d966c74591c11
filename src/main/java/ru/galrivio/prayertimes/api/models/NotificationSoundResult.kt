package ru.galrivio.prayertimes.api.models

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Loading, Success with the sound list, or Failed with no error detail.
 */
sealed interface NotificationSoundResult {
    @StabilityInferred(parameters = 1)
    data object Loading : NotificationSoundResult
    data class Success(val sounds: List<NotificationSound>) : NotificationSoundResult
    @StabilityInferred(parameters = 1)
    data object Failed : NotificationSoundResult
}
