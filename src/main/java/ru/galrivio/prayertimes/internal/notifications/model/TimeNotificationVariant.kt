/*
 * Two notification variants, made Parcelable through @Parcelize so they can be put into Intents
 * and Bundles.
 */
package ru.galrivio.prayertimes.internal.notifications.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
enum class TimeNotificationVariant : Parcelable {
    TIME, PREPARE_TIME
}
