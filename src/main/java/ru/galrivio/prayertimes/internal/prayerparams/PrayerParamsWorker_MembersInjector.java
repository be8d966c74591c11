/*
 * Sets the prayerParamsAnalytics field on an existing PrayerParamsWorker. injectMembers resolves
 * the provider once per call and passes the value to injectPrayerParamsAnalytics, which assigns
 * the field directly. The field must therefore be visible from this package, and it holds null
 * until injection runs. The provider is typed to the PrayerParamsAnalytics interface, so whichever
 * implementation is bound ends up in the field.
 */
package ru.galrivio.prayertimes.internal.prayerparams;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerParamsWorker_MembersInjector implements MembersInjector<PrayerParamsWorker> {
  private final Provider<PrayerParamsAnalytics> prayerParamsAnalyticsProvider;

  public PrayerParamsWorker_MembersInjector(
      Provider<PrayerParamsAnalytics> prayerParamsAnalyticsProvider) {
    this.prayerParamsAnalyticsProvider = prayerParamsAnalyticsProvider;
  }

  public static MembersInjector<PrayerParamsWorker> create(
      Provider<PrayerParamsAnalytics> prayerParamsAnalyticsProvider) {
    return new PrayerParamsWorker_MembersInjector(prayerParamsAnalyticsProvider);
  }

  @Override
  public void injectMembers(PrayerParamsWorker instance) {
    injectPrayerParamsAnalytics(instance, prayerParamsAnalyticsProvider.get());
  }

  // This method is static, so callers that already hold a value can set the field without going
  // through a provider.
  @InjectedFieldSignature("ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker.prayerParamsAnalytics")
  public static void injectPrayerParamsAnalytics(PrayerParamsWorker instance,
      PrayerParamsAnalytics prayerParamsAnalytics) {
    instance.prayerParamsAnalytics = prayerParamsAnalytics;
  }
}
