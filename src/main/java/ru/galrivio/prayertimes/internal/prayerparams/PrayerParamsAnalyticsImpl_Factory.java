/*
 * Creates a PrayerParamsAnalyticsImpl around a PrayerTimeAnalyticsService. get resolves the single
 * provider on every call and passes the result to newInstance, so each call yields a new
 * PrayerParamsAnalyticsImpl object.
 */
package ru.galrivio.prayertimes.internal.prayerparams;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerParamsAnalyticsImpl_Factory implements Factory<PrayerParamsAnalyticsImpl> {
  private final Provider<PrayerTimeAnalyticsService> analyticsProvider;

  public PrayerParamsAnalyticsImpl_Factory(Provider<PrayerTimeAnalyticsService> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public PrayerParamsAnalyticsImpl get() {
    // Nothing is cached in this factory, so two get calls return two distinct wrappers even when
    // the provider returns the same service both times.
    return newInstance(analyticsProvider.get());
  }

  public static PrayerParamsAnalyticsImpl_Factory create(
      Provider<PrayerTimeAnalyticsService> analyticsProvider) {
    return new PrayerParamsAnalyticsImpl_Factory(analyticsProvider);
  }

  public static PrayerParamsAnalyticsImpl newInstance(PrayerTimeAnalyticsService analytics) {
    return new PrayerParamsAnalyticsImpl(analytics);
  }
}
