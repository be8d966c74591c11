/*
 * Fills the player field of an already constructed NotificationShowService with a
 * PrayerTimePlayerImpl. injectMembers resolves the provider and delegates to injectPlayer, which
 * assigns the field directly. The field therefore has to stay visible from this package, and it is
 * null until injection has run.
 */
package ru.galrivio.prayertimes.internal.notifications.service;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationShowService_MembersInjector implements MembersInjector<NotificationShowService> {
  private final Provider<PrayerTimePlayerImpl> playerProvider;

  public NotificationShowService_MembersInjector(Provider<PrayerTimePlayerImpl> playerProvider) {
    this.playerProvider = playerProvider;
  }

  public static MembersInjector<NotificationShowService> create(
      Provider<PrayerTimePlayerImpl> playerProvider) {
    return new NotificationShowService_MembersInjector(playerProvider);
  }

  @Override
  public void injectMembers(NotificationShowService instance) {
    injectPlayer(instance, playerProvider.get());
  }

  // The string names the exact field written below; renaming that field means this string and the
  // assignment must change together.
  @InjectedFieldSignature("ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService.player")
  public static void injectPlayer(NotificationShowService instance, PrayerTimePlayerImpl player) {
    instance.player = player;
  }
}
