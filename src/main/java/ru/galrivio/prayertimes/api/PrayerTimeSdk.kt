/*
 * Holds the SDK's single dependency graph and hands out the facade built from it. init creates a
 * Dagger component from the context, key and optional analytics and stores it; facade() reads the
 * stored one, so init must run first. enableNotification switches on notifications in one chained
 * call, and the sound use-case factories work without init.
 */
package ru.galrivio.prayertimes.api

import android.content.Context
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KClass
import ru.galrivio.prayertimes.api.usecase.GetLocalNotificationSoundsUsecase
import ru.galrivio.prayertimes.api.usecase.GetRemoteNotificationSoundsUsecase
import ru.galrivio.prayertimes.internal.di.DaggerPrayerTimesComponent
import ru.galrivio.prayertimes.internal.di.PrayerTimesComponent
import ru.galrivio.prayertimes.internal.notifications.usecase.GetLocalNotificationSoundsUseCaseImpl
import ru.galrivio.prayertimes.internal.notifications.usecase.GetRemoteNotificationSoundsUseCaseImpl

/**
 * Entry point SDK.
 *
 * Инициализация (например, в Application.onCreate()):
 *
 * ```kotlin
 * // Опционально: интеграция с аналитикой
 * val analytics: PrayerTimeAnalyticsService = ...
 * val iaPrayerTimes = PrayerTimeSdk.init(
 *     applicationContext = applicationContext,
 *     apiKey = "YOUR_API_KEY",
 *     analytics = analytics  // опционально
 * )
 * ```
 *
 * Дальше экземпляр [PrayerTimeFacade] доступен из `init(...)` или через [facade].
 */
public object PrayerTimeSdk {

    /**
     * AtomicReference makes a component stored by init on one thread visible to facade() on
     * another; it stays null until the first init.
     */
    internal val componentRef = AtomicReference<PrayerTimesComponent?>(null)

    /**
     * Инициализирует SDK и возвращает [PrayerTimeFacade].
     *
     * @param applicationContext Контекст приложения
     * @param apiKey Ключ API
     * @param analytics Опциональный сервис аналитики. Если null, аналитика отключена.
     */
    @JvmStatic
    public fun init(
        applicationContext: Context,
        apiKey: String,
        analytics: PrayerTimeAnalyticsService? = null,
    ): PrayerTimeFacade {
        // Every init builds a fresh component with no check for an earlier one, so a second call
        // replaces the first and later facade() calls use the new graph, while facades returned
        // before still come from the old one.
        val newComponent = DaggerPrayerTimesComponent.factory().create(
            context = applicationContext,
            apiKey = apiKey,
            analytics = analytics
        )
        componentRef.set(newComponent)
        return newComponent.facade()
    }

    /**
     * Возвращает [PrayerTimeFacade] из последней инициализации.
     *
     * Используйте это после вызова [init] в `Application.onCreate()`.
     */
    @JvmStatic
    public fun facade(): PrayerTimeFacade {
        // requireNotNull throws IllegalArgumentException with this message when init has not run.
        val component = requireNotNull(componentRef.get()) {
            "PrayerTimeSdk is not initialized. Call PrayerTimeSdk.init(...) first."
        }
        return component.facade()
    }

    /**
     * Включает инициализацию и отображение уведомлений
     * [smallIconName] - название иконки для Android
     * [contentClass] - класс, который описывает экран, открываемый при тапе на уведомление
     * */
    public fun PrayerTimeFacade.enableNotification(smallIconName: String, contentClass: KClass<*>): PrayerTimeFacade = apply {
        // apply returns the same facade, so this can be chained straight after init(...); all
        // three properties are set together.
        notificationEnabled = true
        notificationSmallIconName = smallIconName
        notificationContent = contentClass
    }

    /**
     * Builds a new instance on every call from the context alone, without reading componentRef.
     */
    public fun getLocalNotificationSoundsUsecase(
        applicationContext: Context
    ): GetLocalNotificationSoundsUsecase =
        GetLocalNotificationSoundsUseCaseImpl(applicationContext)

    public fun getRemoteNotificationSoundsUsecase(
        applicationContext: Context
    ): GetRemoteNotificationSoundsUsecase =
        GetRemoteNotificationSoundsUseCaseImpl(applicationContext)
}
