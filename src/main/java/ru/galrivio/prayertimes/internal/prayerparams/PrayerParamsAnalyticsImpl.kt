/*
 * Forwards download outcomes to the app's analytics service, when it gave one, as events.
 */
package ru.galrivio.prayertimes.internal.prayerparams

import javax.inject.Inject
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService

/**
 * With a null service, both methods do nothing and the outcome is dropped; nothing is kept to send
 * later.
 */
internal class PrayerParamsAnalyticsImpl @Inject constructor(
    private val analytics: PrayerTimeAnalyticsService?,
) : PrayerParamsAnalytics {

    override fun success(isChanged: Boolean, seconds: Long, isBackground: Boolean) {
        analytics?.logEvent(
            "prayer_params_download_success",
            listOf("is_changed" to isChanged, "seconds" to seconds, "is_background" to isBackground),
        )
    }

    override fun failure(seconds: Long, exception: PrayerParamsWorkerException, isBackground: Boolean) {
        // message and class_name come straight from the exception, where className names the
        // underlying exception or HTTP error; these property names are the keys the analytics
        // service receives.
        analytics?.logEvent(
            "prayer_params_download_failure",
            listOf(
                "seconds" to seconds,
                "message" to exception.message,
                "class_name" to exception.className,
                "is_background" to isBackground,
            ),
        )
    }
}
