/*
 * Builds the NotificationParamsRepository from the application Context and the shared
 * PrayerTimesStorage, resolving both through providers only when get() is called. The repository
 * it yields is one of the three inputs the NotificationTimeHelper factory needs, so that factory
 * also depends on this storage indirectly.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository;
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideNotificationParamsRepositoryFactory implements Factory<NotificationParamsRepository> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<PrayerTimesStorage> prayerTimesStorageProvider;

  public PrayerTimesModule_Companion_ProvideNotificationParamsRepositoryFactory(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.prayerTimesStorageProvider = prayerTimesStorageProvider;
  }

  @Override
  public NotificationParamsRepository get() {
    // Context is fetched before storage. A failure while building the storage surfaces from this
    // call and not from the constructor, because the constructor only keeps the providers.
    return provideNotificationParamsRepository(applicationContextProvider.get(), prayerTimesStorageProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideNotificationParamsRepositoryFactory create(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimesStorage> prayerTimesStorageProvider) {
    return new PrayerTimesModule_Companion_ProvideNotificationParamsRepositoryFactory(applicationContextProvider, prayerTimesStorageProvider);
  }

  /**
   * Usable without a factory instance when both arguments are already at hand. A null from the
   * module method becomes a NullPointerException.
   */
  public static NotificationParamsRepository provideNotificationParamsRepository(
      Context applicationContext, PrayerTimesStorage prayerTimesStorage) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideNotificationParamsRepository(applicationContext, prayerTimesStorage));
  }
}
