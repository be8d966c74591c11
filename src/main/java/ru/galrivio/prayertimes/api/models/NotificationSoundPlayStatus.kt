/*
 * Sealed play states for a notification sound: loading with a percent, success, or failure.
 */
package ru.galrivio.prayertimes.api.models

sealed interface NotificationSoundPlayStatus {

    class Loading(val percent: Int) : NotificationSoundPlayStatus

    data object Success : NotificationSoundPlayStatus

    data object Failure : NotificationSoundPlayStatus
}
