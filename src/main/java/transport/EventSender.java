/*
 * Transport that wraps each event in an EventRequest carrying the context, transport name,
 * encoding and transformer this instance was built with, then passes it to the runtime's send
 * together with a completion callback.
 */
package transport;

import m.Consumer;
import m.Encoding;
import m.Event;
import m.Transformer;
import m.Transport;

final class EventSender implements Transport {
    private final Encoding encoding;
    private final TransportInternal transportRuntime;
    private final Transformer<?, byte[]> transformer;
    private final TransportContext transportContext;
    private final String transportName;

    EventSender(TransportContext transportContext, String transportName, Encoding encoding, Transformer<?, byte[]> transformer, TransportInternal transportInternal) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.encoding = encoding;
        this.transformer = transformer;
        this.transportRuntime = transportInternal;
    }

    @Override
    public void send(Event event) {
        // The callback ignores any exception, so send gives callers no way to learn of scheduling
        // failures.
        schedule(event, exception -> { });
    }

    public void schedule(Event event, Consumer<Exception> consumer) {
        this.transportRuntime.send(EventRequest.builder().setTransportContext(this.transportContext).setEvent(event).setTransportName(this.transportName).setTransformer(this.transformer).setEncoding(this.encoding).build(), consumer);
    }
}
