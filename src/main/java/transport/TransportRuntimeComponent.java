/*
 * Factory that builds a TransportRuntime from five providers, reading each provider again on every
 * get so each call yields a new runtime.
 */
package transport;

import f2.Provider;
import q.Factory;
import u.Scheduler;
import v.EventStore;
import v.RuntimeConfig;
import y.Clock;

public final class TransportRuntimeComponent implements Factory<TransportRuntime> {
  private final Provider<Clock> eventClockProvider;
  private final Provider<RuntimeConfig> configProvider;
  private final Provider<Clock> uptimeClockProvider;
  private final Provider<Scheduler> schedulerProvider;
  private final Provider<EventStore> eventStoreProvider;

  /**
   * Argument order matters: the event clock becomes the runtime's wall clock and the uptime clock
   * its monotonic clock, and the config comes last although its field is declared second.
   */
  public TransportRuntimeComponent(Provider<Clock> eventClockProvider, Provider<Clock> uptimeClockProvider, Provider<Scheduler> schedulerProvider, Provider<EventStore> eventStoreProvider, Provider<RuntimeConfig> configProvider) {
    this.eventClockProvider = eventClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
  }

  public static TransportRuntimeComponent create(Provider<Clock> eventClock, Provider
      <Clock> uptimeClock, Provider<Scheduler> scheduler, Provider<EventStore> eventStore, Provider
      <RuntimeConfig> config) {
    return new TransportRuntimeComponent(eventClock, uptimeClock, scheduler, eventStore, config);
  }

  public static TransportRuntime newRuntime(Clock eventClock, Clock uptimeClock, Scheduler scheduler, EventStore eventStore, RuntimeConfig config) {
    return new TransportRuntime(eventClock, uptimeClock, scheduler, eventStore, config);
  }

  @Override
  public TransportRuntime get() {
    // Because newRuntime runs the runtime constructor, each get also calls ensureInitialized on
    // the config it receives.
    return
      newRuntime(this.eventClockProvider.get(), this.uptimeClockProvider
        .get(), this.schedulerProvider
        .get(), this.eventStoreProvider
        .get(), this.configProvider
        .get());
  }
}
