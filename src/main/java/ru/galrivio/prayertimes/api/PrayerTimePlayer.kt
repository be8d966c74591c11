/*
 * Declares playback control for notification sounds: play starts a sound for a prayer time and
 * reports through status and finished, both no-ops by default; resume, pause, stop and release act
 * afterwards.
 */
package ru.galrivio.prayertimes.api

import androidx.media3.common.AudioAttributes
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundPlayStatus
import ru.galrivio.prayertimes.api.models.TimeNames

public interface PrayerTimePlayer {

    public fun play(
        sound: NotificationSound,
        timeName: TimeNames,
        status: ((NotificationSoundPlayStatus) -> Unit) = {},
        finished: (() -> Unit) = {},
        attributes: AudioAttributes = AudioAttributes.DEFAULT,
    )

    public fun resume()

    public fun pause()

    public fun stop()

    public fun release()
}
