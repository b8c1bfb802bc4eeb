/*
 * Wraps FingerprintManagerCompat: startAuth begins a scan, matching and non-matching fingers reach
 * the Callback, and stopListening cancels. Each startAuth makes a new CancellationSignal and keeps
 * only the latest, so stopListening cancels just the most recent scan; errors and help messages
 * are not passed on.
 */
package fingerprint;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/** Listens for one fingerprint scan and reports it to the callback. */
public class FingerprintHandler extends FingerprintManagerCompat.AuthenticationCallback {
    public interface Callback {
        void onAuthenticated();

        void onAuthenticationFailed();
    }

    private final FingerprintManagerCompat fingerprintManager;
    private final Callback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(FingerprintManagerCompat fingerprintManager, Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    public void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so a repeated call does nothing until the next startAuth.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        callback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that was read but not recognised; the scan keeps going after this.
        callback.onAuthenticationFailed();
    }
}
