/*
 * Builds the list of sounds offered for one prayer time. The list holds the fixed built-in sounds
 * plus the sound currently saved for that time, ordered by type. The saved sound is read
 * synchronously from the notification parameters repository, whose two storages are created once
 * from the context when the use case is constructed.
 */
package ru.galrivio.prayertimes.internal.notifications.usecase

import android.content.Context

import kotlinx.coroutines.runBlocking

import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.usecase.GetLocalNotificationSoundsUsecase
import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository
import ru.galrivio.prayertimes.internal.notifications.timeIsNotificationStorage
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage
import ru.galrivio.prayertimes.internal.prayertime.storage.getDataStore

internal class GetLocalNotificationSoundsUseCaseImpl(context: Context) : GetLocalNotificationSoundsUsecase {

    private val notificationParamsRepository = NotificationParamsRepository(
        context.timeIsNotificationStorage,
        PrayerTimesStorage(context.getDataStore())
    )

    override fun execute(timeName: TimeNames, isPrepare: Boolean): List<NotificationSound> {
        // runBlocking blocks the calling thread until the repository read finishes; Map.getValue
        // throws if the stored map has no entry for timeName.
        val sound = runBlocking {
            notificationParamsRepository.get().getValue(timeName)
        }.let {
            // isPrepare selects the sound of the pre-prayer reminder instead of the main
            // notification.
            if (isPrepare)
                it.prepareNotificationParam.sound
            else
                it.sound
        }

        val sounds = mutableListOf(
            NotificationSound.disabled,
            NotificationSound.silent,
            NotificationSound.default,
            NotificationSound.longSonar,
            NotificationSound.misharyRashid,
            NotificationSound.muhammadNabi
        )

        // The saved sound is appended only when no built-in sound has the same id, so a custom
        // sound appears once and a built-in one is never duplicated.
        sounds.find { it.id == sound.id } ?: sounds.add(sound)

        sortByType(sounds)

        return sounds
    }

    private fun sortByType(list: MutableList<NotificationSound>) {
        // Boolean keys sort false before true, so the stable sort yields any unmatched types
        // first, then Disabled, Silent, Default, Alarm and Adhan last.
        list.sortWith(
            compareBy(
                { it.type == NotificationSoundType.Adhan },
                { it.type == NotificationSoundType.Alarm },
                { it.type == NotificationSoundType.Default },
                { it.type == NotificationSoundType.Silent },
                { it.type == NotificationSoundType.Disabled },
            )
        )
    }
}
