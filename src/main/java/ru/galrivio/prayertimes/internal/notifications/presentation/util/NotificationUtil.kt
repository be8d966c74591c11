/*
 * Builds and identifies the prayer-time notifications. getNotificationId gives each
 * TimeNotificationVariant its own fixed id. createTimeNotificationChannel must run before a
 * notification is posted to its channel, and the channel id string here must match the one the
 * builder uses. getTimeNotificationWithoutSound fills a small layout and a big layout from the
 * Bundle, hiding the stop-sound button in both. shouldShowNotificationScreen asks AppOpsManager
 * for one operation's mode through reflection.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation.util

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
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.internal.notifications.model.TimeNotificationVariant
import ru.galrivio.prayertimes.internal.prayertime.util.toEpochMilli

const val SERVICE_NOTIFICATION_ID = 1000

private const val TIME_NOTIFICATION_ID = 1001
private const val PREPARE_TIME_NOTIFICATION_ID = 1002

/**
 * Each variant has a fixed id, so a new notification of the same variant replaces the old one,
 * while TIME and PREPARE_TIME notifications can be shown together.
 */
fun getNotificationId(variant: TimeNotificationVariant): Int {
    return when (variant) {
        TimeNotificationVariant.TIME -> TIME_NOTIFICATION_ID
        TimeNotificationVariant.PREPARE_TIME -> PREPARE_TIME_NOTIFICATION_ID
    }
}

/**
 * Once a channel exists, Android keeps its importance, sound and vibration settings, so calling
 * this again with the same id does not change them.
 */
fun NotificationManagerCompat.createTimeNotificationChannel() {
    val channel = NotificationChannel(
        "prayer_time_notification_channel_id",
        "Prayer times",
        NotificationManager.IMPORTANCE_HIGH
    )
    channel.description = null
    channel.setShowBadge(false)
    channel.enableVibration(false)
    // The channel itself plays no sound and never vibrates, while its high importance still lets
    // the notification appear as a heads-up.
    channel.setSound(null, null)
    channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    createNotificationChannel(channel)
}

fun Context.getTimeNotificationWithoutSound(
    bundle: Bundle,
    prayerTimeAnalyticsService: PrayerTimeAnalyticsService?
): Notification {
    val title = bundle.title(resources)
    val subtitle = bundle.subtitle(resources)

    val smallView = RemoteViews(packageName, R.layout.prayer_notification_content).apply {
        setTextViewText(R.id.prayer_notification_title, title)
        // A null subtitle collapses its view with GONE instead of leaving an empty line, and the
        // big view below follows the same rule.
        if (subtitle != null) {
            setTextViewText(R.id.prayer_notification_subtitle, subtitle)
            setViewVisibility(R.id.prayer_notification_subtitle, View.VISIBLE)
        } else {
            setViewVisibility(R.id.prayer_notification_subtitle, View.GONE)
        }
        setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.GONE)
    }
    val bigView =
        RemoteViews(packageName, R.layout.prayer_notification_big_content).apply {
            setTextViewText(R.id.prayer_notification_big_title, title)
            if (subtitle != null) {
                setTextViewText(R.id.prayer_notification_big_subtitle, subtitle)
                setViewVisibility(R.id.prayer_notification_big_subtitle, View.VISIBLE)
            } else {
                setViewVisibility(R.id.prayer_notification_big_subtitle, View.GONE)
            }
            setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.GONE)
        }

    // The string passed here must equal the id created in createTimeNotificationChannel, or the
    // notification has no channel to post to.
    return NotificationCompat.Builder(this@getTimeNotificationWithoutSound, "prayer_time_notification_channel_id")
        .also { builder ->
            bundle.contentIntent()?.let { pendingIntent ->
                builder.setContentIntent(pendingIntent)
            }
            builder.setSmallIcon(bundle.iconRes(this, prayerTimeAnalyticsService))
            builder.setContentTitle(title)
            if (subtitle != null) {
                builder.setContentText(subtitle)
            }
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            builder.setCustomContentView(smallView)
            builder.setCustomBigContentView(bigView)
            builder.setCategory(Notification.CATEGORY_ALARM)
            // The timestamp shown is the prayer time read from the bundle, not the moment the
            // notification is posted.
            builder.setWhen(bundle.time().toEpochMilli())
            builder.setAutoCancel(true)
        }
        .build()
}

@SuppressLint("DiscouragedPrivateApi")
fun shouldShowNotificationScreen(context: Context) =
    try {
        val appOpsManager =
            context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow(int, int, String) is reached through reflection. If it is missing or the
        // call fails, the catch block returns true.
        val checkOp = AppOpsManager::class.java.getDeclaredMethod(
            "checkOpNoThrow",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java
        )
        // Outside an incoming binder call, this returns the app's own uid.
        val uid = Binder.getCallingUid()
        val mode = checkOp.invoke(
            appOpsManager,
            10020,
            uid,
            context.packageName
        ) as Int
        // The function returns true only when the mode is MODE_ALLOWED or when an exception was
        // caught.
        mode == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        true
    }
