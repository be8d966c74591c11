/*
 * Assembles a PrayerParamsHandler from the application Context, a File directory, an AssetManager,
 * WorkManager access and a PrayerTimeAnalyticsService. get resolves four of the five providers at
 * once but forwards the WorkManager provider itself, so the handler decides when, or whether, a
 * WorkManager is obtained. newInstance mirrors that split by taking Provider<WorkManager> rather
 * than a WorkManager, and create only stores the providers without resolving any of them.
 */
package ru.galrivio.prayertimes.internal.prayerparams;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.work.WorkManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import javax.inject.Provider;

import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrayerParamsHandler_Factory implements Factory<PrayerParamsHandler> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<File> fileDirProvider;

  private final Provider<AssetManager> assetManagerProvider;

  // This provider is passed all the way into the handler and is never resolved inside this
  // factory.
  private final Provider<WorkManager> workManagerProvider;

  private final Provider<PrayerTimeAnalyticsService> analyticsProvider;

  public PrayerParamsHandler_Factory(Provider<Context> applicationContextProvider,
      Provider<File> fileDirProvider, Provider<AssetManager> assetManagerProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<PrayerTimeAnalyticsService> analyticsProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.fileDirProvider = fileDirProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.workManagerProvider = workManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public PrayerParamsHandler get() {
    // The argument order is Context, File, AssetManager, the unresolved WorkManager provider, then
    // analytics. If any of the four resolved providers throws, construction stops here, while a
    // WorkManager failure can only surface later inside the handler.
    return newInstance(applicationContextProvider.get(), fileDirProvider.get(), assetManagerProvider.get(), workManagerProvider, analyticsProvider.get());
  }

  public static PrayerParamsHandler_Factory create(
      Provider<Context> applicationContextProvider, Provider<File> fileDirProvider,
      Provider<AssetManager> assetManagerProvider, Provider<WorkManager> workManagerProvider,
      Provider<PrayerTimeAnalyticsService> analyticsProvider) {
    return new PrayerParamsHandler_Factory(applicationContextProvider, fileDirProvider, assetManagerProvider, workManagerProvider, analyticsProvider);
  }

  public static PrayerParamsHandler newInstance(Context applicationContext, File fileDir,
      AssetManager assetManager, Provider<WorkManager> workManagerProvider,
      PrayerTimeAnalyticsService analytics) {
    return new PrayerParamsHandler(applicationContext, fileDir, assetManager, workManagerProvider, analytics);
  }
}
