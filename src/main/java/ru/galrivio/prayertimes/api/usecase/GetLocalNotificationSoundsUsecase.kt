/*
 * Declares a synchronous lookup that returns notification sounds chosen by prayer time name and
 * the isPrepare flag.
 */
package ru.galrivio.prayertimes.api.usecase

import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.TimeNames

interface GetLocalNotificationSoundsUsecase {
    fun execute(timeName: TimeNames, isPrepare: Boolean): List<NotificationSound>
}
