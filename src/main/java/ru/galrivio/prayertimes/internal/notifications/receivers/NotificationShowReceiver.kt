/*
 * Receives the scheduled broadcast and starts NotificationShowService in the foreground. It does
 * so only when the app may post notifications and the prayer channel is not switched off. The
 * broadcast's action and extras are copied onto the service intent, so the service sees what the
 * sender scheduled.
 */
package ru.galrivio.prayertimes.internal.notifications.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService

/**
 * The BroadcastReceiver responsible for receiving and processing notification events.
 *
 * This class is designed to:
 * - Handle incoming broadcasts related to notifications.
 * - Pass the notification data to the NotificationShowService for further processing.
 */
class NotificationShowReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = NotificationManagerCompat.from(context)
        // This first enabled check and channel lookup only feed the debug log. The decision below
        // repeats both calls.
        val notificationEnabled = notificationManager.areNotificationsEnabled()
        val channel = notificationManager.getNotificationChannel("prayer_time_notification_channel_id")
        val importance = channel?.importance
        Log.d("NotificationTAG", "NotificationShowReceiver: onReceive:\n" +
                "notificationEnabled: $notificationEnabled\n" +
                "importance: $importance")

        if (notificationManager.areNotificationsEnabled()) {
            val channel = notificationManager.getNotificationChannel("prayer_time_notification_channel_id")
            // A null channel, such as one not yet created, is treated as allowed. Only a channel
            // set to IMPORTANCE_NONE blocks the service.
            if (channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE) {
                Log.d("NotificationTAG", "NotificationShowReceiver: onReceive start service: ${intent.extras}")
                // On API 26 and above, a service started this way must call startForeground soon
                // after it starts.
                ContextCompat.startForegroundService(
                    context,
                    Intent(context, NotificationShowService::class.java).apply {
                        action = intent.action
                        // A broadcast without extras throws here, and the service is not started.
                        putExtras(requireNotNull(intent.extras))
                    }
                )
            }
        }
    }

}
