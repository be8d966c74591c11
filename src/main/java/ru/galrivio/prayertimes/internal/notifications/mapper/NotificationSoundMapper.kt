package ru.galrivio.prayertimes.internal.notifications.mapper

import android.content.ContentResolver
import android.net.Uri
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.internal.notifications.model.NotificationSoundDTO

/**
 * The result keeps the list's order and size, but one unknown type string makes the whole call
 * throw, so no partial list comes back.
 */
internal fun List<NotificationSoundDTO>.toDomain(): List<NotificationSound> {
    return this.map {
        NotificationSound(
            it.id,
            it.name,
            it.type.mapType(),
            it.countryCode,
            it.detail,
            it.fajrTimeRange,
            it.mapUri()
        )
    }
}

/**
 * Matching is exact and case-sensitive: "Azan" becomes Adhan, and any other string throws
 * ClassNotFoundException.
 */
private fun String.mapType(): NotificationSoundType {
    return when (this) {
        "Silent" -> NotificationSoundType.Silent
        "Default" -> NotificationSoundType.Default
        "Azan" -> NotificationSoundType.Adhan
        "Alarm" -> NotificationSoundType.Alarm
        "Disabled" -> NotificationSoundType.Disabled
        else -> throw ClassNotFoundException("Not found notification sound type $this")
    }
}

/** Bundled sounds resolve to raw resources; all others use the sound's own URL. */
private fun NotificationSoundDTO.mapUri(): String? {
    // Each bundled URI has the android.resource scheme with the numeric resource id as its path,
    // as with R.raw.sonar for "Long_Sonar".
    return when (this.id) {
        "Default" -> Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .path(R.raw.nota.toString()).build().toString()

        "Mishary_Rashid_Alafasy" -> Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .path(R.raw.mishary_rashid_fajr.toString()).build().toString()

        "Long_Sonar" -> Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .path(R.raw.sonar.toString()).build().toString()

        "Muhammad-Nabi" -> Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .path(R.raw.muhammad_nabi_fajr.toString()).build().toString()

        else -> this.url
    }
}
