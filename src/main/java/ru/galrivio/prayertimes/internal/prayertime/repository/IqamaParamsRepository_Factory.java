/*
 * Creates an IqamaParamsRepository backed by a PrayerTimesStorage. get resolves the storage
 * provider on each call and passes it to newInstance, so every call builds a new repository. Any
 * sharing of one storage between repositories comes from the provider, not from this class.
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
public final class IqamaParamsRepository_Factory implements Factory<IqamaParamsRepository> {
  private final Provider<PrayerTimesStorage> storageProvider;

  public IqamaParamsRepository_Factory(Provider<PrayerTimesStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public IqamaParamsRepository get() {
    return newInstance(storageProvider.get());
  }

  public static IqamaParamsRepository_Factory create(
      Provider<PrayerTimesStorage> storageProvider) {
    return new IqamaParamsRepository_Factory(storageProvider);
  }

  // A constructor shortcut for callers that already hold a storage instance.
  public static IqamaParamsRepository newInstance(PrayerTimesStorage storage) {
    return new IqamaParamsRepository(storage);
  }
}
