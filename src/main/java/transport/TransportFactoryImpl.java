/*
 * Hands out EventSender transports that all share one context and runtime, and accepts only
 * encodings in the set given at construction.
 */
package transport;

import java.util.Set;

import m.Encoding;
import m.Transformer;
import m.Transport;
import m.TransportFactory;

final class TransportFactoryImpl implements TransportFactory {
    private final Set<Encoding> supportedEncodings;
    private final TransportContext transportContext;
    private final TransportInternal transportRuntime;

    TransportFactoryImpl(Set<Encoding> supportedEncodings, TransportContext transportContext, TransportInternal transportInternal) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.transportRuntime = transportInternal;
    }

    @Override
    public <T> Transport create(String transportName, Class<T> payloadType, Encoding encoding, Transformer<T, byte[]> transformer) {
        // Each accepted call returns a new EventSender; an unsupported encoding throws
        // IllegalArgumentException whose message lists the supported set. A factory built for a
        // config without its own encodings accepts only proto.
        if (this.supportedEncodings.contains(encoding)) {
            return new EventSender(this.transportContext, transportName, encoding, transformer, this.transportRuntime);
        }
        throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, this.supportedEncodings));
    }
}
