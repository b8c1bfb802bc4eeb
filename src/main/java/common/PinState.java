/*
 * One shared, process-wide instance; both fields start at 0, setup mode, and writes are not
 * synchronized.
 */
package common;

/**
 * What the PIN screen is for: mode 0 sets a PIN up, mode 1 checks it; source tells who opened it.
 */
public final class PinState {
    private static final PinState INSTANCE = new PinState();
    public int mode;
    public int source;

    public static PinState getInstance() {
        return INSTANCE;
    }
}
