/*
 * Runs as a foreground service started with a bundle that describes one prayer time. Each start
 * broadcasts that time, shows an alarm-style foreground notification, and then either plays the
 * configured sound or posts a silent notification and stops. While sound plays, a polling
 * coroutine watches the alarm stream volume so that the hardware volume keys can lower and then
 * mute playback. The stop-sound receiver, the player's completion callback and finishService all
 * post the silent notification and stop the service. The delete receiver only stops it, and
 * onDestroy releases the player and unregisters both receivers. Clients bound through LocalBinder
 * can pause or resume the volume polling.
 */
package ru.galrivio.prayertimes.internal.data.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.data.util.toEpochMilli
import ru.galrivio.prayertimes.internal.domain.PrayerTimePlayerImpl
import ru.galrivio.prayertimes.internal.presentation.LockScreenActivity
import ru.galrivio.prayertimes.internal.presentation.util.SERVICE_NOTIFICATION_ID
import ru.galrivio.prayertimes.internal.presentation.util.contentIntent
import ru.galrivio.prayertimes.internal.presentation.util.getNotificationId
import ru.galrivio.prayertimes.internal.presentation.util.getTimeNotificationWithoutSound
import ru.galrivio.prayertimes.internal.presentation.util.iconRes
import ru.galrivio.prayertimes.internal.presentation.util.shouldShowNotificationScreen
import ru.galrivio.prayertimes.internal.presentation.util.sound
import ru.galrivio.prayertimes.internal.presentation.util.subtitle
import ru.galrivio.prayertimes.internal.presentation.util.time
import ru.galrivio.prayertimes.internal.presentation.util.timeName
import ru.galrivio.prayertimes.internal.presentation.util.title
import ru.galrivio.prayertimes.internal.presentation.util.variant

@SuppressLint("UnsafeOptInUsageError")
class NotificationShowService : LifecycleService() {

    /**
     * Shared player from getInstance, created on first use; release() stops it and releases it
     * when the service is destroyed.
     */
    private val player: PrayerTimePlayerImpl by lazy {
        PrayerTimePlayerImpl.getInstance(applicationContext)
    }
    private val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    private val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(applicationContext)
    }

    /**
     * The single volume-polling coroutine; handleChangeVolumes cancels it before relaunching, so
     * this field tracks at most one loop.
     */
    private var handleChangeVolumesJob: Job? = null

    /**
     * Kept so each start can unregister the previous receiver before registering a new one, and so
     * onDestroy can unregister them.
     */
    private var stopSoundReceiver: BroadcastReceiver? = null
    private var deleteNotificationReceiver: BroadcastReceiver? = null

    /**
     * Returned from onBind, so a bound client gets this exact service instance and can call its
     * public handlers.
     */
    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder {
        // LifecycleService needs super.onBind to dispatch its lifecycle events; the result is
        // discarded in favour of the local binder.
        super.onBind(intent)
        return binder
    }

    inner class LocalBinder : Binder() {
        fun getService() = this@NotificationShowService
    }

    @SuppressLint(
        "ForegroundServiceType",
        "MissingPermission"
    )
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Throws IllegalArgumentException when the service is started without extras; every later
        // step reads the prayer data from this bundle.
        val extras = requireNotNull(intent?.extras)
        super.onStartCommand(intent, flags, startId)
        // Announces the prayer time being handled, under TIME_PARAM, before any notification is
        // shown.
        val zonedDateTimeBroadcast = Intent(TIME_IS_RECEIVED_ACTION)
        zonedDateTimeBroadcast.putExtras(
            bundleOf(
                TIME_PARAM to extras.time()
            )
        )
        sendBroadcast(zonedDateTimeBroadcast)
        // Sound plays only in normal ringer mode and only for Default, Alarm or Adhan types;
        // silent and vibrate modes always give false.
        val withSound = when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                false
            }

            AudioManager.RINGER_MODE_VIBRATE -> {
                false
            }

            else -> {
                setOf(NotificationSoundType.Default, NotificationSoundType.Alarm, NotificationSoundType.Adhan)
                    .contains(extras.sound().type)
            }
        }

        // Registered before the notification is posted, so its stop button and swipe-away are
        // handled from the moment it appears.
        registerStopSoundReceiver(extras)
        registerDeleteNotifyReceiver()
        val notification = getNotification(extras)
        // From API 34 on, startForeground takes an explicit type, and media playback is declared
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(SERVICE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(SERVICE_NOTIFICATION_ID, notification)
        }
        PrayerTimeFacadeImpl.getInstance().updateNotification()
        // If notifications are disabled, or the channel's importance is NONE, the service stops
        // without sound. A null channel compares as not NONE and continues.
        if (notificationManager.areNotificationsEnabled()) {
            val channel =
                notificationManager.getNotificationChannel("prayer_time_notification_channel_id")
            if (channel?.importance != NotificationManager.IMPORTANCE_NONE) {
                if (withSound) {
                    // When playback completes, the lock screen is told to close and the silent
                    // notification replaces the foreground one.
                    player.play(extras.sound(), extras.timeName(), onComplete = {
                        finishLockScreen()
                        finishService(extras)
                    }, audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_ALARM)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build())
                    // Alarm stream starts at the current ringer volume
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        audioManager.getStreamVolume(AudioManager.STREAM_RING),
                        0
                    )
                    // Started after the alarm volume is copied from the ring volume, so the loop's
                    // baseline is that copied value.
                    handleChangeVolumes()
                } else {
                    // Without sound, the silent notification is posted under the variant's id;
                    // stopSelf then removes the foreground notification.
                    notificationManager.notify(
                        extras.variant().getNotificationId(), getTimeNotificationWithoutSound(extras)
                    )
                    stopSelf()
                }
            } else {
                stopSelf()
            }
        } else {
            stopSelf()
        }
        // The system does not restart the service after it is killed, so it never gets a restart
        // with a null intent.
        return START_NOT_STICKY
    }

    /**
     * Called by a bound client; it stops the polling so volume changes are not acted on while that
     * screen is shown.
     */
    fun handleShowNotificationScreen() {
        handleChangeVolumesJob?.cancel()
    }

    /**
     * Restarts polling with a new baseline read from the current alarm volume.
     */
    fun handleHideNotificationScreen() {
        handleChangeVolumes()
    }

    @SuppressLint("MissingPermission")
    fun finishService(extras: Bundle) {
        notificationManager.notify(
            extras.variant().getNotificationId(), getTimeNotificationWithoutSound(extras)
        )
        stopSelf()
    }

    /**
     * Sets an absolute alarm volume rather than a relative step. For example, 7 becomes 3, 3
     * becomes 2, and 1 becomes 2.
     */
    fun handleFirstVolumeDown() {
        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        val decreaseStreamVolume = if (streamVolume > 3) 3 else 2
        audioManager.setStreamVolume(
            AudioManager.STREAM_ALARM,
            decreaseStreamVolume,
            0
        )
    }

    fun handleSecondVolumeDown() {
        // Launched on Main because the polling loop that calls it runs on IO.
        lifecycleScope.launch(Dispatchers.Main) {
            // Mutes only the player; the alarm stream volume is left as it is.
            player.changeVolume(0f)
        }
    }

    fun handleVolumeUp() {
        lifecycleScope.launch(Dispatchers.Main) {
            player.changeVolume(1f)
        }
    }

    // Polls the alarm stream volume: the first press down lowers it, the second mutes the player,
    // pressing up after the first step restores the player volume.
    private fun handleChangeVolumes() {
        // Cancelling first ensures that showing and hiding the screen repeatedly never leaves two
        // loops running through this field.
        handleChangeVolumesJob?.cancel()
        handleChangeVolumesJob = lifecycleScope.launch(Dispatchers.IO) {
            var firstInstance = true
            var alertStreamStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            while (true) {
                // Sampled every 300 ms, so several key presses between two samples count as a
                // single change.
                delay(300)
                val alertStreamNewVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                if (alertStreamStartVolume == alertStreamNewVolume) {
                    continue
                }
                if (firstInstance) {
                    // Trace: the baseline is 7 and the user presses down to 6, so the volume is
                    // set to 3. A later drop to 2 mutes the player, and a rise to 3 restores it
                    // and ends the loop. If the first change is upward, the loop ends with no
                    // action.
                    if (alertStreamNewVolume < alertStreamStartVolume) {
                        handleFirstVolumeDown()
                        // Read again because handleFirstVolumeDown just changed the stream;
                        // otherwise its own change would look like another key press.
                        alertStreamStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                        firstInstance = false
                    } else {
                        break
                    }
                } else {
                    if (alertStreamNewVolume < alertStreamStartVolume) {
                        handleSecondVolumeDown()
                        // The loop keeps running after muting, and only an upward change ends it.
                        alertStreamStartVolume = alertStreamNewVolume
                    } else {
                        handleVolumeUp()
                        break
                    }
                }
            }
        }
    }

    private fun getNotification(bundle: Bundle): Notification {
        // The subtitle may be null, and both layouts and the content text handle that case.
        val title = bundle.title(resources)
        val subtitle = bundle.subtitle(resources)
        val withSound = when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                false
            }

            AudioManager.RINGER_MODE_VIBRATE -> {
                false
            }

            else -> {
                // Narrower than the check in onStartCommand: Default sound plays, but gets no stop
                // button and no full-screen intent.
                setOf(NotificationSoundType.Alarm, NotificationSoundType.Adhan)
                    .contains(bundle.sound().type)
            }
        }

        val stopSoundIntent =
            Intent(NOTIFICATION_STOP_SOUND_ACTION).apply {
                // Restricting the intent to this package lets the non-exported receivers
                // registered below receive it.
                setPackage(packageName)
            }
        // FLAG_UPDATE_CURRENT means a later start reuses this PendingIntent slot instead of adding
        // another.
        val stopSoundPendingIntent =
            PendingIntent.getBroadcast(
                applicationContext, NOTIFICATION_STOP_SOUND_REQUEST_CODE, stopSoundIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        // A full-screen lock screen is used only on API 28 and above, when the setting allows it
        // and the sound is Alarm or Adhan; otherwise no full-screen intent is set.
        val notificationScreenPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (applicationContext.shouldShowNotificationScreen() && withSound) {
                Intent(applicationContext, LockScreenActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK opens the activity in a fresh task, with
                    // this start's bundle as extras.
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this.putExtras(bundle)
                }.let { activityIntent ->
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        activityIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            } else {
                null
            }
        } else {
            null
        }

        val deleteIntent =
            Intent(NOTIFICATION_DELETE_ACTION).apply {
                setPackage(packageName)
            }
        val deletePendingIntent =
            PendingIntent.getBroadcast(
                applicationContext, NOTIFICATION_DELETE_REQUEST_CODE, deleteIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        // The compact layout and the expanded layout below are filled the same way: the subtitle
        // and stop button are removed with GONE when they do not apply.
        val notificationLayout = RemoteViews(packageName, R.layout.prayer_notification_content)
        notificationLayout.setTextViewText(R.id.prayer_notification_title, title)
        if (subtitle != null) {
            notificationLayout.setTextViewText(R.id.prayer_notification_subtitle, subtitle)
            notificationLayout.setViewVisibility(R.id.prayer_notification_subtitle, View.VISIBLE)
        } else {
            notificationLayout.setViewVisibility(R.id.prayer_notification_subtitle, View.GONE)
        }
        if (withSound) {
            notificationLayout.setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.VISIBLE)
            notificationLayout.setOnClickPendingIntent(R.id.prayer_notification_stop_sound_btn, stopSoundPendingIntent)
        } else {
            notificationLayout.setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.GONE)
        }

        val notificationBigLayout =
            RemoteViews(packageName, R.layout.prayer_notification_big_content)
        notificationBigLayout.setTextViewText(R.id.prayer_notification_big_title, title)
        if (subtitle != null) {
            notificationBigLayout.setTextViewText(R.id.prayer_notification_big_subtitle, subtitle)
            notificationBigLayout.setViewVisibility(R.id.prayer_notification_big_subtitle, View.VISIBLE)
        } else {
            notificationBigLayout.setViewVisibility(R.id.prayer_notification_big_subtitle, View.GONE)
        }
        if (withSound) {
            notificationBigLayout.setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.VISIBLE)
            notificationBigLayout.setOnClickPendingIntent(R.id.prayer_notification_big_stop_sound_btn, stopSoundPendingIntent)
        } else {
            notificationBigLayout.setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.GONE)
        }

        // This channel id must match the one whose importance onStartCommand checks.
        return NotificationCompat.Builder(
            applicationContext,
            "prayer_time_notification_channel_id"
        ).apply {
            bundle.contentIntent()?.let { setContentIntent(it) }
            bundle.iconRes()?.let { setSmallIcon(it) }
            setContentTitle(title)
            if (subtitle != null) {
                setContentText(subtitle)
            }
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setCustomContentView(notificationLayout)
            setCustomBigContentView(notificationBigLayout)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_ALARM)
            // The timestamp shown is the prayer time itself, not the moment of posting.
            setWhen(bundle.time().toEpochMilli())
            // Pattern of 1000 ms wait, 1000 ms vibrate and 1000 ms pause; on API 26 and above the
            // channel's settings govern vibration.
            setVibrate(
                longArrayOf(
                    1000, 1000, 1000
                )
            )
            setAutoCancel(true)
            // Swiping the notification away broadcasts the delete action, which stops the service
            // without posting the silent notification.
            setDeleteIntent(deletePendingIntent)
            // Shows the foreground notification at once instead of allowing the system's display
            // delay.
            setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            notificationScreenPendingIntent?.let {
                setFullScreenIntent(it, true)
            }
        }.build()
    }

    /**
     * Releases the player and the receivers after the lifecycle has handled destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    private fun release() {
        player.stop()
        player.release()

        stopSoundReceiver?.let { unregisterReceiver(it) }
        deleteNotificationReceiver?.let { unregisterReceiver(it) }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerDeleteNotifyReceiver() {
        // Each start replaces the previous receiver, so repeated starts do not stack
        // registrations.
        deleteNotificationReceiver?.let { unregisterReceiver(it) }
        deleteNotificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finishLockScreen()
                stopSelf()
            }
        }
        val intentFilter = IntentFilter(NOTIFICATION_DELETE_ACTION)
        // From API 33 on, receivers need an export flag; NOT_EXPORTED accepts only broadcasts sent
        // by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                deleteNotificationReceiver, intentFilter, RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(deleteNotificationReceiver, intentFilter)
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerStopSoundReceiver(bundle: Bundle) {
        stopSoundReceiver?.let { unregisterReceiver(it) }
        // Captures this start's bundle, so stopping the sound posts the silent notification for
        // that same prayer time.
        stopSoundReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finishLockScreen()
                finishService(bundle)
            }
        }
        val intentFilter = IntentFilter(NOTIFICATION_STOP_SOUND_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                stopSoundReceiver, intentFilter, RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(stopSoundReceiver, intentFilter)
        }
    }

    private fun finishLockScreen() {
        // Public action name that lets other components, such as the lock screen, close when the
        // sound ends.
        val intent = Intent(ACTION_FINISHED_SOUND).apply {
            setPackage(packageName)
        }
        sendBroadcast(intent)
    }

    companion object {
        private const val NOTIFICATION_DELETE_ACTION = "NOTIFICATION_DELETE_ACTION"
        private const val NOTIFICATION_STOP_SOUND_ACTION = "NOTIFICATION_STOP_SOUND_ACTION"

        const val ACTION_FINISHED_SOUND = "ACTION_FINISHED_SOUND"

        /**
         * Separate request codes for the two broadcast PendingIntents created in getNotification.
         */
        private const val NOTIFICATION_DELETE_REQUEST_CODE = 102001
        private const val NOTIFICATION_STOP_SOUND_REQUEST_CODE = 102002
    }
}

/**
 * Action and extra key for the broadcast sent at the start of onStartCommand.
 */
internal const val TIME_IS_RECEIVED_ACTION = "prayer_time_facade_notification_time_is_received"

internal const val TIME_PARAM = "zone_date_time_param"
