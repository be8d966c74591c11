/*
 * Represents a sound-list load as one of three states: loading, a loaded list, or failure.
 */
package ru.galrivio.prayertimes.api.models

sealed interface NotificationSoundResult {
    data object Loading : NotificationSoundResult
    data class Success(val sounds: List<NotificationSound>) : NotificationSoundResult
    data object Failed : NotificationSoundResult
}
