/*
 * Pairs the sound played at a prayer time with the settings for a preparatory notification, and
 * provides ready presets. Every preset keeps the preparatory notification disabled and differs
 * only in its sound.
 */
package ru.galrivio.prayertimes.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Being Parcelable lets it travel inside Android bundles and intents.
 */
@Parcelize
data class NotificationParam(
    val sound: NotificationSound,
    val prepareNotificationParam: PrepareNotificationParam,
) : Parcelable {

    companion object {

        /**
         * Turns off both the main sound and the preparatory notification.
         */
        val disabled = NotificationParam(
            sound = NotificationSound.disabled,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )

        /**
         * The remaining presets each select one sound and leave the preparatory notification off.
         */
        val default = NotificationParam(
            sound = NotificationSound.default,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )

        val silent = NotificationParam(
            sound = NotificationSound.silent,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )

        val longSonar = NotificationParam(
            sound = NotificationSound.longSonar,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )

        val adhanMisharyRashid = NotificationParam(
            sound = NotificationSound.misharyRashid,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )

        val adhanMuhammadNabi = NotificationParam(
            sound = NotificationSound.muhammadNabi,
            prepareNotificationParam = PrepareNotificationParam.disabled,
        )
    }
}
