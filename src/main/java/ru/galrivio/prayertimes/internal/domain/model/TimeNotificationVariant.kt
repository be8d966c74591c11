/*
 * Two notification variants; @Parcelize makes them writable to a Parcel.
 */
package ru.galrivio.prayertimes.internal.domain.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
enum class TimeNotificationVariant : Parcelable {
    TIME,
    PREPARE_TIME
}
