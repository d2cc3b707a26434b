/*
 * Immutable identity of a transport destination, made of a backend name, optional extras bytes and
 * a priority, built through TransportContextBuilder with AutoValue_TransportContext supplying the
 * concrete classes.
 */
package transport;

import android.util.Base64;

import m.Priority;

public abstract class TransportContext {
    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public static TransportContextBuilder newBuilder() {
        // Priority is preset to DEFAULT, so contexts built without setting it, as in
        // TransportRuntime.createFactory, carry DEFAULT.
        return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
    }

    public boolean hasExtras() {
        return getExtras() != null;
    }

    public TransportContext withPriority(Priority priority) {
        // Builds a new context rather than changing this one, copying backend name and extras; the
        // runtime uses it to give each request its event's priority.
        return newBuilder().setBackendName(getBackendName()).setPriority(priority).setExtras(getExtras()).build();
    }

    public final String toString() {
        // NO_WRAP keeps the extras on one line. Null extras print as empty.
        return String.format("TransportContext(%s, %s, %s)", getBackendName(), getPriority(), getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP));
    }

    public static abstract class TransportContextBuilder {
        public abstract TransportContext build();

        public abstract TransportContextBuilder setBackendName(String backendName);

        public abstract TransportContextBuilder setExtras(byte[] extras);

        public abstract TransportContextBuilder setPriority(Priority priority);
    }
}
