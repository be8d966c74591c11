/*
 * Supplies PrayerParamsHandler by delegating to the module's companion method. get() resolves the
 * context and analytics providers but passes the WorkManager provider through unresolved. The
 * module code therefore decides whether and when a WorkManager is created. The Singleton scope
 * metadata matches how the component uses this factory, wrapped in DoubleCheck so the handler is
 * built once per component.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerTimesModule_Companion_ProvideGetPrayerParamsUseCaseImplFactory implements Factory<PrayerParamsHandler> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider;

  private final Provider<WorkManager> workManagerProvider;

  public PrayerTimesModule_Companion_ProvideGetPrayerParamsUseCaseImplFactory(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider,
      Provider<WorkManager> workManagerProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.prayerTimeAnalyticsServiceProvider = prayerTimeAnalyticsServiceProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public PrayerParamsHandler get() {
    // The analytics value may be null, since the component builds its provider with
    // createNullable; it is forwarded without a check.
    return provideGetPrayerParamsUseCaseImpl(applicationContextProvider.get(), prayerTimeAnalyticsServiceProvider.get(), workManagerProvider);
  }

  public static PrayerTimesModule_Companion_ProvideGetPrayerParamsUseCaseImplFactory create(
      Provider<Context> applicationContextProvider,
      Provider<PrayerTimeAnalyticsService> prayerTimeAnalyticsServiceProvider,
      Provider<WorkManager> workManagerProvider) {
    return new PrayerTimesModule_Companion_ProvideGetPrayerParamsUseCaseImplFactory(applicationContextProvider, prayerTimeAnalyticsServiceProvider, workManagerProvider);
  }

  // checkNotNullFromProvides guards only the returned handler: a null from the module fails here
  // with a NullPointerException rather than reaching TimesRepository and the facade.
  public static PrayerParamsHandler provideGetPrayerParamsUseCaseImpl(Context applicationContext,
      PrayerTimeAnalyticsService prayerTimeAnalyticsService,
      Provider<WorkManager> workManagerProvider) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideGetPrayerParamsUseCaseImpl(applicationContext, prayerTimeAnalyticsService, workManagerProvider));
  }
}
