/*
 * Kinds of sound a notification can use, parcelable for bundles.
 */
package ru.galrivio.prayertimes.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class NotificationSoundType : Parcelable {
    Disabled,
    Silent,
    Default,
    Alarm,
    Adhan,
}
