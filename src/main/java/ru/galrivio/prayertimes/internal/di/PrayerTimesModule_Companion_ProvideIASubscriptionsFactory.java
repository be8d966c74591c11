/*
 * Supplies IASubscriptions by resolving the context and the ApiKey-qualified string and passing
 * both to the module's companion method. The component wraps this factory in DoubleCheck, so one
 * IASubscriptions exists per component. That instance is built from the same key the location
 * facade receives.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.iasubscriptions.api.IASubscriptions;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("ru.galrivio.prayertimes.internal.di.ApiKey")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerTimesModule_Companion_ProvideIASubscriptionsFactory implements Factory<IASubscriptions> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<String> apiKeyProvider;

  public PrayerTimesModule_Companion_ProvideIASubscriptionsFactory(
      Provider<Context> applicationContextProvider, Provider<String> apiKeyProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public IASubscriptions get() {
    return provideIASubscriptions(applicationContextProvider.get(), apiKeyProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideIASubscriptionsFactory create(
      Provider<Context> applicationContextProvider, Provider<String> apiKeyProvider) {
    return new PrayerTimesModule_Companion_ProvideIASubscriptionsFactory(applicationContextProvider, apiKeyProvider);
  }

  public static IASubscriptions provideIASubscriptions(Context applicationContext, String apiKey) {
    // A null returned by the module fails here with a NullPointerException instead of reaching the
    // facade.
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideIASubscriptions(applicationContext, apiKey));
  }
}
