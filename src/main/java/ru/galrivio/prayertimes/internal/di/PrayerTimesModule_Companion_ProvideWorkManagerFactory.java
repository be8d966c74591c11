/*
 * Obtains the WorkManager by passing the application Context to PrayerTimesModule.Companion and
 * failing fast on null.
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

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideWorkManagerFactory implements Factory<WorkManager> {
  private final Provider<Context> applicationContextProvider;

  public PrayerTimesModule_Companion_ProvideWorkManagerFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public WorkManager get() {
    // The context provider is read on each call and the module method runs again, so the class
    // holds no WorkManager of its own despite its singleton scope metadata.
    return provideWorkManager(applicationContextProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideWorkManagerFactory create(
      Provider<Context> applicationContextProvider) {
    return new PrayerTimesModule_Companion_ProvideWorkManagerFactory(applicationContextProvider);
  }

  /**
   * Static variant for code that already has a Context, with the same NullPointerException on a
   * null return.
   */
  public static WorkManager provideWorkManager(Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideWorkManager(applicationContext));
  }
}
