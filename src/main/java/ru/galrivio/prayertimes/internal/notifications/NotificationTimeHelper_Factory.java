/*
 * Builds a NotificationTimeHelper from the application Context, a NotificationParamsRepository and
 * a TimesVisibleRepository. The factory keeps three providers, taken from create or the
 * constructor, and resolves all three every time get runs, so it caches no helper; any reuse comes
 * from how the providers themselves are bound. A NotificationParamsRepository is built from
 * SharedPreferences and a PrayerTimesStorage (see NotificationParamsRepository_Factory), so
 * resolving this helper also pulls in those inputs.
 */
package ru.galrivio.prayertimes.internal.notifications;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationTimeHelper_Factory implements Factory<NotificationTimeHelper> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<NotificationParamsRepository> notificationParamsRepositoryProvider;

  private final Provider<TimesVisibleRepository> timesVisibleRepositoryProvider;

  public NotificationTimeHelper_Factory(Provider<Context> applicationContextProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.notificationParamsRepositoryProvider = notificationParamsRepositoryProvider;
    this.timesVisibleRepositoryProvider = timesVisibleRepositoryProvider;
  }

  @Override
  public NotificationTimeHelper get() {
    // Providers are called in constructor-parameter order: context, params repository, then
    // visible-times repository. If one of them throws, the helper is never created.
    return newInstance(applicationContextProvider.get(), notificationParamsRepositoryProvider.get(), timesVisibleRepositoryProvider.get());
  }

  public static NotificationTimeHelper_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider) {
    return new NotificationTimeHelper_Factory(applicationContextProvider, notificationParamsRepositoryProvider, timesVisibleRepositoryProvider);
  }

  // Skips the providers and calls the constructor directly; the argument order here must stay
  // aligned with the constructor's parameter order.
  public static NotificationTimeHelper newInstance(Context applicationContext,
      NotificationParamsRepository notificationParamsRepository,
      TimesVisibleRepository timesVisibleRepository) {
    return new NotificationTimeHelper(applicationContext, notificationParamsRepository, timesVisibleRepository);
  }
}
