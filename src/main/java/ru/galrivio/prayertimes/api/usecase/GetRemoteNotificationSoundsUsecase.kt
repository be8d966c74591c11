/*
 * The execute method returns nothing, so callers read its outcome from the sounds StateFlow.
 */
package ru.galrivio.prayertimes.api.usecase

import kotlinx.coroutines.flow.StateFlow
import ru.galrivio.prayertimes.api.models.NotificationSoundResult

interface GetRemoteNotificationSoundsUsecase {
    fun execute()
    val sounds: StateFlow<NotificationSoundResult>
}
