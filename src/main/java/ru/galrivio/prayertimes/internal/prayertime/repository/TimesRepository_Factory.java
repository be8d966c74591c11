/*
 * Builds the TimesRepository, which joins the visible-times, madhab and iqama repositories with a
 * PrayerParamsHandler and the analytics service. create stores five providers; get resolves them
 * in declaration order and passes the results to newInstance, which calls the constructor in the
 * same positional order. Resolving these dependencies also pulls in their own inputs: the madhab
 * and iqama repositories each need a PrayerTimesStorage, and the handler needs a Context, a
 * directory, assets, WorkManager access and analytics.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TimesRepository_Factory implements Factory<TimesRepository> {
  private final Provider<TimesVisibleRepository> timesVisibleRepositoryProvider;

  private final Provider<MadhabRepository> madhabRepositoryProvider;

  private final Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider;

  // Resolving this provider yields a PrayerParamsHandler whose own WorkManager lookup stays
  // deferred inside the handler.
  private final Provider<PrayerParamsHandler> prayerParamsHandlerProvider;

  private final Provider<PrayerTimeAnalyticsService> analyticsServiceProvider;

  public TimesRepository_Factory(Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider,
      Provider<PrayerTimeAnalyticsService> analyticsServiceProvider) {
    this.timesVisibleRepositoryProvider = timesVisibleRepositoryProvider;
    this.madhabRepositoryProvider = madhabRepositoryProvider;
    this.iqamaParamsRepositoryProvider = iqamaParamsRepositoryProvider;
    this.prayerParamsHandlerProvider = prayerParamsHandlerProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public TimesRepository get() {
    // Providers are called left to right; if one throws, the later ones are never resolved and no
    // TimesRepository is created. Nothing is cached, so each call returns a new repository.
    return newInstance(timesVisibleRepositoryProvider.get(), madhabRepositoryProvider.get(), iqamaParamsRepositoryProvider.get(), prayerParamsHandlerProvider.get(), analyticsServiceProvider.get());
  }

  public static TimesRepository_Factory create(
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider,
      Provider<PrayerTimeAnalyticsService> analyticsServiceProvider) {
    return new TimesRepository_Factory(timesVisibleRepositoryProvider, madhabRepositoryProvider, iqamaParamsRepositoryProvider, prayerParamsHandlerProvider, analyticsServiceProvider);
  }

  // Calls the constructor directly, for callers that already have all five dependencies resolved.
  public static TimesRepository newInstance(TimesVisibleRepository timesVisibleRepository,
      MadhabRepository madhabRepository, IqamaParamsRepository iqamaParamsRepository,
      PrayerParamsHandler prayerParamsHandler, PrayerTimeAnalyticsService analyticsService) {
    return new TimesRepository(timesVisibleRepository, madhabRepository, iqamaParamsRepository, prayerParamsHandler, analyticsService);
  }
}
