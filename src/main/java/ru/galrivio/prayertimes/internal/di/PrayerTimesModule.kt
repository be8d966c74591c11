/*
 * Wires the prayer-times graph: interface bindings route callers to their implementations, and the
 * companion providers build everything from the Context and key bound by the component factory.
 * The key goes to the location and subscriptions initializers. One PrayerTimesStorage, built over
 * the context's data store, backs the madhab, visibility, iqama and notification-params
 * repositories, and TimesRepository combines three of them with the params handler.
 * NotificationTimeHelper reads the notification-params and visibility repositories. Every binding
 * is a singleton, so all consumers share these same instances for the component's lifetime.
 */
package ru.galrivio.prayertimes.internal.di

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import javax.inject.Singleton
import ru.galrivio.iasubscriptions.api.IASubscriptions
import ru.galrivio.location.api.LocationFacadeApi
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeFacade
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl
import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository
import ru.galrivio.prayertimes.internal.notifications.NotificationTimeHelper
import ru.galrivio.prayertimes.internal.notifications.timeIsNotificationStorage
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsAnalytics
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsAnalyticsImpl
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler
import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.timeIsVisibleStorage
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage
import ru.galrivio.prayertimes.internal.prayertime.storage.getDataStore

@Module
internal interface PrayerTimesModule {

    /**
     * Binds methods add no construction code; the implementation's own injectable constructor
     * supplies the instance, and Singleton here scopes the bound interface too.
     */
    @Binds
    @Singleton
    fun bindPrayerTimeFacade(impl: PrayerTimeFacadeImpl): PrayerTimeFacade

    @Binds
    @Singleton
    fun bindPrayerParamsAnalytics(impl: PrayerParamsAnalyticsImpl): PrayerParamsAnalytics

    companion object {
        /**
         * Both SDK initializers are called once per component because of the Singleton scope, each
         * with the same key from the factory.
         */
        @Provides
        @Singleton
        fun provideLocationFacade(
            applicationContext: Context,
            @ApiKey apiKey: String
        ) = LocationFacadeApi.initialize(applicationContext, apiKey)

        @Provides
        @Singleton
        fun provideIASubscriptions(
            applicationContext: Context,
            @ApiKey apiKey: String
        ) = IASubscriptions.initialize(applicationContext, apiKey)

        @Provides
        @Singleton
        fun providePrayerTimePlayerImpl(applicationContext: Context) =
            PrayerTimePlayerImpl(applicationContext)

        /**
         * Single storage instance; since every repository below receives this one object, they
         * read and write the same data store.
         */
        @Provides
        @Singleton
        fun providePrayerTimesStorage(applicationContext: Context) =
            PrayerTimesStorage(applicationContext.getDataStore())

        @Provides
        @Singleton
        fun provideMadhabRepository(prayerTimesStorage: PrayerTimesStorage) =
            MadhabRepository(prayerTimesStorage)

        /**
         * Visibility state comes from two sources: its own storage derived from the context and
         * the shared prayer-times storage.
         */
        @Provides
        @Singleton
        fun provideTimesVisibleRepository(
            applicationContext: Context,
            prayerTimesStorage: PrayerTimesStorage
        ) = TimesVisibleRepository(
            applicationContext.timeIsVisibleStorage,
            prayerTimesStorage
        )

        @Provides
        @Singleton
        fun provideIqamaParamsRepository(prayerTimesStorage: PrayerTimesStorage) =
            IqamaParamsRepository(prayerTimesStorage)

        /**
         * Aggregates visibility, madhab and iqama repositories with the params handler; analytics
         * is forwarded as given, possibly null.
         */
        @Provides
        @Singleton
        fun provideTimesRepository(
            timesVisibleRepository: TimesVisibleRepository,
            madhabRepository: MadhabRepository,
            iqamaParamsRepository: IqamaParamsRepository,
            prayerParamsHandler: PrayerParamsHandler,
            prayerTimeAnalyticsService: PrayerTimeAnalyticsService?
        ) = TimesRepository(
            timesVisibleRepository,
            madhabRepository,
            iqamaParamsRepository,
            prayerParamsHandler,
            prayerTimeAnalyticsService
        )

        /**
         * Mirrors the visibility repository: a dedicated notification storage from the context
         * plus the shared prayer-times storage.
         */
        @Provides
        @Singleton
        fun provideNotificationParamsRepository(
            applicationContext: Context,
            prayerTimesStorage: PrayerTimesStorage
        ) = NotificationParamsRepository(
            applicationContext.timeIsNotificationStorage,
            prayerTimesStorage
        )

        /**
         * Depends on the same TimesVisibleRepository singleton that TimesRepository uses, so both
         * see one visibility state.
         */
        @Provides
        @Singleton
        fun provideNotificationTimeHelper(
            context: Context,
            notificationParamsRepository: NotificationParamsRepository,
            timesVisibleRepository: TimesVisibleRepository,
        ) = NotificationTimeHelper(context, notificationParamsRepository, timesVisibleRepository)

        @Provides
        @Singleton
        fun provideNotificationManagerCompat(applicationContext: Context): NotificationManagerCompat =
            NotificationManagerCompat.from(applicationContext)

        /**
         * WorkManager.getInstance needs WorkManager to be initialized for this application before
         * the first request for this binding.
         */
        @Provides
        @Singleton
        fun provideWorkManager(applicationContext: Context): WorkManager =
            WorkManager.getInstance(applicationContext)

        /**
         * The handler gets a Provider instead of WorkManager itself, so the WorkManager lookup is
         * deferred until the handler calls get; with Singleton scope each get returns the same
         * instance.
         */
        @Provides
        @Singleton
        fun provideGetPrayerParamsUseCaseImpl(
            applicationContext: Context,
            prayerTimeAnalyticsService: PrayerTimeAnalyticsService?,
            workManagerProvider: Provider<WorkManager>
        ): PrayerParamsHandler {
            // The files directory and asset manager are taken from the same application context
            // and passed alongside it.
            return PrayerParamsHandler(
                applicationContext = applicationContext,
                filesDir = applicationContext.filesDir,
                assets = applicationContext.assets,
                workManagerProvider = workManagerProvider,
                analyticsService = prayerTimeAnalyticsService
            )
        }
    }
}
