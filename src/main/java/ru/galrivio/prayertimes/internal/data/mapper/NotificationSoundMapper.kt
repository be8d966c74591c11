/*
 * Converts notification sound DTOs into domain NotificationSound objects, copying most fields
 * directly and deriving type and uri through two private helpers. A type string outside the five
 * known names throws, which aborts the whole list conversion. Bundled sounds get an
 * android.resource uri built from a raw resource id; any other id keeps the DTO's url.
 */
package ru.galrivio.prayertimes.internal.data.mapper

import android.net.Uri
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.internal.data.model.NotificationSoundDTO

internal fun List<NotificationSoundDTO>.toDomain(): List<NotificationSound> {
    return map { dto ->
        NotificationSound(
            id = dto.id,
            name = dto.name,
            type = mapType(dto.type),
            countryCode = dto.countryCode,
            detail = dto.detail,
            fajrTimeRange = dto.fajrTimeRange,
            uri = mapUri(dto)
        )
    }
}

/**
 * Exact, case-sensitive match on the wire string; note "Azan" becomes NotificationSoundType.Adhan.
 */
private fun mapType(type: String): NotificationSoundType {
    return when (type) {
        "Silent" -> NotificationSoundType.Silent
        "Default" -> NotificationSoundType.Default
        "Azan" -> NotificationSoundType.Adhan
        "Alarm" -> NotificationSoundType.Alarm
        "Disabled" -> NotificationSoundType.Disabled
        else -> throw ClassNotFoundException("Not found notification sound type $type")
    }
}

/**
 * Chooses by id, not type: id "Long_Sonar" gives a uri whose path is R.raw.sonar's numeric id.
 */
private fun mapUri(sound: NotificationSoundDTO): String? {
    return when (sound.id) {
        "Default" -> Uri.Builder().scheme("android.resource").path(R.raw.nota.toString()).build().toString()
        "Mishary_Rashid_Alafasy" -> Uri.Builder().scheme("android.resource").path(R.raw.mishary_rashid_fajr.toString()).build().toString()
        "Long_Sonar" -> Uri.Builder().scheme("android.resource").path(R.raw.sonar.toString()).build().toString()
        "Muhammad-Nabi" -> Uri.Builder().scheme("android.resource").path(R.raw.muhammad_nabi_fajr.toString()).build().toString()
        else -> sound.url
    }
}
