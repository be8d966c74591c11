/*
 * Creates the PrayerTimesStorage from the application Context via PrayerTimesModule.Companion.
 * That storage is the common input of the iqama, madhab, notification-params and times-visible
 * factories, so whether they share one instance depends on how this factory is provided to them.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvidePrayerTimesStorageFactory implements Factory<PrayerTimesStorage> {
  private final Provider<Context> applicationContextProvider;

  public PrayerTimesModule_Companion_ProvidePrayerTimesStorageFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public PrayerTimesStorage get() {
    // Each get() invokes the module method again, and the factory holds only the context provider,
    // never a built storage.
    return providePrayerTimesStorage(applicationContextProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvidePrayerTimesStorageFactory create(
      Provider<Context> applicationContextProvider) {
    return new PrayerTimesModule_Companion_ProvidePrayerTimesStorageFactory(applicationContextProvider);
  }

  /**
   * A null storage is turned into a NullPointerException here.
   */
  public static PrayerTimesStorage providePrayerTimesStorage(Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.providePrayerTimesStorage(applicationContext));
  }
}
