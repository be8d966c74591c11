/*
 * Creates the LocationFacadeApi from the application Context and an API key string, both pulled
 * from providers when get() runs and passed to PrayerTimesModule.Companion. The key is carried
 * through unchanged, and this class never reads or checks it.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.location.api.LocationFacadeApi;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("ru.galrivio.prayertimes.internal.di.ApiKey")
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideLocationFacadeFactory implements Factory<LocationFacadeApi> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<String> apiKeyProvider;

  public PrayerTimesModule_Companion_ProvideLocationFacadeFactory(
      Provider<Context> applicationContextProvider, Provider<String> apiKeyProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public LocationFacadeApi get() {
    // The context provider is called before the key provider because Java evaluates arguments left
    // to right, so if the first one throws, the key is never fetched.
    return provideLocationFacade(applicationContextProvider.get(), apiKeyProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideLocationFacadeFactory create(
      Provider<Context> applicationContextProvider, Provider<String> apiKeyProvider) {
    return new PrayerTimesModule_Companion_ProvideLocationFacadeFactory(applicationContextProvider, apiKeyProvider);
  }

  public static LocationFacadeApi provideLocationFacade(Context applicationContext, String apiKey) {
    // A null facade from the module method ends in a NullPointerException here rather than being
    // returned.
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideLocationFacade(applicationContext, apiKey));
  }
}
