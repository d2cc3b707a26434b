/*
 * Tests closeWithSuppressed: a close failure is thrown when there is no cause, and added to the
 * cause as suppressed when there is one.
 */
package io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

public class CloseablesTest {
    private final IOException closeFailure = new IOException("close failed");
    private final Closeable failing = () -> {
        throw closeFailure;
    };

    @Test
    public void aCloseFailureIsThrownWithoutACauseAndSuppressedWithOne() throws Exception {
        // A null closeable with a null cause does nothing.
        Closeables.closeWithSuppressed(null, null);
        try {
            Closeables.closeWithSuppressed(failing, null);
            fail("close failure not thrown");
        } catch (IOException e) {
            assertSame(closeFailure, e);
        }
        RuntimeException cause = new RuntimeException("write failed");
        // With a cause the failure is not thrown, only suppressed.
        Closeables.closeWithSuppressed(failing, cause);
        assertArrayEquals(new Throwable[]{closeFailure}, cause.getSuppressed());
        // A close that succeeds adds nothing more to the cause.
        Closeables.closeWithSuppressed(() -> { }, cause);
        assertArrayEquals(new Throwable[]{closeFailure}, cause.getSuppressed());
    }
}
