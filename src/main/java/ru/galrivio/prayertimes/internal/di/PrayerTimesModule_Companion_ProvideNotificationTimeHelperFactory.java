/*
 * Assembles a NotificationTimeHelper from a Context, the NotificationParamsRepository and the
 * TimesVisibleRepository, all taken from providers at get() time and passed to
 * PrayerTimesModule.Companion. The two repositories come from the notification-params and
 * times-visible factories, which both build on PrayerTimesStorage. One get() here may therefore
 * set off storage, params and visibility creation, in the order of the arguments.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository;
import ru.galrivio.prayertimes.internal.notifications.NotificationTimeHelper;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PrayerTimesModule_Companion_ProvideNotificationTimeHelperFactory implements Factory<NotificationTimeHelper> {
  /**
   * The code passes whatever Context this provider yields straight through to the module method.
   */
  private final Provider<Context> contextProvider;

  private final Provider<NotificationParamsRepository> notificationParamsRepositoryProvider;

  private final Provider<TimesVisibleRepository> timesVisibleRepositoryProvider;

  public PrayerTimesModule_Companion_ProvideNotificationTimeHelperFactory(
      Provider<Context> contextProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.notificationParamsRepositoryProvider = notificationParamsRepositoryProvider;
    this.timesVisibleRepositoryProvider = timesVisibleRepositoryProvider;
  }

  @Override
  public NotificationTimeHelper get() {
    // Arguments resolve left to right: context, then notification params, then visibility. An
    // exception from one stops the later providers from being called.
    return provideNotificationTimeHelper(contextProvider.get(), notificationParamsRepositoryProvider.get(), timesVisibleRepositoryProvider.get());
  }

  public static PrayerTimesModule_Companion_ProvideNotificationTimeHelperFactory create(
      Provider<Context> contextProvider,
      Provider<NotificationParamsRepository> notificationParamsRepositoryProvider,
      Provider<TimesVisibleRepository> timesVisibleRepositoryProvider) {
    return new PrayerTimesModule_Companion_ProvideNotificationTimeHelperFactory(contextProvider, notificationParamsRepositoryProvider, timesVisibleRepositoryProvider);
  }

  /**
   * Null results from the module method are rejected with a NullPointerException instead of
   * flowing into notification code.
   */
  public static NotificationTimeHelper provideNotificationTimeHelper(Context context,
      NotificationParamsRepository notificationParamsRepository,
      TimesVisibleRepository timesVisibleRepository) {
    return Preconditions.checkNotNullFromProvides(PrayerTimesModule.Companion.provideNotificationTimeHelper(context, notificationParamsRepository, timesVisibleRepository));
  }
}
