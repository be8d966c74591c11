/*
 * Shows a full-screen alert over the lock screen for a prayer-time notification, built in Compose
 * from the launching intent's extras, and forwards user actions to a bound
 * NotificationShowService. The service is bound in onStart and unbound in onStop, and the stop
 * button and volume keys are passed to it through that binding. A receiver registered in onCreate
 * closes the screen when an ACTION_FINISHED_SOUND broadcast arrives. Flags decide whether onStop
 * reports the screen as hidden to the service. On API 34 and above, each detected screen capture
 * is announced by a broadcast.
 */
package ru.galrivio.prayertimes.internal.presentation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.asImageBitmap
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.internal.data.service.NotificationShowService
import ru.galrivio.prayertimes.internal.presentation.util.subtitle
import ru.galrivio.prayertimes.internal.presentation.util.time
import ru.galrivio.prayertimes.internal.presentation.util.title
import ru.galrivio.uikit.theme.GalriVioTheme

/**
 * Action of the broadcast sent whenever a screen capture is detected while this activity is
 * started.
 */
const val TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION = "TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION"

@RequiresApi(Build.VERSION_CODES.P)
class LockScreenActivity : ComponentActivity() {

    /**
     * While true, onStop reports a hide to the service; it is cleared before each deliberate
     * finish so that closing on purpose is not reported as hiding.
     */
    private var handleHideNotificationScreen = true
    /**
     * Becomes false after the first volume-up, after which every key press goes straight to the
     * default handling.
     */
    private var handleVolumeButtons = true
    /**
     * Separates the first volume-down press from later ones, which go to handleSecondVolumeDown
     * instead.
     */
    private var firstPressedDown = true

    private val finishedSoundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Cleared before finish() so that the onStop that follows skips
            // handleHideNotificationScreen.
            handleHideNotificationScreen = false
            finish()
        }
    }

    /**
     * Lazy, so the callback is built only on first use, which happens only inside the API 34
     * checks in onStart and onStop.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private val screenCaptureCallback: Activity.ScreenCaptureCallback by lazy {
        Activity.ScreenCaptureCallback {
            sendBroadcast(
                Intent(TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION)
            )
        }
    }

    /**
     * Stays null until the first connection; every call on it uses ?. so actions taken before
     * binding reach no service, although the key flags still change.
     */
    private var myService: NotificationShowService? = null
    private var isBound = false
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as NotificationShowService.LocalBinder
            myService = binder.getService()
            isBound = true

            // Because binding is redone in each onStart, the service is told the screen is shown
            // every time the activity becomes visible again.
            myService?.handleShowNotificationScreen()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)
        // The receiver lives from onCreate to onDestroy, longer than the service binding, so a
        // finished-sound broadcast can close the screen even while it is stopped.
        registerFinishedSoundReceiver()

        setContent {

            // Back presses are swallowed; the screen leaves only through the stop button, the
            // finished-sound broadcast or the system.
            BackHandler(true) {
                // No-op
            }

            // Any decoding failure yields null here, and the layout without a background is drawn
            // instead.
            val backgroundImage = runCatching {
                val uri =
                    Uri.parse("android.resource://${packageName}/${R.raw.lock_screen_background}")
                val source = ImageDecoder.createSource(contentResolver, uri)
                val bitmap = ImageDecoder.decodeBitmap(source)
                bitmap.asImageBitmap()
            }.getOrNull()

            GalriVioTheme {
                if (backgroundImage != null) {
                    // title, subtitle and time all read the intent extras; requireNotNull throws
                    // IllegalArgumentException if the activity was started without extras.
                    DrawLockScreenWithBackground(
                        title = title(
                            requireNotNull(intent.extras),
                            resources
                        ),
                        subtitle = subtitle(
                            requireNotNull(intent.extras),
                            resources
                        ),
                        backgroundImage = backgroundImage,
                        time = time(
                            requireNotNull(intent.extras),
                        ),
                        onStopClicked = {
                            handlePressedOnStop()
                        }
                    )
                } else {
                    DrawLockScreenWithoutBackground(
                        title = title(
                            requireNotNull(intent.extras),
                            resources
                        ),
                        subtitle = subtitle(
                            requireNotNull(intent.extras),
                            resources
                        ),
                        time = time(
                            requireNotNull(intent.extras),
                        ),
                        onStopClicked = {
                            handlePressedOnStop()
                        }
                    )
                }
            }
        }

        turnScreenOnAndKeyguardOff()
    }

    internal fun handlePressedOnStop() {
        // Cleared first so that onStop does not also report a hide; if the service is not bound
        // yet, only finish() takes effect.
        handleHideNotificationScreen = false
        myService?.finishService(
            extras = requireNotNull(intent.extras)
        )
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!handleVolumeButtons) {
            return super.onKeyDown(keyCode, event)
        }

        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                myService?.handleVolumeUp()
                handleVolumeButtons = false
            }

            // For example, the first volume-down calls handleFirstVolumeDown, and the second and
            // later ones call handleSecondVolumeDown, until a volume-up turns all handling off.
            KeyEvent.KEYCODE_VOLUME_DOWN -> if (firstPressedDown) {
                myService?.handleFirstVolumeDown()
                firstPressedDown = false
            } else {
                myService?.handleSecondVolumeDown()
            }
        }

        // The key event is still passed to the default handling, and its result is returned.
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE starts the service if it is not already running.
        Intent(this, NotificationShowService::class.java).also { intent ->
            bindService(intent, connection, BIND_AUTO_CREATE)
        }
        // Any exception from registering the capture callback is discarded, so the screen still
        // shows without capture detection.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerScreenCaptureCallback(mainExecutor, screenCaptureCallback)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (handleHideNotificationScreen) {
            myService?.handleHideNotificationScreen()
        }
        // isBound is reset by hand because onServiceDisconnected is not called on a normal unbind.
        unbindService(connection)
        isBound = false
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                unregisterScreenCaptureCallback(screenCaptureCallback)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the show-when-locked and turn-screen-on settings applied in onCreate.
        turnScreenOffAndKeyguardOn()
        unregisterReceiver(finishedSoundReceiver)
    }

    private fun turnScreenOnAndKeyguardOff() {
        // API 27 and above use the activity methods; older versions fall back to window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }
    }

    private fun turnScreenOffAndKeyguardOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false)
            setTurnScreenOn(false)
        } else {
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerFinishedSoundReceiver() {
        val filter = IntentFilter(NotificationShowService.ACTION_FINISHED_SOUND)

        // On API 33 and above the receiver is registered as not exported, so other apps cannot
        // trigger it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishedSoundReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(finishedSoundReceiver, filter)
        }
    }
}
