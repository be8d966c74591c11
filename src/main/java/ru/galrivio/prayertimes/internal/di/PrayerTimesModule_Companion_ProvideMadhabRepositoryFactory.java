/*
 * Supplies a MadhabRepository by passing a PrayerTimesStorage, read from its provider on each
 * get(), to PrayerTimesModule.Companion and refusing a null result. It shares the storage binding
 * with the iqama, notification-params and times-visible factories, and its output feeds the
 * TimesRepository factory.
 */
package ru.galrivio.prayertimes.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository;
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideMadhabRepositoryFactory implements Factory<MadhabRepository> {
  private final Provider<PrayerTimesStorage> prayerTimesStorageProvider;

  public PrayerTimesModule_Companion_ProvideMadhabRepositoryFactory(
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    this.prayerTimesStorageProvider = prayerTimesStorageProvider;
  }

  @Override
  public MadhabRepository get() {
    return provideMadhabRepository(prayerTimesStorageProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideMadhabRepositoryFactory create(
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    return new PrayerTimesModule_Companion_ProvideMadhabRepositoryFactory(prayerTimesStorageProvider);
  }

  /**
   * This static entry skips the provider, for callers that already hold a storage, and applies the
   * same null check as get().
   */
  public static MadhabRepository provideMadhabRepository(PrayerTimesStorage prayerTimesStorage) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideMadhabRepository(prayerTimesStorage));
  }
}
