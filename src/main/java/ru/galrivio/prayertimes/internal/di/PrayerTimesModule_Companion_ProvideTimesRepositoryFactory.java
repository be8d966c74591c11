/*
 * Wires the TimesRepository together from five collaborators: the times-visible, madhab and iqama
 * repositories, a PrayerParamsHandler and a PrayerTimeAnalyticsService. Each comes from its own
 * provider when get() runs, and all are passed in one call to PrayerTimesModule.Companion, whose
 * non-null result is returned. Three of the inputs are themselves built from PrayerTimesStorage by
 * the other factories here, so this binding sits at the top of that chain.
 */
package ru.galrivio.prayertimes.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler;
import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideTimesRepositoryFactory implements Factory<TimesRepository> {
  /**
   * Provider fields are read only inside get(). Holding providers instead of instances delays
   * building each collaborator until a repository is actually requested.
   */
  private final Provider<TimesVisibleRepository> timesVisibleRepositoryProvider;

  private final Provider<MadhabRepository> madhabRepositoryProvider;

  private final Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider;

  private final Provider<PrayerParamsHandler> prayerParamsHandlerProvider;

  private final Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider;

  public PrayerTimesModule_Companion_ProvideTimesRepositoryFactory(
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider) {
    this.timesVisibleRepositoryProvider = timesVisibleRepositoryProvider;
    this.madhabRepositoryProvider = madhabRepositoryProvider;
    this.iqamaParamsRepositoryProvider = iqamaParamsRepositoryProvider;
    this.prayerParamsHandlerProvider = prayerParamsHandlerProvider;
    this.prayerTimeAnalyticsServiceProvider = prayerTimeAnalyticsServiceProvider;
  }

  @Override
  public TimesRepository get() {
    // Collaborators are obtained left to right, visibility first and analytics last. If an earlier
    // provider throws, the later ones are never called and no repository is built.
    return provideTimesRepository(timesVisibleRepositoryProvider.get(), madhabRepositoryProvider.get(), iqamaParamsRepositoryProvider.get(), prayerParamsHandlerProvider.get(), prayerTimeAnalyticsServiceProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideTimesRepositoryFactory create(
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider,
      Provider<MadhabRepository> madhabRepositoryProvider,
      Provider<IqamaParamsRepository> iqamaParamsRepositoryProvider,
      Provider<PrayerParamsHandler> prayerParamsHandlerProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider) {
    return new PrayerTimesModule_Companion_ProvideTimesRepositoryFactory(timesVisibleRepositoryProvider, madhabRepositoryProvider, iqamaParamsRepositoryProvider, prayerParamsHandlerProvider, prayerTimeAnalyticsServiceProvider);
  }

  /**
   * Static path for callers that already hold all five collaborators, with the argument order
   * passed through unchanged to the module method.
   */
  public static TimesRepository provideTimesRepository(
      TimesVisibleRepository timesVisibleRepository, MadhabRepository madhabRepository,
      IqamaParamsRepository iqamaParamsRepository, PrayerParamsHandler prayerParamsHandler,
      PrayerTimeAnalyticsService prayerTimeAnalyticsService) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // TimesRepository from here is never null.
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideTimesRepository(timesVisibleRepository, madhabRepository, iqamaParamsRepository, prayerParamsHandler, prayerTimeAnalyticsService));
  }
}
