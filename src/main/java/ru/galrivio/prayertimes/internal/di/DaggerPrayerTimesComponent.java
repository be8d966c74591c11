/*
 * Wires the prayer-times object graph for one Context, key and analytics service.
 * factory().create(...) checks the inputs and builds a component. Its initialize() turns those
 * three inputs into providers and chains every module factory onto them, wrapping nearly all of
 * them in DoubleCheck so each dependency is built once per component, on first use. Callers then
 * get the facade through facade(), or fill fields of an existing PrayerParamsWorker or
 * NotificationShowService through inject(). Because the cached providers are shared, the facade,
 * its repositories and the injected service all see the same storage, player and other instances.
 */
package ru.galrivio.prayertimes.internal.di;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.galrivio.iasubscriptions.api.IASubscriptions;
import ru.galrivio.location.api.LocationFacadeApi;
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService;
import ru.galrivio.prayertimes.api.PrayerTimeFacade;
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl;
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl_Factory;
import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl;
import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository;
import ru.galrivio.prayertimes.internal.notifications.NotificationTimeHelper;
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService;
import ru.galrivio.prayertimes.internal.notifications.service.NotificationShowService_MembersInjector;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsAnalytics;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsAnalyticsImpl;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsAnalyticsImpl_Factory;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker;
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker_MembersInjector;
import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesRepository;
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository;
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "java:S1948",
    "java:S6539"
})
public final class DaggerPrayerTimesComponent {
  private DaggerPrayerTimesComponent() {
  }

  // Each call returns a new factory, and each create() on it makes a separate component with its
  // own cache of instances.
  public static PrayerTimesComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements PrayerTimesComponent.Factory {
    @Override
    public PrayerTimesComponent create(Context context, String key,
        PrayerTimeAnalyticsService analytics) {
      // Context and key are checked here, so a null fails at creation; analytics is not checked
      // and may be null.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(key);
      return new PrayerTimesComponentImpl(context, key, analytics);
    }
  }

  private static final class PrayerTimesComponentImpl implements PrayerTimesComponent {
    private final PrayerTimesComponentImpl prayerTimesComponentImpl = this;

    private Provider<Context> contextProvider;

    private Provider<PrayerTimeAnalyticsService> analyticsProvider;

    private Provider<String> apiKeyProvider;

    private Provider<LocationFacadeApi> provideLocationFacadeProvider;

    private Provider<PrayerTimesStorage> providePrayerTimesStorageProvider;

    private Provider<MadhabRepository> provideMadhabRepositoryProvider;

    private Provider<TimesVisibleRepository> provideTimesVisibleRepositoryProvider;

    private Provider<IqamaParamsRepository> provideIqamaParamsRepositoryProvider;

    private Provider<WorkManager> provideWorkManagerProvider;

    private Provider<PrayerParamsHandler> provideGetPrayerParamsUseCaseImplProvider;

    private Provider<TimesRepository> provideTimesRepositoryProvider;

    private Provider<NotificationParamsRepository> provideNotificationParamsRepositoryProvider;

    private Provider<NotificationTimeHelper> provideNotificationTimeHelperProvider;

    private Provider<PrayerTimePlayerImpl> providePrayerTimePlayerImplProvider;

    private Provider<IASubscriptions> provideIASubscriptionsProvider;

    private Provider<NotificationManagerCompat> provideNotificationManagerCompatProvider;

    private Provider<PrayerTimeFacadeImpl> prayerTimeFacadeImplProvider;

    private Provider<PrayerTimeFacade> bindPrayerTimeFacadeProvider;

    private Provider<PrayerParamsAnalyticsImpl> prayerParamsAnalyticsImplProvider;

    private Provider<PrayerParamsAnalytics> bindPrayerParamsAnalyticsProvider;

    private PrayerTimesComponentImpl(Context contextParam, String keyParam,
        PrayerTimeAnalyticsService analyticsParam) {

      initialize(contextParam, keyParam, analyticsParam);

    }

    /**
     * Order matters: each create() captures the current value of the provider fields it receives.
     * A provider must therefore be assigned before any line that passes it on, or the factory
     * would hold null and throw on its first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Context contextParam, final String keyParam,
        final PrayerTimeAnalyticsService analyticsParam) {
      this.contextProvider = InstanceFactory.create(contextParam);
      // createNullable lets a null analytics service through, so every consumer of
      // analyticsProvider, including the facade and the prayer-params handler, may receive null.
      this.analyticsProvider = InstanceFactory.createNullable(analyticsParam);
      this.apiKeyProvider = InstanceFactory.create(keyParam);
      // The same apiKeyProvider also feeds IASubscriptions further down, so both see the key given
      // to create().
      this.provideLocationFacadeProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideLocationFacadeFactory.create(contextProvider, apiKeyProvider));
      // One cached storage instance is shared by the madhab, visible-times, iqama and
      // notification-params repositories.
      this.providePrayerTimesStorageProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvidePrayerTimesStorageFactory.create(contextProvider));
      this.provideMadhabRepositoryProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideMadhabRepositoryFactory.create(providePrayerTimesStorageProvider));
      this.provideTimesVisibleRepositoryProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideTimesVisibleRepositoryFactory.create(contextProvider, providePrayerTimesStorageProvider));
      this.provideIqamaParamsRepositoryProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideIqamaParamsRepositoryFactory.create(providePrayerTimesStorageProvider));
      this.provideWorkManagerProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideWorkManagerFactory.create(contextProvider));
      // WorkManager is passed on as a provider rather than a value, so the handler decides when to
      // obtain it.
      this.provideGetPrayerParamsUseCaseImplProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideGetPrayerParamsUseCaseImplFactory.create(contextProvider, analyticsProvider, provideWorkManagerProvider));
      // TimesRepository sits on the three storage-backed repositories and the params handler,
      // which is why those are wired above it.
      this.provideTimesRepositoryProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideTimesRepositoryFactory.create(provideTimesVisibleRepositoryProvider, provideMadhabRepositoryProvider, provideIqamaParamsRepositoryProvider, provideGetPrayerParamsUseCaseImplProvider, analyticsProvider));
      this.provideNotificationParamsRepositoryProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideNotificationParamsRepositoryFactory.create(contextProvider, providePrayerTimesStorageProvider));
      this.provideNotificationTimeHelperProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideNotificationTimeHelperFactory.create(contextProvider, provideNotificationParamsRepositoryProvider, provideTimesVisibleRepositoryProvider));
      this.providePrayerTimePlayerImplProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvidePrayerTimePlayerImplFactory.create(contextProvider));
      this.provideIASubscriptionsProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideIASubscriptionsFactory.create(contextProvider, apiKeyProvider));
      this.provideNotificationManagerCompatProvider = DoubleCheck.provider(PrayerTimesModule_Companion_ProvideNotificationManagerCompatFactory.create(contextProvider));
      // The facade factory itself is not cached; used directly, it would build a new facade on
      // every get().
      this.prayerTimeFacadeImplProvider = PrayerTimeFacadeImpl_Factory.create(contextProvider, analyticsProvider, provideLocationFacadeProvider, provideMadhabRepositoryProvider, provideTimesRepositoryProvider, provideTimesVisibleRepositoryProvider, provideNotificationTimeHelperProvider, provideNotificationParamsRepositoryProvider, providePrayerTimePlayerImplProvider, provideIASubscriptionsProvider, provideIqamaParamsRepositoryProvider, provideNotificationManagerCompatProvider, provideGetPrayerParamsUseCaseImplProvider);
      // The raw cast lets the implementation's provider stand in for PrayerTimeFacade, and
      // DoubleCheck makes that binding yield one facade per component.
      this.bindPrayerTimeFacadeProvider = DoubleCheck.provider((Provider) prayerTimeFacadeImplProvider);
      this.prayerParamsAnalyticsImplProvider = PrayerParamsAnalyticsImpl_Factory.create(analyticsProvider);
      // Same pattern for the analytics used by PrayerParamsWorker: one PrayerParamsAnalyticsImpl
      // per component.
      this.bindPrayerParamsAnalyticsProvider = DoubleCheck.provider((Provider) prayerParamsAnalyticsImplProvider);
    }

    @Override
    public PrayerTimeFacade facade() {
      // Returns the cached facade, building it and any dependency not yet created on the first
      // call.
      return bindPrayerTimeFacadeProvider.get();
    }

    /**
     * Fills an already constructed worker; it has to run before the worker uses its injected
     * analytics.
     */
    @Override
    public void inject(PrayerParamsWorker worker) {
      injectPrayerParamsWorker(worker);
    }

    @Override
    public void inject(NotificationShowService service) {
      // The service gets the same cached player the facade holds, so both act on one
      // PrayerTimePlayerImpl.
      injectNotificationShowService(service);
    }

    /**
     * Sets the analytics member on the given instance and returns that same instance.
     */
    private PrayerParamsWorker injectPrayerParamsWorker(PrayerParamsWorker instance) {
      PrayerParamsWorker_MembersInjector.injectPrayerParamsAnalytics(instance, bindPrayerParamsAnalyticsProvider.get());
      return instance;
    }

    private NotificationShowService injectNotificationShowService(NotificationShowService instance) {
      NotificationShowService_MembersInjector.injectPlayer(instance, providePrayerTimePlayerImplProvider.get());
      return instance;
    }
  }
}
