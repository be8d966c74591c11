/*
 * Creates a MadhabRepository on top of a PrayerTimesStorage, the same storage type that
 * IqamaParamsRepository and NotificationParamsRepository are built from. Each get call resolves
 * the provider and constructs a fresh repository through newInstance; create only stores the
 * provider.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MadhabRepository_Factory implements Factory<MadhabRepository> {
  private final Provider<PrayerTimesStorage> prayerTimesStorageProvider;

  public MadhabRepository_Factory(Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    this.prayerTimesStorageProvider = prayerTimesStorageProvider;
  }

  @Override
  public MadhabRepository get() {
    // Each call yields a distinct MadhabRepository, even when the provider hands back the same
    // storage every time.
    return newInstance(prayerTimesStorageProvider.get());
  }

  public static MadhabRepository_Factory create(
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    return new MadhabRepository_Factory(prayerTimesStorageProvider);
  }

  public static MadhabRepository newInstance(PrayerTimesStorage prayerTimesStorage) {
    return new MadhabRepository(prayerTimesStorage);
  }
}
