/*
 * Asks the SDK facade to refresh scheduled notifications whenever this broadcast arrives, ignoring
 * the intent's action and extras.
 */
package ru.galrivio.prayertimes.internal.notifications.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.media3.common.util.UnstableApi
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl

/**
 * A [BroadcastReceiver] that asks the SDK facade to refresh the scheduled notifications.
 */
class UpdateAppReceiver : BroadcastReceiver() {

    @UnstableApi
    override fun onReceive(context: Context, intent: Intent) {
        // The cast requires the facade to be PrayerTimeFacadeImpl. Any other implementation throws
        // ClassCastException before updateNotification runs.
        val facade = PrayerTimeSdk.facade() as PrayerTimeFacadeImpl
        facade.updateNotification()
    }

}
