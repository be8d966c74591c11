/*
 * The start example: the app's part and no more. ExampleApp sets the SDK up in onCreate, as an app
 * does, with a logging analytics service; StartExample starts it under Robolectric and prints what
 * the facade answers.
 */
package ru.galrivio.prayertimes.example

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeSdk

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // An app's merged manifest starts WorkManager by itself; here the app does it.
        WorkManager.initialize(this, Configuration.Builder().build())
        PrayerTimeSdk.init(applicationContext, "YOUR_API_KEY", LoggingAnalytics)
    }
}

object LoggingAnalytics : PrayerTimeAnalyticsService {
    override fun logEvent(event: String, properties: List<Pair<String, Any?>>?) = println("analytics: $event $properties")

    override fun setUserProperties(properties: List<Pair<String, Any?>>) = println("analytics: user $properties")

    override fun nonFatal(t: Throwable) = println("analytics: non-fatal $t")

    override fun crashLog(message: String) = println("analytics: log $message")
}
