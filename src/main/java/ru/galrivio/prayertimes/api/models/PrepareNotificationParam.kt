/*
 * Settings for a notification sent ahead of a prayer time: whether it fires, an optional offset
 * and its sound.
 */
package ru.galrivio.prayertimes.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrepareNotificationParam(
    val isEnabled: Boolean,
    val offset: Int?,
    val sound: NotificationSound,
) : Parcelable {

    companion object {

        /**
         * Off, with no offset and the disabled sound.
         */
        val disabled = PrepareNotificationParam(
            isEnabled = false,
            offset = null,
            sound = NotificationSound.disabled,
        )
    }
}
