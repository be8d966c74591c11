/*
 * Builds an IqamaParamsRepository from a PrayerTimesStorage by handing the storage to
 * PrayerTimesModule.Companion and rejecting a null result. The storage comes from a provider that
 * is read on every get(). The resulting repository is one of the inputs the TimesRepository
 * factory asks for.
 */
package ru.galrivio.prayertimes.internal.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository;
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideIqamaParamsRepositoryFactory implements Factory<IqamaParamsRepository> {
  private final Provider<PrayerTimesStorage> prayerTimesStorageProvider;

  public PrayerTimesModule_Companion_ProvideIqamaParamsRepositoryFactory(
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    this.prayerTimesStorageProvider = prayerTimesStorageProvider;
  }

  @Override
  public IqamaParamsRepository get() {
    // Nothing is cached here: each call reads the storage provider again and runs the module
    // method anew, so any reuse of one instance has to come from outside this class.
    return provideIqamaParamsRepository(prayerTimesStorageProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideIqamaParamsRepositoryFactory create(
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    return new PrayerTimesModule_Companion_ProvideIqamaParamsRepositoryFactory(prayerTimesStorageProvider);
  }

  public static IqamaParamsRepository provideIqamaParamsRepository(
      PrayerTimesStorage prayerTimesStorage) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideIqamaParamsRepository(prayerTimesStorage));
  }
}
