/*
 * Checks the SDK's entry point and the day's list of times from getTimes.
 */
package ru.galrivio.prayertimes

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesResult

@RunWith(RobolectricTestRunner::class)
class PrayerTimeSdkTest : SdkTest() {

    @Test
    fun `facade refuses before init and is the one init returned after it`() {
        // Clearing componentRef puts the SDK back in the uninitialised state.
        PrayerTimeSdk.componentRef.set(null)
        // Before init, facade() throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { PrayerTimeSdk.facade() }

        val facade = PrayerTimeSdk.init(context, "key")
        // The facade returned by init is the one later calls to facade() give.
        assertSame(facade, PrayerTimeSdk.facade())
    }

    @Test
    fun `getTimes gives the fourteen times of the day in order`() {
        val date = LocalDate.of(2026, 12, 17)

        val times = (facade.getTimes(date, kazan).getOrThrow() as TimesResult.Success).times

        // Names come in TimeNames' declaration order, one per entry.
        assertEquals(TimeNames.entries.toList(), times.map { it.name })
        val nextFajr = (facade.getTimes(date.plusDays(1), kazan).getOrThrow() as TimesResult.Success)
            .times.first { it.name == TimeNames.FAJR }.time
        // Times never go backwards; equal neighbours pass.
        times.zipWithNext().forEach { (a, b) -> assertTrue("$a before $b", !b.time.isBefore(a.time)) }
        assertEquals(date, times.first().time.toLocalDate())
        // The day's last time is before the next day's Fajr.
        assertTrue(times.last().time.isBefore(nextFajr))
    }
}
