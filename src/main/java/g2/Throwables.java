package g2;

public final class Throwables {
    private Throwables() {
    }

    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        cause.addSuppressed(suppressed);
    }
}
