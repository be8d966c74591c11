/*
 * Reads the extras of a prayer-time notification Bundle and turns them into display values: title
 * and subtitle text, the time, its name, the tap intent, the small icon id and the sound. title
 * and subtitle both branch first on variant() and then on timeName(), so both VARIANT and
 * TIME_NAME must be present before either is called. Each typed getter picks the class-checked
 * overload on API 33 and above or the older untyped one below it. The required values throw when
 * their key is missing. iconRes tries two icon keys in turn, reports each miss through the
 * optional analytics service and falls back to a bundled drawable.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation.util

import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import java.time.ZonedDateTime
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.notifications.model.TimeNotificationVariant

/**
 * Exact-time notifications show the time's name, with their own strings for imsak, sunrise and
 * sunset. Reminders before the time combine the name with the lead time.
 */
fun Bundle.title(resources: Resources): String {
    val timeName = timeName()
    return when (variant()) {
        TimeNotificationVariant.TIME -> {
            when (timeName) {
                TimeNames.IMSAK -> {
                    resources.getString(R.string.imsakNotifyTitle)
                }
                TimeNames.SUNRISE -> {
                    resources.getString(R.string.sunrise)
                }
                TimeNames.SUNSET -> {
                    resources.getString(R.string.sunset)
                }
                else -> {
                    TimeNames.localizedNotificationString(timeName, resources)
                }
            }
        }
        TimeNotificationVariant.PREPARE_TIME -> {
            // getInt returns 0 when OFFSET is absent, so a missing key and an explicit zero both
            // reach the throw below.
            val offset = getInt("OFFSET")
            if (offset != 0) {
                // Offsets under 60 are shown in minutes: 15 gives the minutes string filled with
                // the name and 15.
                if (offset < 60) {
                    resources.getString(
                        R.string.s_in_d_minutes,
                        TimeNames.localizedNotificationString(timeName, resources),
                        offset
                    )
                } else {
                    // From 60 up the value becomes whole hours by integer division. 60 and 90 both
                    // give 1 and 150 gives 2, so leftover minutes are dropped.
                    resources.getString(
                        R.string.s_in_d_hour,
                        TimeNames.localizedNotificationString(timeName, resources),
                        offset / 60
                    )
                }
            } else {
                throw NullPointerException("Time notification param: Offset is null")
            }
        }
    }
}

/**
 * A subtitle exists only for exact-time notifications of the five prayers. Every other time name,
 * and every reminder, yields null.
 */
fun Bundle.subtitle(resources: Resources): String? {
    val timeName = timeName()
    return when (variant()) {
        TimeNotificationVariant.TIME -> {
            // This when has no else branch and is used as an expression, so any new TimeNames
            // constant must be added to one of these groups or the code will not compile.
            when (timeName) {
                TimeNames.IMSAK,
                TimeNames.SUNRISE,
                TimeNames.SUNSET,
                TimeNames.DUHA,
                TimeNames.AL_DAWHA_AL_KUBRĀ,
                TimeNames.ZENITH,
                TimeNames.KARĀHAH,
                TimeNames.MIDNIGHT,
                TimeNames.QIYAM,
                -> null
                // Fajr has its own subtitle string, while the other four prayers share one.
                TimeNames.FAJR -> {
                    resources.getString(R.string.notifyFajrPrayerSubTitle)
                }
                TimeNames.DHUHR,
                TimeNames.ASR,
                TimeNames.MAGHRIB,
                TimeNames.ISHA,
                -> {
                    resources.getString(R.string.notifyPrayersSubTitle)
                }
            }
        }
        TimeNotificationVariant.PREPARE_TIME -> null
    }
}

@Suppress("DEPRECATION")
fun Bundle.variant(): TimeNotificationVariant {
    // API 33 added the class-checked getParcelable, and older levels use the deprecated untyped
    // call, hence the suppression. A missing value throws IllegalArgumentException on the new path
    // and NullPointerException on the old one.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getParcelable("VARIANT", TimeNotificationVariant::class.java))
    } else {
        getParcelable<Parcelable>("VARIANT") as TimeNotificationVariant
    }
}

@Suppress("DEPRECATION")
fun Bundle.time(): ZonedDateTime {
    // Uses the same two-path read for a serialized ZonedDateTime, and a missing TIME throws.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getSerializable("TIME", ZonedDateTime::class.java))
    } else {
        getSerializable("TIME") as ZonedDateTime
    }
}

@Suppress("DEPRECATION")
fun Bundle.timeName(): TimeNames {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getSerializable("TIME_NAME", TimeNames::class.java))
    } else {
        getSerializable("TIME_NAME") as TimeNames
    }
}

@Suppress("DEPRECATION")
fun Bundle.contentIntent(): PendingIntent? {
    // Unlike the other getters, a missing CONTENT_INTENT is allowed and gives null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable("CONTENT_INTENT", PendingIntent::class.java)
    } else {
        getParcelable("CONTENT_INTENT")
    }
}

/**
 * Tries ICON_NAME as a drawable name first, then ICON_RES as a raw id, then the fallback drawable.
 * The analytics service may be null, in which case nothing is reported.
 */
fun Bundle.iconRes(context: Context, prayerTimeAnalyticsService: PrayerTimeAnalyticsService?): Int {
    val iconName = getString("ICON_NAME")
    if (!iconName.isNullOrEmpty()) {
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        val iconRes = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        if (iconRes != 0) {
            Log.d("fkdlfldllfdlfldlfd", "ICON_NAME: found")
            return iconRes
        }
        Log.d("fkdlfldllfdlfldlfd", "ICON_NAME: not found")
        // Only a name that is given but cannot be resolved is reported here. An absent or empty
        // ICON_NAME moves on without a report.
        prayerTimeAnalyticsService?.nonFatal(IllegalArgumentException("NotificationShowService started without ICON_NAME. Params = ${keySet()?.toList()}."))
    }

    if (containsKey("ICON_RES")) {
        val iconRes = getInt("ICON_RES")
        try {
            // getResourceName is called only to check the id. It throws NotFoundException for an
            // unknown id, which sends control to the catch below.
            context.resources.getResourceName(iconRes)
            Log.d("fkdlfldllfdlfldlfd", "ICON_RES: found")
            return iconRes
        } catch (e: Resources.NotFoundException) {
            Log.d("fkdlfldllfdlfldlfd", "ICON_RES: not found")
            prayerTimeAnalyticsService?.nonFatal(IllegalArgumentException("NotificationShowService started without ICON_RES. Params = ${keySet()?.toList()}."))
        }
    }

    Log.d("fkdlfldllfdlfldlfd", "Fallback")
    // This report is sent even when earlier ones were, so a bad ICON_NAME plus a bad ICON_RES
    // produces three reports.
    prayerTimeAnalyticsService?.nonFatal(IllegalArgumentException("NotificationShowService started without ICON_RES & ICON_NAME. Params = ${keySet()?.toList()}."))
    return R.drawable.icon_notification_fallback
}

@Suppress("DEPRECATION")
fun Bundle.sound(): NotificationSound {
    // Uses the same two-path read as variant(), and a missing SOUND throws.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getParcelable("SOUND", NotificationSound::class.java))
    } else {
        getParcelable<Parcelable>("SOUND") as NotificationSound
    }
}
