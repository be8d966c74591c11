/*
 * Builds the prayer-time notifications from fixed ids per variant, a silent high-importance
 * channel, and a notification whose collapsed and expanded custom layouts are filled from a
 * Bundle. The channel has to exist before anything is posted to it, and the channel and the
 * builder use the same channel id string. A reflection-based app-op check decides whether a
 * notification screen should be shown.
 */
package ru.galrivio.prayertimes.internal.presentation.util

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.internal.data.util.toEpochMilli
import ru.galrivio.prayertimes.internal.domain.model.TimeNotificationVariant

internal const val SERVICE_NOTIFICATION_ID = 1000

/**
 * The ids are offset from the service notification's id so that the time notification (1001) and
 * the preparation notification (1002) never replace it or each other.
 */
private const val TIME_NOTIFICATION_ID = SERVICE_NOTIFICATION_ID + 1

private const val PREPARE_TIME_NOTIFICATION_ID = SERVICE_NOTIFICATION_ID + 2

internal fun getNotificationId(variant: TimeNotificationVariant): Int = when (variant) {
    TimeNotificationVariant.TIME -> TIME_NOTIFICATION_ID
    TimeNotificationVariant.PREPARE_TIME -> PREPARE_TIME_NOTIFICATION_ID
}

fun createTimeNotificationChannel(context: Context) {
    NotificationManagerCompat
        .from(context)
        .createNotificationChannel(
            NotificationChannel(
                "prayer_time_notification_channel_id",
                "Prayer times",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = null
                setShowBadge(false)
                enableVibration(false)
                // Sound and vibration are switched off at channel level. Android keeps a channel's
                // settings once it has been created, so changes here do not reach users who
                // already have the channel.
                setSound(
                    null,
                    null
                )
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
        )
}

fun Context.getTimeNotificationWithoutSound(
    bundle: Bundle,
): Notification = with(bundle) {
    val title = bundle.title(resources)
    val subtitle = bundle.subtitle(resources)
    val notificationLayout = RemoteViews(
        packageName,
        R.layout.prayer_notification_content
    ).apply {
        setTextViewText(R.id.prayer_notification_title, title)
        // A null subtitle hides its view with GONE instead of leaving an empty line.
        if (subtitle != null) {
            setTextViewText(R.id.prayer_notification_subtitle, subtitle)
            setViewVisibility(R.id.prayer_notification_subtitle, View.VISIBLE)
        } else {
            setViewVisibility(R.id.prayer_notification_subtitle, View.GONE)
        }
        // The stop-sound button is hidden in both layouts.
        setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.GONE)
    }
    val notificationLayoutExpanded = RemoteViews(
        packageName,
        R.layout.prayer_notification_big_content
    ).apply {
        setTextViewText(R.id.prayer_notification_big_title, title)
        if (subtitle != null) {
            setTextViewText(R.id.prayer_notification_big_subtitle, subtitle)
            setViewVisibility(R.id.prayer_notification_big_subtitle, View.VISIBLE)
        } else {
            setViewVisibility(R.id.prayer_notification_big_subtitle, View.GONE)
        }
        setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.GONE)
    }
    NotificationCompat.Builder(
        this@getTimeNotificationWithoutSound,
        "prayer_time_notification_channel_id"
    ).apply {
        // The tap intent and the small icon are set only when the bundle supplies them.
        contentIntent()?.let {
            setContentIntent(it)
        }
        iconRes()?.let {
            setSmallIcon(it)
        }
        setContentTitle(title)
        subtitle?.let {
            setContentText(it)
        }
        setStyle(NotificationCompat.DecoratedCustomViewStyle())
        setCustomContentView(notificationLayout)
        setCustomBigContentView(notificationLayoutExpanded)
        setCategory(NotificationCompat.CATEGORY_ALARM)
        setWhen(time().toEpochMilli())
        setAutoCancel(true)
    }.build()
}

@SuppressLint("DiscouragedPrivateApi")
internal fun shouldShowNotificationScreen(context: Context): Boolean = try {
    val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // Hidden AppOpsManager.checkOpNoThrow(op, uid, packageName), looked up by reflection
    AppOpsManager::class.java.run {
        val checkOpNoThrowMethod = getDeclaredMethod(
            "checkOpNoThrow",
            Integer.TYPE,
            Integer.TYPE,
            String::class.java
        )

        // The op is checked for the calling process's uid together with this package name.
        val modeObject = checkOpNoThrowMethod.invoke(
            manager,
            10020,
            Binder.getCallingUid(),
            context.packageName
        )
        modeObject as Int == AppOpsManager.MODE_ALLOWED
    }
} catch (e: Exception) {
    // Any failure in the method lookup, the call or the cast returns true, so by default the
    // screen is shown.
    true
}
