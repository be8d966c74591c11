/*
 * Builds a PrayerTimeFacadeImpl from thirteen dependencies, each held behind its own Provider. The
 * component passes in providers it has already wired, using create(). Each call to get() pulls one
 * value from every provider and hands them to newInstance, which calls the constructor. The
 * factory keeps no instance of its own, so every get() yields a new facade. Any reuse comes from
 * the caller wrapping this factory, as the component does with DoubleCheck. newInstance can also
 * be called directly when the dependencies are already at hand.
 */
package ru.galrivio.prayertimes.internal;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.iasubscriptions.api.IASubscriptions;
import ru.galrivio.location.api.LocationFacadeApi;
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;
import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository;
import ru.galrivio.prayertimes.internal.notifications.NotificationTimeHelper;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler;
import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;

/**
 * The empty scope and qualifier metadata mean the facade binding itself carries no scope and its
 * inputs no qualifiers, so caching has to be added by whoever owns this factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerTimeFacadeImpl_Factory implements Factory<PrayerTimeFacadeImpl> {
  // Providers are kept instead of values so that nothing is resolved until get() runs; each field
  // is then read exactly once per get().
  private final Provider<Context> applicationContextProvider;

  private final Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider;

  private final Provider<LocationFacadeApi> locationFacadeApiProvider;

  private final Provider<MadhabRepository> madhabRepositoryProvider;

  private final Provider<TimesRepository> timesRepositoryProvider;

  private final Provider<TimesVisibleRepository> timesVisibleRepositoryProvider;

  private final Provider<NotificationTimeHelper> notificationTimeHelperProvider;

  private final Provider<NotificationParamsRepository> notificationParamsRepositoryProvider;

  // Declared as the concrete PrayerTimePlayerImpl, so the graph must supply that class itself
  // rather than an interface binding.
  private final Provider<PrayerTimePlayerImpl> prayerTimePlayerProvider;

  private final Provider<IASubscriptions> iaSubscriptionsProvider;

  private final Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider;

  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider;

  private final Provider<PrayerParamsHandler> prayerParamsHandlerProvider;

  // Only stores the providers and calls none of them, so building the factory has no side effects
  // and creates no dependency until a facade is requested.
  public PrayerTimeFacadeImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider,
      Provider<LocationFacadeApi> locationFacadeApiProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<TimesRepository> timesRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<NotificationTimeHelper> notificationTimeHelperProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<PrayerTimePlayerImpl> prayerTimePlayerProvider,
      Provider<IASubscriptions> iaSubscriptionsProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.prayerTimeAnalyticsServiceProvider = prayerTimeAnalyticsServiceProvider;
    this.locationFacadeApiProvider = locationFacadeApiProvider;
    this.madhabRepositoryProvider = madhabRepositoryProvider;
    this.timesRepositoryProvider = timesRepositoryProvider;
    this.timesVisibleRepositoryProvider = timesVisibleRepositoryProvider;
    this.notificationTimeHelperProvider = notificationTimeHelperProvider;
    this.notificationParamsRepositoryProvider = notificationParamsRepositoryProvider;
    this.prayerTimePlayerProvider = prayerTimePlayerProvider;
    this.iaSubscriptionsProvider = iaSubscriptionsProvider;
    this.iqamaParamsRepositoryProvider = iqamaParamsRepositoryProvider;
    this.notificationManagerCompatProvider = notificationManagerCompatProvider;
    this.prayerParamsHandlerProvider = prayerParamsHandlerProvider;
  }

  @Override
  public PrayerTimeFacadeImpl get() {
    // Resolves all thirteen providers in argument order on every call. If one provider throws, the
    // call stops before the constructor runs. A cached provider, as most are in the component,
    // returns the same instance to every facade built here.
    return newInstance(applicationContextProvider.get(), prayerTimeAnalyticsServiceProvider.get(), locationFacadeApiProvider.get(), madhabRepositoryProvider.get(), timesRepositoryProvider.get(), timesVisibleRepositoryProvider.get(), notificationTimeHelperProvider.get(), notificationParamsRepositoryProvider.get(), prayerTimePlayerProvider.get(), iaSubscriptionsProvider.get(), iqamaParamsRepositoryProvider.get(), notificationManagerCompatProvider.get(), prayerParamsHandlerProvider.get());
  }

  // Static entry used by the component; its parameter order mirrors the constructor and that call
  // site.
  public static PrayerTimeFacadeImpl_Factory create(Provider<Context> applicationContextProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider,
      Provider<LocationFacadeApi> locationFacadeApiProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<TimesRepository> timesRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<NotificationTimeHelper> notificationTimeHelperProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<PrayerTimePlayerImpl> prayerTimePlayerProvider,
      Provider<IASubscriptions> iaSubscriptionsProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider) {
    return new PrayerTimeFacadeImpl_Factory(applicationContextProvider, prayerTimeAnalyticsServiceProvider, locationFacadeApiProvider, madhabRepositoryProvider, timesRepositoryProvider, timesVisibleRepositoryProvider, notificationTimeHelperProvider, notificationParamsRepositoryProvider, prayerTimePlayerProvider, iaSubscriptionsProvider, iqamaParamsRepositoryProvider, notificationManagerCompatProvider, prayerParamsHandlerProvider);
  }

  // The argument order must match PrayerTimeFacadeImpl's constructor; every parameter has a
  // distinct type, so a mismatch fails to compile rather than silently swapping values.
  public static PrayerTimeFacadeImpl newInstance(Context applicationContext,
      PrayerTimeAnalyticsService prayerTimeAnalyticsService, LocationFacadeApi locationFacadeApi,
      MadhabRepository madhabRepository, TimesRepository timesRepository,
      TimesVisibleRepository timesVisibleRepository,
      NotificationTimeHelper notificationTimeHelper,
      NotificationParamsRepository notificationParamsRepository,
      PrayerTimePlayerImpl prayerTimePlayer, IASubscriptions iaSubscriptions,
      IqamaParamsRepository iqamaParamsRepository,
      NotificationManagerCompat notificationManagerCompat,
      PrayerParamsHandler prayerParamsHandler) {
    return new PrayerTimeFacadeImpl(applicationContext, prayerTimeAnalyticsService, locationFacadeApi, madhabRepository, timesRepository, timesVisibleRepository, notificationTimeHelper, notificationParamsRepository, prayerTimePlayer, iaSubscriptions, iqamaParamsRepository, notificationManagerCompat, prayerParamsHandler);
  }
}
