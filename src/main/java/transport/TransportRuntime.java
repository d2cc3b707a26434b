/*
 * Process-wide entry point of the transport layer. initialize builds a TransportComponent once,
 * and getInstance reads the runtime from it. createFactory turns a TransportConfig into a factory
 * whose senders call back into send. send turns each request into a JobInfo and hands it to the
 * scheduler with the event's own priority.
 */
package transport;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import m.Consumer;
import m.Encoding;
import m.TransportFactory;
import u.Scheduler;
import v.EventStore;
import v.RuntimeConfig;
import y.Clock;

public class TransportRuntime
  implements TransportInternal
{
  private final Clock wallClock;
  private final Clock monotonicClock;
  private final Scheduler scheduler;
  private final EventStore eventStore;
  /**
   * Holds the component, not the runtime; volatile so the double-checked creation in initialize
   * publishes it fully to other threads.
   */
  private static volatile TransportComponent instance = null;

  TransportRuntime(Clock wallClock, Clock monotonicClock, Scheduler scheduler, EventStore eventStore, RuntimeConfig runtimeConfig) {
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
    this.scheduler = scheduler;
    this.eventStore = eventStore;
    // Config setup happens during construction, before getInstance can return the runtime.
    runtimeConfig.ensureInitialized();
  }

  public static TransportRuntime getInstance() {
    TransportComponent localRef = instance;
    if (localRef == null) {
      // initialize must have been called first; until then every getInstance call throws.
      throw new IllegalStateException("Not initialized!");
    }
    return localRef.getRuntime();
  }

  private JobInfo toJobInfo(EventRequest eventRequest) {
    return JobInfo.builder()
      .setMinLatency(this.wallClock.getTime())
      .setMaxLatency(this.monotonicClock.getTime())
      .setTransportName(eventRequest.getTransportName())
      .setEventMetadata(new EventMetadata(eventRequest
          .getEncoding(), eventRequest
          .getTransformer()))
      .setPayload(eventRequest.getEvent().getPayload()).build();
  }

  private static Set<Encoding> supportedEncodings(TransportConfig transportConfig) {
    if (transportConfig instanceof EncodedTransportConfig) {
      return Collections.unmodifiableSet(((EncodedTransportConfig)transportConfig).getSupportedEncodings());
    }
    // Configs that are not EncodedTransportConfig support only the "proto" encoding.
    return Collections.singleton(Encoding.of("proto"));
  }

  public static void initialize(Context applicationContext) {
    if (instance == null) {
      synchronized (TransportRuntime.class) {
        // Only the first call creates the component; later calls with any context keep the first
        // one.
        if (instance == null) {
          instance = TransportComponentBuilder.builder()
            .setApplicationContext(applicationContext)
            .build();
        }
      }
    }
  }

  @Override
  public void send(EventRequest eventRequest, Consumer<Exception> schedulerCallback) {
    this
      .scheduler.schedule(eventRequest
        .getTransportContext().withPriority(eventRequest.getEvent().getPriority()),
        toJobInfo(eventRequest), schedulerCallback);
  }

  public EventStore getEventStore() {
    return this.eventStore;
  }

  public TransportFactory createFactory(TransportConfig transportConfig) {
    return new TransportFactoryImpl(supportedEncodings(transportConfig),
        TransportContext.newBuilder()
        .setBackendName(transportConfig.getName())
        .setExtras(transportConfig.getExtras())
        .build(), this);
  }
}
