/*
 * Builds a NotificationParamsRepository from a SharedPreferences object and a PrayerTimesStorage.
 * create stores the two providers and resolves neither. Each get call then pulls a value from both
 * providers and hands them to newInstance, which calls the constructor in the same argument order.
 */
package ru.galrivio.prayertimes.internal.notifications;

import android.content.SharedPreferences;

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
public final class NotificationParamsRepository_Factory implements Factory<NotificationParamsRepository> {
  // Supplies the SharedPreferences passed as the repository's first constructor argument; it is
  // read only inside get, never when the factory is constructed.
  private final Provider<SharedPreferences> timeIsNotificationStorageProvider;

  private final Provider<PrayerTimesStorage> storageProvider;

  public NotificationParamsRepository_Factory(
      Provider<SharedPreferences> timeIsNotificationStorageProvider,
      Provider<PrayerTimesStorage> storageProvider) {
    this.timeIsNotificationStorageProvider = timeIsNotificationStorageProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public NotificationParamsRepository get() {
    return newInstance(timeIsNotificationStorageProvider.get(), storageProvider.get());
  }

  public static NotificationParamsRepository_Factory create(
      Provider<SharedPreferences> timeIsNotificationStorageProvider,
      Provider<PrayerTimesStorage> storageProvider) {
    return new NotificationParamsRepository_Factory(timeIsNotificationStorageProvider, storageProvider);
  }

  // Calls the constructor directly without providers, for callers that already hold both
  // dependencies.
  public static NotificationParamsRepository newInstance(
      SharedPreferences timeIsNotificationStorage, PrayerTimesStorage storage) {
    return new NotificationParamsRepository(timeIsNotificationStorage, storage);
  }
}
