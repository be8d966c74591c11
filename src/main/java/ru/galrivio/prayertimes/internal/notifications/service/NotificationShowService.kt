/*
 * Runs one prayer-time alert as a foreground service: it checks the start intent's extras, shows a
 * custom alarm notification and plays the chosen sound until something ends it. onStartCommand is
 * the entry point. Bad input is reported to analytics, shown as a placeholder foreground
 * notification and stopped at once. Valid input registers three receivers, posts the full
 * notification, then either plays sound and polls the alarm volume, or posts a silent notification
 * and stops. Player completion, the stop button, notification dismissal and screen-off all end the
 * service, and onDestroy releases the player and unregisters the receivers. Bound clients reach
 * the public handle methods through LocalBinder.
 */
package ru.galrivio.prayertimes.internal.notifications.service

import android.annotation.SuppressLint
import android.app.Notification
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
import jakarta.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl
import ru.galrivio.prayertimes.internal.notifications.model.TimeNotificationVariant
import ru.galrivio.prayertimes.internal.notifications.presentation.LockScreenActivity
import ru.galrivio.prayertimes.internal.notifications.presentation.util.SERVICE_NOTIFICATION_ID
import ru.galrivio.prayertimes.internal.notifications.presentation.util.contentIntent
import ru.galrivio.prayertimes.internal.notifications.presentation.util.getNotificationId
import ru.galrivio.prayertimes.internal.notifications.presentation.util.getTimeNotificationWithoutSound
import ru.galrivio.prayertimes.internal.notifications.presentation.util.iconRes
import ru.galrivio.prayertimes.internal.notifications.presentation.util.shouldShowNotificationScreen
import ru.galrivio.prayertimes.internal.notifications.presentation.util.sound
import ru.galrivio.prayertimes.internal.notifications.presentation.util.subtitle
import ru.galrivio.prayertimes.internal.notifications.presentation.util.time
import ru.galrivio.prayertimes.internal.notifications.presentation.util.timeName
import ru.galrivio.prayertimes.internal.notifications.presentation.util.title
import ru.galrivio.prayertimes.internal.notifications.presentation.util.variant
import ru.galrivio.prayertimes.internal.prayertime.util.toEpochMilli

/**
 * Extends LifecycleService for lifecycleScope, whose coroutines, including the volume-polling job,
 * are cancelled when the service is destroyed.
 */
@SuppressLint("UnsafeOptInUsageError")
internal class NotificationShowService : LifecycleService() {

    /**
     * Set in onCreate by the SDK component, before onStartCommand or release read it; reading an
     * unset lateinit throws.
     */
    @Inject
    lateinit var player: PrayerTimePlayerImpl

    private val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    private val notificationManager by lazy { NotificationManagerCompat.from(applicationContext) }

    /**
     * Holds the single volume-polling coroutine; handleChangeVolumes cancels the previous one
     * before replacing it, so only one polls at a time.
     */
    private var handleChangeVolumesJob: Job? = null

    /**
     * Checks only that the keys are present, not their value types; used when the variant is TIME.
     */
    private fun hasRequiredParamsForTimeNotification(bundle: Bundle) = bundle.containsKey("TIME_NAME") &&
        bundle.containsKey("TIME") &&
        bundle.containsKey("VARIANT") &&
        bundle.containsKey("SOUND") &&
        bundle.containsKey("REQUEST_CODE")

    /**
     * Same check as for TIME, plus the OFFSET key required by PREPARE_TIME.
     */
    private fun hasRequiredParamsForPrepareTimeNotification(bundle: Bundle) =
        bundle.containsKey("OFFSET") &&
            bundle.containsKey("TIME_NAME") &&
            bundle.containsKey("TIME") &&
            bundle.containsKey("VARIANT") &&
            bundle.containsKey("SOUND") &&
            bundle.containsKey("REQUEST_CODE")

    /**
     * Every call uses id 1000, so a later call replaces the foreground notification instead of
     * adding one. API 34+ also passes the media-playback service type.
     */
    private fun startForegroundService(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(SERVICE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(SERVICE_NOTIFICATION_ID, notification)
        }
    }

    @SuppressLint("ForegroundServiceType", "MissingPermission")
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // LifecycleService dispatches its lifecycle start event from here, so the super call must
        // stay.
        super.onStartCommand(intent, flags, startId)

        // Any failure in facade() or the cast becomes null, so every later analytics report and
        // updateNotification call is skipped through the safe calls.
        val prayerTimeFacade = runCatching { PrayerTimeSdk.facade() as PrayerTimeFacadeImpl }.getOrNull()
        if (intent == null) {
            prayerTimeFacade?.prayerTimeAnalyticsService?.nonFatal(IllegalArgumentException("NotificationShowService started with nullable intent"))

            // Even the failure paths call startForeground before stopSelf, so every start of the
            // service posts a foreground notification.
            startForegroundService(createBaseNotification())

            stopSelf()

            // START_NOT_STICKY keeps the system from recreating the service with a null intent
            // after it is killed.
            return START_NOT_STICKY
        } else {
            val extras = intent.extras
            if (extras == null) {
                prayerTimeFacade?.prayerTimeAnalyticsService?.nonFatal(
                    IllegalArgumentException(
                        "NotificationShowService started with nullable intent.extras" + "Action = ${intent.action}. ",
                    ),
                )

                startForegroundService(createBaseNotification())

                stopSelf()

                return START_NOT_STICKY
            } else {
                // A missing or unreadable variant becomes null. It fails both equality checks
                // below and is caught by the null branch.
                val variant = runCatching { extras.variant() }.getOrNull()
                if (variant == TimeNotificationVariant.TIME && !hasRequiredParamsForTimeNotification(extras)) {
                    prayerTimeFacade?.prayerTimeAnalyticsService?.nonFatal(
                        IllegalArgumentException(
                            "NotificationShowService started without required params for time notification. " +
                                "Params = ${extras.keySet()?.toList()}. Action = ${intent.action}. ",
                        ),
                    )

                    startForegroundService(createBaseNotification())

                    stopSelf()

                    return START_NOT_STICKY
                }

                if (variant == TimeNotificationVariant.PREPARE_TIME &&
                    !hasRequiredParamsForPrepareTimeNotification(extras)
                ) {
                    prayerTimeFacade?.prayerTimeAnalyticsService?.nonFatal(
                        IllegalArgumentException(
                            "NotificationShowService started without required params for prepare time notification. " +
                                "Params = ${extras.keySet()?.toList()}. Action = ${intent.action}. ",
                        ),
                    )

                    startForegroundService(createBaseNotification())

                    stopSelf()

                    return START_NOT_STICKY
                }

                if (variant == null) {
                    prayerTimeFacade?.prayerTimeAnalyticsService?.nonFatal(
                        IllegalArgumentException(
                            "NotificationShowService started with variant is null. " +
                                "Params = ${extras.keySet()?.toList()}. Action = ${intent.action}. ",
                        ),
                    )

                    startForegroundService(createBaseNotification())

                    stopSelf()

                    return START_NOT_STICKY
                }
                // Announces the alert's time to broadcast listeners under zone_date_time_param,
                // before any notification is posted.
                val zonedDateTimeBroadcast = Intent(TIME_IS_RECEIVED_ACTION).apply {
                    putExtras(
                        bundleOf(
                            TIME_PARAM to extras.time(),
                        ),
                    )
                }
                sendBroadcast(zonedDateTimeBroadcast)

                // Silent and vibrate ringer modes always mute. Otherwise Default, Alarm and Adhan
                // play. getNotification uses a narrower set without Default, so a Default sound in
                // normal mode plays but gets no stop button and no full-screen screen.
                val soundEnabled = when (audioManager.ringerMode) {
                    AudioManager.RINGER_MODE_SILENT -> false
                    AudioManager.RINGER_MODE_VIBRATE -> false
                    else -> setOf(
                        NotificationSoundType.Default,
                        NotificationSoundType.Alarm,
                        NotificationSoundType.Adhan,
                    ).contains(extras.sound().type)
                }

                // Receivers are registered before the notification that can fire them is posted,
                // so an early tap on stop or dismiss is not lost.
                registerStopSoundReceiver(extras)
                registerDeleteNotifyReceiver()
                registerScreenOffReceiver(extras)

                // The alert notification goes out as the foreground notification under id 1000.
                // The facade refresh runs only after it is up.
                startForegroundService(getNotification(extras, prayerTimeFacade?.prayerTimeAnalyticsService))
                prayerTimeFacade?.updateNotification()

                if (soundEnabled) {
                    val sound = extras.sound()

                    // When playback finishes, the callback closes the lock screen and calls
                    // finishService, which leaves the silent notification and stops the service.
                    player.play(
                        sound = sound,
                        timeName = extras.timeName(),
                        finished = {
                            finishLockScreen()
                            finishService(extras)
                        },
                        attributes = AudioAttributes.Builder()
                            .setUsage(C.USAGE_ALARM)
                            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                            .build(),
                    )

                    // Copies the ring volume onto the alarm stream, which USAGE_ALARM playback
                    // uses. For example, ring 5 makes alarm 5. Flag 0 shows no volume UI.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        audioManager.getStreamVolume(AudioManager.STREAM_RING),
                        0,
                    )

                    // Started after the copy above, so the poller's baseline is the copied volume.
                    handleChangeVolumes()
                } else {
                    // Silent path: the notification is posted under the variant's own id, not the
                    // foreground id, so it stays after stopSelf ends the service.
                    notificationManager.notify(
                        getNotificationId(extras.variant()),
                        getTimeNotificationWithoutSound(extras, prayerTimeFacade?.prayerTimeAnalyticsService),
                    )

                    stopSelf()
                }

                return START_NOT_STICKY
            }
        }
    }

    /**
     * Cancels polling while the notification screen is shown.
     */
    fun handleShowNotificationScreen() {
        handleChangeVolumesJob?.cancel()
    }

    /**
     * Restarts polling with a fresh baseline read from the current alarm volume.
     */
    fun handleHideNotificationScreen() {
        handleChangeVolumes()
    }

    @SuppressLint("MissingPermission")
    fun finishService(bundle: Bundle) {
        notificationManager.notify(
            getNotificationId(bundle.variant()),
            getTimeNotificationWithoutSound(bundle, null),
        )

        stopSelf()
    }

    /**
     * Caps the alarm stream after the first press down. For example, volume 7 becomes 3 and volume
     * 3 becomes 2.
     */
    fun handleFirstVolumeDown() {
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        val maxVolume = if (currentVolume > 3) {
            3
        } else {
            2
        }

        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0)
    }

    /**
     * Runs on Main because the poller calls this from an IO coroutine. Player volume 0 mutes the
     * sound while the stream volume stays as it is.
     */
    fun handleSecondVolumeDown() {
        lifecycleScope.launch(Dispatchers.Main) {
            player.changeVolume(0f)
        }
    }

    /**
     * Restores full player volume; the poller then returns.
     */
    fun handleVolumeUp() {
        lifecycleScope.launch(Dispatchers.Main) {
            player.changeVolume(1f)
        }
    }

    // Polls the alarm stream volume: the first press down lowers the volume, further presses down mute
    // the player, and a press up restores full player volume and stops polling.
    private fun handleChangeVolumes() {
        handleChangeVolumesJob?.cancel()
        handleChangeVolumesJob = lifecycleScope.launch(Dispatchers.IO) {
            // Baseline used for comparison. Checks run every 300 ms because the loop alternates
            // between a delay pass and a check pass.
            var volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            var firstClick = true
            var isDelay = false
            while (true) {
                if (isDelay) {
                    val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                    isDelay = false

                    // With no change, the loop goes back to the delay pass.
                    if (volume == currentVolume) continue

                    // If the first change is a press up, nothing is adjusted; it skips the inner
                    // branch and reaches the return, ending polling.
                    if (firstClick) {
                        firstClick = false
                        if (currentVolume < volume) {
                            handleFirstVolumeDown()
                            // Re-reads the volume instead of using currentVolume, because
                            // handleFirstVolumeDown has just changed it. For example, 7 pressed to
                            // 6 is capped to 3, so 3 becomes the baseline.
                            volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                            continue
                        }
                    } else {
                        // Continuing the example: 3 pressed to 2 mutes the player, 2 becomes the
                        // baseline, and polling goes on. A later press up to 3 restores the player
                        // and exits.
                        if (currentVolume < volume) {
                            handleSecondVolumeDown()
                            volume = currentVolume
                            continue
                        }
                        handleVolumeUp()
                    }
                    return@launch
                } else {
                    delay(300)
                    isDelay = true
                }
            }
        }
    }

    /**
     * Builds the full alert: compact and expanded custom views, a stop-sound button, a delete
     * intent and, when allowed, a full-screen lock-screen intent.
     */
    private fun getNotification(
        bundle: Bundle,
        prayerTimeAnalyticsService: PrayerTimeAnalyticsService?,
    ): Notification {
        val title = bundle.title(resources)
        val subtitle = bundle.subtitle(resources)
        val soundEnabled = when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> false
            AudioManager.RINGER_MODE_VIBRATE -> false
            else -> setOf(
                NotificationSoundType.Alarm,
                NotificationSoundType.Adhan,
            ).contains(bundle.sound().type)
        }

        // Because of FLAG_UPDATE_CURRENT with the same request code, each build reuses and updates
        // one PendingIntent instead of making a new one.
        val stopSoundIntent = PendingIntent.getBroadcast(
            applicationContext,
            NOTIFICATION_STOP_SOUND_REQUEST_CODE,
            Intent(NOTIFICATION_STOP_SOUND_ACTION).apply {
                // Setting the package keeps the broadcast inside this app, so the not-exported
                // receivers registered below still get it.
                setPackage(packageName)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val fullScreenIntent = when {
            // The full-screen intent needs API 28+, permission from shouldShowNotificationScreen
            // and sound under the narrower set. Any other case leaves the notification without it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && shouldShowNotificationScreen(applicationContext) ->
                if (soundEnabled) {
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        Intent(applicationContext, LockScreenActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // LockScreenActivity receives every start extra, so it sees the same
                            // values as the notification.
                            putExtras(bundle)
                        },
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                    )
                } else {
                    null
                }

            else -> null
        }

        // Dismissing the notification fires this intent. The delete receiver then stops the
        // service without posting the silent version.
        val deleteIntent = PendingIntent.getBroadcast(
            applicationContext,
            NOTIFICATION_DELETE_REQUEST_CODE,
            Intent(NOTIFICATION_DELETE_ACTION).apply {
                setPackage(packageName)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // The compact view. A null subtitle hides its view, and the stop button is shown and wired
        // only when sound is enabled under the narrower set.
        val contentView = RemoteViews(
            packageName,
            R.layout.prayer_notification_content,
        ).apply {
            setTextViewText(R.id.prayer_notification_title, title)
            if (subtitle != null) {
                setTextViewText(R.id.prayer_notification_subtitle, subtitle)
                setViewVisibility(R.id.prayer_notification_subtitle, View.VISIBLE)
            } else {
                setViewVisibility(R.id.prayer_notification_subtitle, View.GONE)
            }
            if (soundEnabled) {
                setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.VISIBLE)
                setOnClickPendingIntent(
                    R.id.prayer_notification_stop_sound_btn,
                    stopSoundIntent,
                )
            } else {
                setViewVisibility(R.id.prayer_notification_stop_sound_btn, View.GONE)
            }
        }

        // The expanded view mirrors the compact one with its own view ids; changes to one usually
        // need the same change in the other.
        val bigContentView = RemoteViews(
            packageName,
            R.layout.prayer_notification_big_content,
        ).apply {
            setTextViewText(R.id.prayer_notification_big_title, title)
            if (subtitle != null) {
                setTextViewText(R.id.prayer_notification_big_subtitle, subtitle)
                setViewVisibility(R.id.prayer_notification_big_subtitle, View.VISIBLE)
            } else {
                setViewVisibility(R.id.prayer_notification_big_subtitle, View.GONE)
            }
            if (soundEnabled) {
                setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.VISIBLE)
                setOnClickPendingIntent(
                    R.id.prayer_notification_big_stop_sound_btn,
                    stopSoundIntent,
                )
            } else {
                setViewVisibility(R.id.prayer_notification_big_stop_sound_btn, View.GONE)
            }
        }

        // On API 26+ the channel id must match a registered channel, or the notification is not
        // shown.
        return NotificationCompat.Builder(applicationContext, "prayer_time_notification_channel_id")
            .apply {
                bundle.contentIntent()?.let { setContentIntent(it) }
                setSmallIcon(bundle.iconRes(applicationContext, prayerTimeAnalyticsService))
                setContentTitle(title)
                subtitle?.let { setContentText(it) }
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(contentView)
                setCustomBigContentView(bigContentView)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setCategory(NotificationCompat.CATEGORY_ALARM)
                // Shows the prayer time from the extras as the notification timestamp, not the
                // moment of posting.
                setWhen(bundle.time().toEpochMilli())
                setVibrate(longArrayOf(1000, 1000, 1000))
                setAutoCancel(true)
                setDeleteIntent(deleteIntent)
                // IMMEDIATE skips the delay the system may apply before showing a foreground
                // service notification.
                setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                fullScreenIntent?.let { setFullScreenIntent(it, true) }
            }
            .build()
    }

    /**
     * Placeholder used only on the invalid-input paths, where no extras can supply title, icon or
     * time.
     */
    private fun createBaseNotification(): Notification {
        return NotificationCompat.Builder(applicationContext, "prayer_time_notification_channel_id")
            .apply {
                setContentTitle("Content title")
                setSmallIcon(R.drawable.icon_notification_fallback)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setCategory(NotificationCompat.CATEGORY_ALARM)
                setAutoCancel(true)
            }
            .build()
    }

    private val binder = LocalBinder()

    /**
     * Returns the same LocalBinder to every client. getService then hands out the live instance,
     * so in-process clients call the public handle methods directly.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)

        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // If the component reference is empty, injection is skipped and player stays unset.
        PrayerTimeSdk.componentRef.get()?.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        release()
    }

    /**
     * Receivers left null, as on the early-exit paths, are skipped, so only registered ones are
     * unregistered.
     */
    private fun release() {
        player.stop()
        player.release()
        stopSoundReceiver?.let {
            unregisterReceiver(it)
        }
        deleteNotificationReceiver?.let {
            unregisterReceiver(it)
        }
        screenOffReceiver?.let {
            unregisterReceiver(it)
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): NotificationShowService = this@NotificationShowService
    }

    private var stopSoundReceiver: BroadcastReceiver? = null

    private var deleteNotificationReceiver: BroadcastReceiver? = null

    private var screenOffReceiver: BroadcastReceiver? = null

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerDeleteNotifyReceiver() {
        // Ends the service without posting the silent notification, unlike the stop-sound and
        // screen-off receivers. A receiver from an earlier start command is removed first.
        deleteNotificationReceiver?.let { unregisterReceiver(it) }
        deleteNotificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finishLockScreen()
                stopSelf()
            }
        }

        val filter = IntentFilter(NOTIFICATION_DELETE_ACTION)
        // API 33 added the exported flag for registerReceiver. NOT_EXPORTED accepts only this
        // app's broadcasts and system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                deleteNotificationReceiver,
                filter,
                RECEIVER_NOT_EXPORTED,
            )
        } else {
            registerReceiver(
                deleteNotificationReceiver,
                filter,
            )
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerStopSoundReceiver(bundle: Bundle) {
        stopSoundReceiver?.let { unregisterReceiver(it) }
        stopSoundReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finishLockScreen()
                finishService(bundle)
            }
        }

        val filter = IntentFilter(NOTIFICATION_STOP_SOUND_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                stopSoundReceiver,
                filter,
                RECEIVER_NOT_EXPORTED,
            )
        } else {
            registerReceiver(
                stopSoundReceiver,
                filter,
            )
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerScreenOffReceiver(bundle: Bundle) {
        // Screen-off ends the alert like the stop button does. ACTION_SCREEN_OFF reaches only
        // receivers registered at runtime, as this one is.
        screenOffReceiver?.let { unregisterReceiver(it) }
        screenOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finishLockScreen()
                finishService(bundle)
            }
        }

        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                screenOffReceiver,
                filter,
                RECEIVER_NOT_EXPORTED,
            )
        } else {
            registerReceiver(
                screenOffReceiver,
                filter,
            )
        }
    }

    /**
     * Scoped to this package; the public ACTION_FINISHED_SOUND constant lets other code in the app
     * filter for it.
     */
    private fun finishLockScreen() {
        val intent = Intent(ACTION_FINISHED_SOUND).apply {
            setPackage(packageName)
        }
        sendBroadcast(intent)
    }

    companion object {
        const val ACTION_FINISHED_SOUND = "ACTION_FINISHED_SOUND"
        private const val NOTIFICATION_DELETE_ACTION = "NOTIFICATION_DELETE_ACTION"
        private const val NOTIFICATION_STOP_SOUND_ACTION = "NOTIFICATION_STOP_SOUND_ACTION"
        /**
         * The two broadcast PendingIntents use different request codes, so the stop and delete
         * intents never replace each other.
         */
        private const val NOTIFICATION_DELETE_REQUEST_CODE = 102001
        private const val NOTIFICATION_STOP_SOUND_REQUEST_CODE = 102002
    }
}

/*
 * Defines two shared string constants: an action name and its time-parameter key.
 */
const val TIME_IS_RECEIVED_ACTION = "prayer_time_facade_notification_time_is_received"
const val TIME_PARAM = "zone_date_time_param"
