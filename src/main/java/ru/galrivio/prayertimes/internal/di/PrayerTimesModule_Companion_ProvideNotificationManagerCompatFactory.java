/*
 * Hands the application Context to PrayerTimesModule.Companion to get a NotificationManagerCompat,
 * fetching the context from its provider each time get() is called.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideNotificationManagerCompatFactory implements Factory<NotificationManagerCompat> {
  private final Provider<Context> applicationContextProvider;

  public PrayerTimesModule_Companion_ProvideNotificationManagerCompatFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public NotificationManagerCompat get() {
    // Each call makes a fresh module call, and the factory keeps no reference to what it returned,
    // even though the class carries singleton scope metadata.
    return provideNotificationManagerCompat(applicationContextProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideNotificationManagerCompatFactory create(
      Provider<Context> applicationContextProvider) {
    return new PrayerTimesModule_Companion_ProvideNotificationManagerCompatFactory(applicationContextProvider);
  }

  public static NotificationManagerCompat provideNotificationManagerCompat(
      Context applicationContext) {
    // Throws NullPointerException if the module method returns null, so callers of get() never see
    // a null manager.
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideNotificationManagerCompat(applicationContext));
  }
}
