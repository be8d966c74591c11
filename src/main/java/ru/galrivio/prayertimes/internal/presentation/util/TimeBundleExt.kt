/*
 * Reads a time notification's parameters out of a Bundle by fixed string keys and turns them into
 * display text. title and subtitle both branch on the variant that variant() reads; title also
 * reads the time name and, for a prepare notification, the OFFSET in minutes. On Android 13 and
 * later the typed getters use the class-taking Bundle API, and on older versions they use the
 * deprecated untyped call plus a cast. Required values throw when absent, while contentIntent and
 * iconRes return null instead.
 */
package ru.galrivio.prayertimes.internal.presentation.util

import android.app.PendingIntent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.time.ZonedDateTime
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.domain.model.TimeNotificationVariant

fun Bundle.title(resources: Resources): String {
    val timeName = timeName()
    return when (variant()) {
        TimeNotificationVariant.TIME -> TimeNames.localizedNotificationString(timeName, resources)
        TimeNotificationVariant.PREPARE_TIME -> {
            // getInt yields 0 when the key is missing
            val offset = getInt("OFFSET").takeIf { it != 0 }
                ?: throw NullPointerException("Time notification param: Offset is null")
            // For example, 45 gives the minutes string with 45, while 90 gives the hour string
            // with 90 / 60 = 1, because integer division drops the remainder.
            when {
                offset < 60 -> resources.getString(
                    R.string.s_in_d_minutes,
                    TimeNames.localizedNotificationString(timeName, resources),
                    offset,
                )

                else -> resources.getString(
                    R.string.s_in_d_hour,
                    TimeNames.localizedNotificationString(timeName, resources),
                    offset / 60,
                )
            }
        }
    }
}

fun Bundle.subtitle(resources: Resources): String? = when (variant()) {
    TimeNotificationVariant.TIME -> resources.getString(R.string.notifyPrayersSubTitle)
    // Prepare notifications carry no subtitle.
    TimeNotificationVariant.PREPARE_TIME -> null
}

@Suppress("DEPRECATION")
fun Bundle.variant(): TimeNotificationVariant =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // A missing value fails here via requireNotNull, and in the older branch via the cast of
        // null to a non-null type.
        requireNotNull(getParcelable("VARIANT", TimeNotificationVariant::class.java))
    } else {
        getParcelable<Parcelable>("VARIANT") as TimeNotificationVariant
    }

@Suppress("DEPRECATION")
fun Bundle.time(): ZonedDateTime =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getSerializable("TIME", ZonedDateTime::class.java))
    } else {
        getSerializable("TIME") as ZonedDateTime
    }

@Suppress("DEPRECATION")
fun Bundle.timeName(): TimeNames =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getSerializable("TIME_NAME", TimeNames::class.java))
    } else {
        getSerializable("TIME_NAME") as TimeNames
    }

@Suppress("DEPRECATION")
fun Bundle.contentIntent(): PendingIntent? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // This value is optional, so absence yields null rather than an exception.
        getParcelable("CONTENT_INTENT", PendingIntent::class.java)
    } else {
        getParcelable("CONTENT_INTENT")
    }

fun Bundle.iconRes(): Int? =
    runCatching {
        // containsKey separates a stored 0 from a missing key, and runCatching turns any thrown
        // exception into null.
        getInt("ICON_RES").takeIf { containsKey("ICON_RES") }
    }.getOrNull()

@Suppress("DEPRECATION")
fun Bundle.sound(): NotificationSound =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getParcelable("SOUND", NotificationSound::class.java))
    } else {
        getParcelable<Parcelable>("SOUND") as NotificationSound
    }
