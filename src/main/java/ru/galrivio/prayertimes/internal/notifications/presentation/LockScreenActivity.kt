/*
 * Shows a full-screen notification over the lock screen, wakes the display and passes user actions
 * to a bound NotificationShowService. onStart binds the service, and once it connects the service
 * is told the screen is shown. onStop unbinds, and first reports the screen as hidden unless the
 * Stop button or the finished-sound broadcast closed it. Volume-up is forwarded once; volume-down
 * is forwarded as a first press and then as second presses. A receiver registered in onCreate and
 * removed in onDestroy closes the screen when the sound ends, and on API 34+ a screen-capture
 * callback sends a broadcast for each capture.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation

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
import ru.galrivio.prayertimes.internal.notifications.presentation.util.iconRes
import ru.galrivio.prayertimes.internal.notifications.presentation.util.subtitle
import ru.galrivio.prayertimes.internal.notifications.presentation.util.time
import ru.galrivio.prayertimes.internal.notifications.presentation.util.title
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService
import ru.galrivio.uikit.theme.GalriVioTheme

/**
 * Action string broadcast when the lock-screen notification is screen-captured.
 */
const val TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION = "TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION"

@RequiresApi(Build.VERSION_CODES.P)
class LockScreenActivity : ComponentActivity() {
    /**
     * Cleared before finish() when the close is intentional, so the onStop that follows does not
     * also report the screen as hidden.
     */
    private var handleHideNotificationScreen = true
    /**
     * Becomes false after the first volume-up, after which every key goes straight to the default
     * handling.
     */
    private var handleVolumeButtons = true
    /**
     * True until the first volume-down; it selects handleFirstVolumeDown once and
     * handleSecondVolumeDown for every later press.
     */
    private var firstPressedDown = true

    private val finishedSoundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Set before finish() so the onStop it causes skips handleHideNotificationScreen.
            handleHideNotificationScreen = false
            finish()
        }
    }
    private var isFinishedReceiverRegistered = false

    // Created lazily: the callback type only exists on API 34+
    private val screenCaptureCallback by lazy {
        Activity.ScreenCaptureCallback {
            sendBroadcast(Intent(TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION))
        }
    }

    /**
     * Null until onServiceConnected, and every call through it before then is skipped by the safe
     * call.
     */
    private var myService: NotificationShowService? = null
    private var isBound = false

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Throws ClassCastException if the binder is not a LocalBinder.
            val binder = service as NotificationShowService.LocalBinder
            myService = binder.getService()
            isBound = true
            // Runs on every connection, and because onStart rebinds each time, the service hears
            // this again whenever the screen returns to the foreground.
            myService?.handleShowNotificationScreen()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            isBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        registerFinishedSoundReceiver()

        setContent {
            // An enabled handler with an empty body consumes Back presses, so Back cannot dismiss
            // the screen.
            BackHandler(true) {
            }

            // Any decoding failure yields null, which selects the layout without a background
            // image.
            val backgroundImage = runCatching {
                val uri =
                    Uri.parse("android.resource://$packageName/${R.raw.lock_screen_background}")
                val imageSource = ImageDecoder.createSource(contentResolver, uri)
                ImageDecoder.decodeBitmap(imageSource).asImageBitmap()
            }.getOrNull()

            GalriVioTheme {
                // Throws if the activity was started without extras; the same bundle is later
                // passed to finishService.
                val extras = requireNotNull(intent.extras)
                val iconRes = extras.iconRes(this.applicationContext, null)
                val title = extras.title(resources)
                val subtitle = extras.subtitle(resources)
                val time = extras.time()

                if (backgroundImage != null) DrawLockScreenWithBackground(
                    icon = iconRes,
                    title = title,
                    subtitle = subtitle,
                    backgroundImage = backgroundImage,
                    time = time,
                    handlePressedOnStop = ::handlePressedOnStop
                ) else DrawLockScreenWithoutBackground(
                    icon = iconRes,
                    title = title,
                    subtitle = subtitle,
                    time = time,
                    handlePressedOnStop = ::handlePressedOnStop
                )
            }
        }
        // Undone by turnScreenOffAndKeyguardOff in onDestroy.
        turnScreenOnAndKeyguardOn()
    }

    internal fun handlePressedOnStop() {
        handleHideNotificationScreen = false
        // If the service is not bound yet, the activity finishes without finishService being
        // called.
        myService?.finishService(requireNotNull(intent.extras))
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!handleVolumeButtons)
            return super.onKeyDown(keyCode, event)

        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                myService?.handleVolumeUp()
                handleVolumeButtons = false
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (firstPressedDown) {
                    myService?.handleFirstVolumeDown()
                    firstPressedDown = false
                } else myService?.handleSecondVolumeDown()
            }
        }
        // Every key, volume keys included, still reaches the default handling, so nothing is
        // marked consumed here.
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        Intent(this, NotificationShowService::class.java).also { intent ->
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
        // The version check keeps the API 34 callback type, which the lazy property also defers,
        // from being touched on older systems, and runCatching discards any registration failure.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                registerScreenCaptureCallback(mainExecutor, screenCaptureCallback)
        }
    }

    override fun onStop() {
        super.onStop()
        // True for ordinary stops such as the screen turning off or the user leaving. False when
        // Stop or the finished-sound broadcast closed the screen.
        if (handleHideNotificationScreen) {
            myService?.handleHideNotificationScreen()
        }
        // Pairs with the bind in onStart, so each start/stop cycle makes a new connection.
        unbindService(connection)
        isBound = false
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                unregisterScreenCaptureCallback(screenCaptureCallback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFinishedReceiver()
        turnScreenOffAndKeyguardOff()
    }

    private fun turnScreenOnAndKeyguardOn() {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun turnScreenOffAndKeyguardOff() {
        setShowWhenLocked(false)
        setTurnScreenOn(false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerFinishedSoundReceiver() {
        // On API 33+ RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        val intentFilter = IntentFilter(NotificationShowService.ACTION_FINISHED_SOUND)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                finishedSoundReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else registerReceiver(finishedSoundReceiver, intentFilter)
        isFinishedReceiverRegistered = true
    }

    private fun unregisterFinishedReceiver() {
        // The flag and the caught IllegalArgumentException keep a repeated or failed
        // unregistration from crashing onDestroy.
        if (!isFinishedReceiverRegistered) return
        try {
            unregisterReceiver(finishedSoundReceiver)
        } catch (e: IllegalArgumentException) { /*ignore*/
        } finally {
            isFinishedReceiverRegistered = false
        }
    }
}
