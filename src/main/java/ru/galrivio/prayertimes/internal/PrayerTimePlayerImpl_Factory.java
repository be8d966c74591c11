/*
 * Creates a PrayerTimePlayerImpl from the application Context: get() reads the context provider
 * and passes the value to newInstance, which calls the constructor, so each get() builds a new
 * player unless the caller caches this factory.
 */
package ru.galrivio.prayertimes.internal;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerTimePlayerImpl_Factory implements Factory<PrayerTimePlayerImpl> {
  private final Provider<Context> applicationContextProvider;

  public PrayerTimePlayerImpl_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public PrayerTimePlayerImpl get() {
    return newInstance(applicationContextProvider.get());
  }

  public static PrayerTimePlayerImpl_Factory create(
      Provider<Context> applicationContextProvider) {
    return new PrayerTimePlayerImpl_Factory(applicationContextProvider);
  }

  // Lets a caller that already holds the context build a player without a provider.
  public static PrayerTimePlayerImpl newInstance(Context applicationContext) {
    return new PrayerTimePlayerImpl(applicationContext);
  }
}
