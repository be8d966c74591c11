/*
 * Tests of the sound player, the sound cache and the local and remote sound lists. play feeds the
 * player's status and finished callbacks into a Playback, and run advances the main looper until a
 * condition holds. Remote sounds come from the StandInServer at the prayertimes.dl.base address.
 * Settings changes go through the facade and are awaited before the next check, since they affect
 * which cached sounds are kept.
 */
package ru.galrivio.prayertimes

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundPlayStatus
import ru.galrivio.prayertimes.api.models.NotificationSoundResult
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.PrepareNotificationParam
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimeNames.DHUHR
import ru.galrivio.prayertimes.api.models.TimeNames.FAJR
import ru.galrivio.prayertimes.internal.notifications.mapper.toDomain
import ru.galrivio.prayertimes.internal.notifications.model.NotificationSoundDTO

@RunWith(RobolectricTestRunner::class)
class SoundsTest : SdkTest() {
    @get:Rule
    val server = StandInServer()
    /**
     * The same base the server takes its port from, so remote URIs reach it.
     */
    private val base = System.getProperty("prayertimes.dl.base")
    /**
     * Matches the server's Kazan_Adhan entry, which the remote-list test compares against.
     */
    private val kazanAdhan = NotificationSound(
        id = "Kazan_Adhan",
        name = mapOf("default" to "Kazan adhan"),
        type = NotificationSoundType.Adhan,
        countryCode = "RU",
        fajrTimeRange = listOf(0.5, 1.0),
        uri = "$base/notification_sounds/kazan_adhan.wav",
    )
    /**
     * In the order the local list returns them.
     */
    private val builtIn = with(NotificationSound) { listOf(disabled, silent, default, longSonar, misharyRashid, muhammadNabi) }

    private class Playback {
        val statuses = mutableListOf<NotificationSoundPlayStatus>()
        var finished = false
    }

    /**
     * The player reports statuses through the first callback and the end of playback through the
     * second.
     */
    private fun play(sound: NotificationSound, timeName: TimeNames = FAJR) = Playback().also { playback ->
        facade.player.play(sound, timeName, { playback.statuses += it }, { playback.finished = true })
    }

    /**
     * Counts ExoPlayer's playback threads, one per live player, to see that earlier players are
     * released.
     */
    private fun playbackThreads() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" }

    /**
     * Lets the player run for up to the given time, returning early once until holds.
     */
    private fun run(seconds: Int, until: () -> Boolean = { false }): Boolean {
        // 20 rounds per requested second; each sleeps 10 ms of real time and moves the main looper
        // 50 ms, so run(20) gives 20 s of looper time.
        repeat(seconds * 20) {
            if (until()) return true
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // One last check after the final round.
        return until()
    }

    @Test
    fun `a bundled sound plays to its end and calls finished`() {
        val playback = play(NotificationSound.default)

        assertTrue(run(20) { playback.finished })
        assertEquals(listOf(NotificationSoundPlayStatus.Success), playback.statuses)
    }

    @Test
    fun `a new play releases the player before it, and an adhan without a time range plays through`() {
        val threads = playbackThreads()
        val crashes = mutableListOf<Throwable>()
        // Failures on the player's main-thread callbacks reach this handler; they are collected
        // and the old handler restored.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        play(NotificationSound.default)
        // Starting a second play replaces the first; a null fajrTimeRange on Dhuhr must play the
        // whole file.
        val adhan = play(NotificationSound.misharyRashid.copy(fajrTimeRange = null), DHUHR)

        assertTrue(run(20) { adhan.finished })
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
        // At most one playback thread more than at the start may be left, that of the last player.
        await { (playbackThreads() - threads).takeIf { it <= 1 } }
    }

    @Test
    fun `disabled and silent sounds report success without playing`() {
        listOf(NotificationSound.disabled, NotificationSound.silent).forEach { sound ->
            val playback = play(sound)
            // Success is reported at once, during play, for both.
            assertEquals(listOf(NotificationSoundPlayStatus.Success), playback.statuses)
            // finished is never called for these two.
            assertFalse(run(2) { playback.finished })
        }
    }

    @Test
    fun `pause holds the playback, resume goes on, stop ends it`() {
        val paused = play(NotificationSound.misharyRashid)
        facade.player.pause()
        // Paused for 4 s of looper time, the adhan does not finish.
        assertFalse(run(4) { paused.finished })
        facade.player.resume()
        assertTrue(run(20) { paused.finished })

        val stopped = play(NotificationSound.misharyRashid)
        facade.player.stop()
        // After stop, finished is never called.
        assertFalse(run(4) { stopped.finished })
    }

    @Test
    fun `a remote sound is cached once played, a missing one fails, and settings that drop it clear it`() {
        val first = play(kazanAdhan)
        // The first play downloads the file; Success is awaited as the latest status.
        assertTrue(run(20) { first.statuses.lastOrNull() == NotificationSoundPlayStatus.Success })
        // Once cached, the next play reports Success before play returns.
        assertEquals("cached: success at once", listOf(NotificationSoundPlayStatus.Success), play(kazanAdhan).statuses)

        val missing = play(kazanAdhan.copy(uri = "$base/notification_sounds/missing.wav"))
        assertTrue(run(20) { missing.statuses.lastOrNull() == NotificationSoundPlayStatus.Failure })

        // No setting uses kazanAdhan any more, which clears its cached file.
        facade.notificationParams = facade.notificationParams + (FAJR to NotificationParam.default)
        await { facade.notificationParams[FAJR]?.takeIf { it == NotificationParam.default } }
        // Each round starts a new play and stops it; a round with no status yet shows the file is
        // no longer cached.
        assertTrue(run(5) { play(kazanAdhan).statuses.isEmpty().also { facade.player.stop() } })
    }

    @Test
    fun `the local list holds the built-in sounds and the stored one, by type`() {
        val usecase = PrayerTimeSdk.getLocalNotificationSoundsUsecase(context)
        assertEquals(builtIn, usecase.execute(FAJR, isPrepare = false))

        val prepare = PrepareNotificationParam(isEnabled = true, offset = 10, sound = NotificationSound.silent)
        // Stores kazanAdhan as Fajr's main sound and silent as its prepare sound.
        facade.notificationParams = facade.notificationParams + (FAJR to NotificationParam(kazanAdhan, prepare))
        await { facade.notificationParams[FAJR]?.takeIf { it.sound == kazanAdhan } }

        // The stored sound is appended after the built-ins for the main list.
        assertEquals(builtIn + kazanAdhan, usecase.execute(FAJR, isPrepare = false))
        // The prepare list leaves the stored main sound out.
        assertEquals(builtIn, usecase.execute(FAJR, isPrepare = true))
    }

    @Test
    fun `the remote list maps the server's sounds`() {
        val usecase = PrayerTimeSdk.getRemoteNotificationSoundsUsecase(context)
        // The state is Loading until execute runs.
        assertEquals(NotificationSoundResult.Loading, usecase.sounds.value)

        usecase.execute()

        val sounds = await { (usecase.sounds.value as? NotificationSoundResult.Success)?.sounds }
        // The server's list order is kept.
        assertEquals(listOf("Default", "Mishary_Rashid_Alafasy", "Kazan_Adhan"), sounds.map { it.id })
        assertEquals(NotificationSound.default.uri, sounds[0].uri)
        assertEquals(NotificationSound.misharyRashid.uri, sounds[1].uri)
        assertEquals(listOf(NotificationSoundType.Default, NotificationSoundType.Adhan, NotificationSoundType.Adhan), sounds.map { it.type })
        assertEquals(kazanAdhan.uri, sounds[2].uri)
        // The detail text is read for the given locale from the server's data.
        assertEquals("Russia, Tatarstan", sounds[2].getDetail("en"))
    }

    @Test
    fun `the remote list fails after its tries when the server is down`() {
        server.stop()
        val usecase = PrayerTimeSdk.getRemoteNotificationSoundsUsecase(context)

        usecase.execute()

        // Retries take time, so this waits up to 15 s for Failed.
        await(seconds = 15) { usecase.sounds.value as? NotificationSoundResult.Failed }
    }

    @Test
    fun `one unknown type fails the whole list`() {
        // A DTO with only id, name, type and uri; the other fields are null.
        fun dto(id: String, type: String) = NotificationSoundDTO(id, mapOf("default" to id), type, null, null, null, null, "$base/$id.wav")

        assertEquals(NotificationSoundType.Alarm, listOf(dto("Beep", "Alarm")).toDomain().single().type)
        assertThrows(ClassNotFoundException::class.java) { listOf(dto("Beep", "Alarm"), dto("Odd", "Chime")).toDomain() }
    }
}
