/*
 * Robolectric tests of the SDK's notification path, from settings to scheduled alarms to the shown
 * notification and its sound. Most tests put the device in Kazan, call enable, change facade
 * settings, and then poll AlarmManager until the rescheduled PendingIntent appears. The alarm's
 * saved Intent extras are the contract between scheduler, receiver, NotificationShowService and
 * LockScreenActivity. Settings setters write in the background, so each change is followed by an
 * await before the next one.
 */
package ru.galrivio.prayertimes

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.PrayerTimeSdk.enableNotification
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.PrepareNotificationParam
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimeNames.ASR
import ru.galrivio.prayertimes.api.models.TimeNames.DHUHR
import ru.galrivio.prayertimes.api.models.TimeNames.DUHA
import ru.galrivio.prayertimes.api.models.TimeNames.FAJR
import ru.galrivio.prayertimes.api.models.TimeNames.IMSAK
import ru.galrivio.prayertimes.api.models.TimeNames.ISHA
import ru.galrivio.prayertimes.api.models.TimeNames.MAGHRIB
import ru.galrivio.prayertimes.api.models.TimeNames.MIDNIGHT
import ru.galrivio.prayertimes.api.models.TimeNames.ZENITH
import ru.galrivio.prayertimes.internal.notifications.model.TimeNotificationVariant
import ru.galrivio.prayertimes.internal.notifications.presentation.LockScreenActivity
import ru.galrivio.prayertimes.internal.notifications.presentation.util.subtitle
import ru.galrivio.prayertimes.internal.notifications.presentation.util.title
import ru.galrivio.prayertimes.internal.notifications.receivers.UpdateAppReceiver
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : SdkTest() {
    /**
     * Cast is needed because shadowOf(Application) gives access to started services and
     * bind-service stubs.
     */
    private val app get() = context as Application
    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)
    private val notificationManager get() = context.getSystemService(NotificationManager::class.java)
    /**
     * The five fard prayers; the main alarm targets only these while every time is visible, as the
     * first test expects.
     */
    private val fard = setOf(FAJR, DHUHR, ASR, MAGHRIB, ISHA)

    /**
     * Runs the extension in PrayerTimeSdk's scope so facade.enableNotification resolves; the icon
     * name and Activity class travel into the alarm's extras as ICON_NAME and CONTENT_INTENT.
     */
    private fun enable() = with(PrayerTimeSdk) { facade.enableNotification("icon_notification_fallback", Activity::class) }

    /**
     * Collects the live alarm Intents for one request code; 101 is the time alarm and 102 the
     * prepare alarm in these tests. Cancelled PendingIntents are dropped because rescheduling
     * cancels the old alarm rather than removing it. An Intent without REQUEST_CODE reads as 0 and
     * matches neither.
     */
    private fun alarms(requestCode: Int) = shadowOf(alarmManager).scheduledAlarms
        .filter { !shadowOf(it.operation).isCanceled }
        .map { shadowOf(it.operation).savedIntent }
        .filter { it.getIntExtra("REQUEST_CODE", 0) == requestCode }

    /**
     * Null both when nothing is scheduled and when more than one live alarm shares the code, so
     * await keeps polling through a half-finished reschedule.
     */
    private fun alarm(requestCode: Int) = alarms(requestCode).singleOrNull()

    /**
     * The earliest of yesterday's to tomorrow's times with those names that is after now once moved
     * earlier by offsetMinutes.
     */
    private fun next(names: Set<TimeNames>, offsetMinutes: Long = 0): TimeModel =
        facade.getTimesByInterval(LocalDate.now().minusDays(1), LocalDate.now().plusDays(1)).getOrThrow()
            .times.flatMap { it.times }
            .filter { it.name in names && it.time.minusMinutes(offsetMinutes).toLocalDateTime().isAfter(LocalDateTime.now()) }
            .minBy { it.time }

    /**
     * extras!! throws on an Intent without extras; the typed getSerializable overload returns null
     * for a missing key.
     */
    private fun Intent.timeName() = extras!!.getSerializable("TIME_NAME", TimeNames::class.java)

    private fun Intent.time() = extras!!.getSerializable("TIME", ZonedDateTime::class.java)

    @Test
    fun `enableNotification and onStartLifecycle set the alarm of the next shown time`() {
        // Location must be known before enable, or no time can be computed for the alarm.
        deviceInKazan()
        enable()
        // onStartLifecycle is launched on a background scope because it suspends and keeps
        // running; it is cancelled at the end of the test.
        val lifecycle = CoroutineScope(Dispatchers.Default).launch { facade.onStartLifecycle() }

        // await returns the first non-null result, so this waits until exactly one live 101 alarm
        // exists.
        val alarm = await { alarm(101) }
        val expected = next(fard)
        assertEquals(expected.name, alarm.timeName())
        assertEquals(expected.time, alarm.time())
        // The main alarm carries the TIME variant, longSonar as the fresh-install fard sound, and
        // a PendingIntent that opens the given Activity.
        assertEquals(TimeNotificationVariant.TIME, alarm.extras!!.getParcelable("VARIANT", TimeNotificationVariant::class.java))
        assertEquals(NotificationSound.longSonar, alarm.extras!!.getParcelable("SOUND", NotificationSound::class.java))
        assertNotNull(alarm.extras!!.getParcelable("CONTENT_INTENT", android.app.PendingIntent::class.java))
        assertEquals("icon_notification_fallback", alarm.getStringExtra("ICON_NAME"))
        // The default settings have no prepare notification enabled, so no 102 alarm is set.
        assertNull("no prepare sound is set", alarm(102))
        lifecycle.cancel()
    }

    @Test
    fun `a hidden or disabled time is skipped and the prepare alarm comes its offset earlier`() {
        deviceInKazan()
        enable()
        val first = next(fard)

        // Hides only the first upcoming fard time and leaves the other flags as they were; the
        // rescheduled alarm must then point at the next fard after it.
        facade.timesVisible = facade.timesVisible.map { it.first to (it.second && it.first != first.name) }
        // The takeIf waits for the new alarm rather than the stale one that still names the hidden
        // time.
        assertEquals(next(fard - first.name).time, await { alarm(101)?.takeIf { it.timeName() != first.name } }.time())

        // Shows the time again so the following check tests disabling alone and not hiding.
        facade.timesVisible = facade.timesVisible.map { it.first to (it.second || it.first == first.name) }
        // Each setter writes in its own coroutine, so the next setter waits for the last one's alarm
        await { alarm(101)?.takeIf { it.timeName() == first.name } }
        // A disabled NotificationParam must skip the time just as hiding it does.
        facade.notificationParams = facade.notificationParams + (first.name to NotificationParam.disabled)
        assertEquals(next(fard - first.name).time, await { alarm(101)?.takeIf { it.timeName() != first.name } }.time())

        // A 30-minute prepare with the default sound, applied to every time by mapValues.
        val prepare = PrepareNotificationParam(isEnabled = true, offset = 30, sound = NotificationSound.default)
        facade.notificationParams = facade.notificationParams.mapValues { it.value.copy(prepareNotificationParam = prepare) }
        val prepareAlarm = await { alarm(102) }
        // Every shown time now has a prepare sound, Sunrise too, whatever its own sound
        val expected = next(facade.timesVisible.filter { it.second }.map { it.first }.toSet(), offsetMinutes = 30)
        assertEquals(expected.name, prepareAlarm.timeName())
        assertEquals(expected.time.minusMinutes(30), prepareAlarm.time())
        // The offset travels in the extra as well, because the notification's title is built from
        // it.
        assertEquals(30, prepareAlarm.getIntExtra("OFFSET", 0))

        facade.notificationParams = facade.notificationParams.mapValues { it.value.copy(prepareNotificationParam = PrepareNotificationParam.disabled) }
        // isEmpty().takeIf { it } gives true or null, so await keeps polling until no live 102
        // alarm is left.
        await { alarms(102).isEmpty().takeIf { it } }
    }

    @Test
    fun `notification settings have defaults, migrate the legacy ones once and outlive a new init`() {
        // Fresh-store defaults: fard times get longSonar and Sunrise is disabled.
        assertEquals(NotificationParam.longSonar, facade.notificationParams[FAJR])
        assertEquals(NotificationParam.disabled, facade.notificationParams[TimeNames.SUNRISE])

        // Writes the legacy settings before a second init; commit is synchronous, so init reads
        // them.
        context.getSharedPreferences("TimeIsNotification", 0).edit().putString(
            "TimeNotificationParams",
            """{"FAJR":{"type":"ADHAN"},"DHUHR":{"type":"NONE"},"ISHA":{"type":"ADHAN_MUHAMMAD_NABI"},"MIDNIGHT":{"type":"ADHAN"}}""",
        ).commit()
        // Re-initialising with the legacy preferences present triggers the migration.
        facade = PrayerTimeSdk.init(context, "key")
        val migrated = facade.notificationParams
        assertEquals(NotificationParam.adhanMisharyRashid, migrated[FAJR])
        assertEquals(NotificationParam.disabled, migrated[DHUHR])
        assertEquals(NotificationParam.adhanMuhammadNabi, migrated[ISHA])
        // A legacy ADHAN on a non-fard time does not carry over; MIDNIGHT comes out as longSonar.
        assertEquals("adhan stays for fard only", NotificationParam.longSonar, migrated[MIDNIGHT])
        // Times missing from the legacy map, DUHA and ZENITH here, come out silent.
        assertEquals(NotificationParam.silent, migrated[DUHA])
        assertEquals(NotificationParam.silent, migrated[ZENITH])

        // The setter stores in the background, so the next line polls until the facade reports the
        // new value.
        facade.notificationParams = migrated + (ASR to NotificationParam.default)
        await { facade.notificationParams[ASR]?.takeIf { it == NotificationParam.default } }
        // A third init reads the stored ASR value back rather than rebuilding settings from the
        // legacy preferences.
        assertEquals(NotificationParam.default, PrayerTimeSdk.init(context, "key").notificationParams[ASR])
        assertEquals("migrated once", NotificationParam.adhanMisharyRashid, facade.notificationParams[FAJR])
    }

    @Test
    fun `the fired alarm starts the service, which shows the time and plays its sound to the end`() {
        deviceInKazan()
        enable()
        // The default sound is chosen so playback finishes fast enough for the silent follow-up
        // notification to appear within the await below.
        facade.notificationParams = facade.notificationParams.mapValues { NotificationParam.default }
        // The takeIf skips the alarm scheduled with the earlier longSonar settings.
        val alarm = await { alarm(101)?.takeIf { it.extras!!.getParcelable("SOUND", NotificationSound::class.java) == NotificationSound.default } }
        val name = context.getString(resId(alarm.timeName()!!))

        // Fires the AlarmManager entry whose saved Intent is this very object, matched with ===.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).scheduledAlarms.first { shadowOf(it.operation).savedIntent === alarm })
        // Lets the broadcast from the fired alarm run, which starts the service.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(NotificationShowService::class.java.name, started.component!!.className)
        // Robolectric only records the start request, so the service is built and given
        // onStartCommand with that Intent here.
        val service = Robolectric.buildService(NotificationShowService::class.java, started).create().startCommand(0, 1).get()

        // The foreground notification shows the localized time name while the sound plays.
        assertEquals(name, shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // Each poll advances the main looper by 50 ms, letting the player reach its end;
        // notification id 1001 is the silent one posted afterwards.
        val silent = await(seconds = 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(notificationManager).getNotification(1001)
        }
        assertEquals(name, silent.extras.getString(Notification.EXTRA_TITLE))
        // After the sound ends the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun `bad extras give the placeholder notification, a non-fatal report and a stop`() {
        // Holds a VARIANT and a TIME_NAME but no TIME or SOUND, which the service treats as
        // missing required params.
        val extras = Bundle().apply {
            putParcelable("VARIANT", TimeNotificationVariant.TIME)
            putSerializable("TIME_NAME", FAJR)
        }
        val intent = Intent(context, NotificationShowService::class.java).putExtras(extras)
        val service = Robolectric.buildService(NotificationShowService::class.java, intent).create().startCommand(0, 1).get()

        // The service still calls startForeground, with a notification titled "Content title".
        assertEquals("Content title", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // single() also checks that exactly one non-fatal was reported.
        assertTrue(analytics.nonFatals.single().message!!.startsWith("NotificationShowService started without required params"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun `title and subtitle follow the variant and the name`() {
        // Builds the extras as the alarm does; OFFSET is added only when given, for the prepare
        // case.
        fun bundle(variant: TimeNotificationVariant, name: TimeNames, offset: Int? = null) = Bundle().apply {
            putParcelable("VARIANT", variant)
            putSerializable("TIME_NAME", name)
            offset?.let { putInt("OFFSET", it) }
        }
        val res = context.resources
        assertEquals("Fajr", bundle(TimeNotificationVariant.TIME, FAJR).title(res))
        // Fajr gets its own subtitle, while the other prayers share "Time for prayer".
        assertEquals("Prayer is better than sleep", bundle(TimeNotificationVariant.TIME, FAJR).subtitle(res))
        assertEquals("Time for prayer", bundle(TimeNotificationVariant.TIME, ASR).subtitle(res))
        assertEquals("Imsak: time to stop eating", bundle(TimeNotificationVariant.TIME, IMSAK).title(res))
        // Imsak puts its message in the title and has no subtitle.
        assertNull(bundle(TimeNotificationVariant.TIME, IMSAK).subtitle(res))
        assertEquals("Asr in 15 minutes", bundle(TimeNotificationVariant.PREPARE_TIME, ASR, 15).title(res))
        // 90 minutes gives "1 h", not 2 h: the minutes past the whole hour are dropped.
        assertEquals("Asr in 1 h", bundle(TimeNotificationVariant.PREPARE_TIME, ASR, 90).title(res))
        assertNull(bundle(TimeNotificationVariant.PREPARE_TIME, ASR, 15).subtitle(res))
        // A prepare title reads OFFSET and throws when it is absent.
        assertThrows(NullPointerException::class.java) { bundle(TimeNotificationVariant.PREPARE_TIME, ASR).title(res) }
    }

    @Test
    fun `the lock screen shows the time, forwards volume keys, and Stop closes it`() {
        deviceInKazan()
        enable()
        // Same setup as the service test, so the extras are those of a real scheduled alarm.
        facade.notificationParams = facade.notificationParams.mapValues { NotificationParam.default }
        val extras = await { alarm(101)?.takeIf { it.extras!!.getParcelable("SOUND", NotificationSound::class.java) == NotificationSound.default } }.extras!!
        // The service is only created, not started; the shadow hands its binder to any bindService
        // from the activity.
        val service = Robolectric.buildService(NotificationShowService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(context, NotificationShowService::class.java), service.onBind(Intent()))
        val audioManager = context.getSystemService(AudioManager::class.java)
        // A known alarm-stream volume for the key check below.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0)

        // setup runs the activity through create, start and resume; idling then lets Compose lay
        // out.
        val controller = Robolectric.buildActivity(LockScreenActivity::class.java, Intent(context, LockScreenActivity::class.java).putExtras(extras)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        // Joins each node's text parts, so the list can be searched for whole strings.
        val texts = nodes(activity).mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        val time = extras.getSerializable("TIME", ZonedDateTime::class.java)!!
        // The clock text is the hour without padding and two-digit minutes, e.g. 5:07.
        assertTrue(texts.toString(), texts.containsAll(listOf(context.getString(resId(extras.getSerializable("TIME_NAME", TimeNames::class.java)!!)), "${time.hour}:%02d".format(time.minute), "Stop")))

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        // A single volume-down on the activity moves the alarm stream from 7 to 3, showing the key
        // reaches that stream.
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_ALARM))

        // The only clickable node is the Stop button; its OnClick action is invoked directly.
        nodes(activity).single { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(activity.isFinishing)
        // Stop closes the screen but leaves notification 1001 posted.
        assertNotNull("Stop leaves the silent notification", shadowOf(notificationManager).getNotification(1001))

        val second = Robolectric.buildActivity(LockScreenActivity::class.java, Intent(context, LockScreenActivity::class.java).putExtras(extras)).setup().get()
        // The package is set so the broadcast reaches the app's own receiver; the open activity
        // must finish on it.
        context.sendBroadcast(Intent(NotificationShowService.ACTION_FINISHED_SOUND).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the finished sound closes it", second.isFinishing)
    }

    @Test
    fun `an app update schedules the notifications again`() {
        deviceInKazan()
        enable()
        // Straight after enable, no 101 alarm is scheduled yet.
        assertFalse(alarm(101) != null)

        // onReceive schedules before it returns, so the next line reads the alarm without await.
        UpdateAppReceiver().onReceive(context, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        assertEquals(next(fard).name, alarm(101)!!.timeName())
    }

    /**
     * The string resource is looked up by the TimeNames value; a missing name gives 0 and
     * getString then throws.
     */
    private fun resId(name: TimeNames) = context.resources.getIdentifier(name.value, "string", context.packageName)

    /**
     * Finds the Compose root by depth-first search from the decor view and returns its merged
     * semantics tree; the !! fails when the activity has no Compose content.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }
}
