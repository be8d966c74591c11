/*
 * Produces a PrayerTimePlayerImpl, a concrete class rather than an interface, by giving the
 * application Context to PrayerTimesModule.Companion and null-checking what comes back.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvidePrayerTimePlayerImplFactory implements Factory<PrayerTimePlayerImpl> {
  private final Provider<Context> applicationContextProvider;

  public PrayerTimesModule_Companion_ProvidePrayerTimePlayerImplFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public PrayerTimePlayerImpl get() {
    // The context is looked up from its provider on every call, and nothing is cached in the
    // factory itself.
    return providePrayerTimePlayerImpl(applicationContextProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvidePrayerTimePlayerImplFactory create(
      Provider<Context> applicationContextProvider) {
    return new PrayerTimesModule_Companion_ProvidePrayerTimePlayerImplFactory(applicationContextProvider);
  }

  /**
   * Callers holding a Context can build the player directly through this static method, which
   * still throws NullPointerException on a null result.
   */
  public static PrayerTimePlayerImpl providePrayerTimePlayerImpl(Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.providePrayerTimePlayerImpl(applicationContext));
  }
}
