/*
 * Builds the list of sounds offered for one time's notification, or for its preparatory
 * notification when isPrepare is true. It reads the stored params, takes the currently chosen
 * sound, and adds it to a fixed built-in set if its id is missing. It then sorts the list by sound
 * type.
 */
package ru.galrivio.prayertimes.internal.domain.usecase

import android.content.Context

import kotlinx.coroutines.runBlocking

import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.usecase.GetLocalNotificationSoundsUsecase
import ru.galrivio.prayertimes.internal.data.repository.NotificationParamsRepository

internal class GetLocalNotificationSoundsUseCaseImpl(
    context: Context,
) : GetLocalNotificationSoundsUsecase {
    private val notificationParamsRepository = NotificationParamsRepository(context)

    override fun execute(timeName: TimeNames, isPrepare: Boolean): List<NotificationSound> {
        // runBlocking blocks the calling thread until the repository's suspending get returns.
        val notificationParams = runBlocking { notificationParamsRepository.get() }
        val currentParams = notificationParams.getValue(timeName)
        val currentSound =
            (if (isPrepare) {
                    currentParams.prepareNotificationParam.sound
                } else {
                    currentParams.sound
                })

        val sounds = mutableListOf(
            NotificationSound.disabled,
            NotificationSound.silent,
            NotificationSound.default,
            NotificationSound.longSonar,
            NotificationSound.misharyRashid,
            NotificationSound.muhammadNabi,
        )

        // Matching by id keeps a custom chosen sound selectable without duplicating a built-in
        // one.
        if (sounds.find { it.id == currentSound.id } == null) {
            sounds.add(currentSound)
        }

        sounds.sortByType()

        return sounds
    }

    /**
     * Booleans compare false before true, key by key, so the result runs: any other types, then
     * Disabled, Silent, Default, Alarm and Adhan. sortWith is stable, so sounds of equal type keep
     * their insertion order.
     */
    private fun MutableList<NotificationSound>.sortByType() = sortWith(
        compareBy(
            { it.type == NotificationSoundType.Adhan },
            { it.type == NotificationSoundType.Alarm },
            { it.type == NotificationSoundType.Default },
            { it.type == NotificationSoundType.Silent },
            { it.type == NotificationSoundType.Disabled }
        )
    )
}
