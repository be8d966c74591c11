/*
 * Makes the TimesVisibleRepository from the application Context and the shared PrayerTimesStorage
 * by delegating to PrayerTimesModule.Companion. Its output is used by both the
 * NotificationTimeHelper and TimesRepository factories, so a change to what this binding returns
 * reaches notification timing and the times repository alike.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideTimesVisibleRepositoryFactory implements Factory<TimesVisibleRepository> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<PrayerTimesStorage> prayerTimesStorageProvider;

  public PrayerTimesModule_Companion_ProvideTimesVisibleRepositoryFactory(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.prayerTimesStorageProvider = prayerTimesStorageProvider;
  }

  @Override
  public TimesVisibleRepository get() {
    // Context is resolved before storage, both on every call, and the factory keeps neither the
    // inputs nor the repository it returns.
    return provideTimesVisibleRepository(applicationContextProvider.get(), prayerTimesStorageProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideTimesVisibleRepositoryFactory create(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    return new PrayerTimesModule_Companion_ProvideTimesVisibleRepositoryFactory(applicationContextProvider, prayerTimesStorageProvider);
  }

  /**
   * Callable without the providers when both values are at hand, and rejects a null result with a
   * NullPointerException.
   */
  public static TimesVisibleRepository provideTimesVisibleRepository(Context applicationContext,
      PrayerTimesStorage prayerTimesStorage) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideTimesVisibleRepository(applicationContext, prayerTimesStorage));
  }
}
