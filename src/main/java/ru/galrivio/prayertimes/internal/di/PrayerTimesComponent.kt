/*
 * Declares the singleton graph that exposes the prayer-time facade and fills the worker and
 * notification service, built only through its factory from three runtime values.
 */
package ru.galrivio.prayertimes.internal.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeFacade
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker

@Component(
    modules = [PrayerTimesModule::class]
)
@Singleton
internal interface PrayerTimesComponent {

    fun facade(): PrayerTimeFacade

    /**
     * Members-injection entry points for objects created outside Dagger; their injected fields are
     * only filled once these are called.
     */
    fun inject(worker: PrayerParamsWorker)

    fun inject(service: NotificationShowService)

    @Component.Factory
    interface Factory {
        // The analytics service may be passed as null, and the module's providers take it as a
        // nullable type.
        fun create(
            @BindsInstance context: Context,
            @BindsInstance @ApiKey apiKey: String,
            @BindsInstance analytics: PrayerTimeAnalyticsService?
        ): PrayerTimesComponent
    }
}
