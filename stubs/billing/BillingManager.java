// Stand-in for the billing library's BillingManager. There is no store here, so it answers
// unpaid: purchase() reports a billing error on the main looper and nothing here ever reports a
// purchase (only a test's own call to the listener does).
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import billingmodels.BillingError;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
  public static final int SERVICE_DISCONNECTED = -1;
  public static final int BILLING_UNAVAILABLE = 3;
  public static final int ITEM_UNAVAILABLE = 4;

  private final List<String> productIds = new ArrayList<>();
  private boolean logging;
  private boolean connected;
  private BillingListener listener;

  public BillingManager(Context context, String base64Key) {}

  public BillingManager setProductIds(List<String> ids) {
    productIds.clear();
    productIds.addAll(ids);
    return this;
  }

  /** No purchase ever arrives here, so there is nothing to acknowledge. */
  public BillingManager autoAcknowledge() {
    return this;
  }

  /** No purchase ever arrives here, so there is nothing to consume. */
  public BillingManager autoConsume() {
    return this;
  }

  public BillingManager enableLogging() {
    logging = true;
    return this;
  }

  public BillingManager connect() {
    connected = true;
    return this;
  }

  public void setBillingListener(BillingListener listener) {
    this.listener = listener;
  }

  public BillingListener getBillingListener() {
    return listener;
  }

  public void purchase(Activity activity, String productId) {
    BillingError error;
    if (!connected) {
      error = new BillingError(SERVICE_DISCONNECTED, "Not connected");
    } else if (!productIds.contains(productId)) {
      error = new BillingError(ITEM_UNAVAILABLE, "Unknown product " + productId);
    } else {
      error = new BillingError(BILLING_UNAVAILABLE, "Billing is unavailable");
    }
    if (logging) Log.d("BillingManager", "purchase " + productId + ": " + error);
    new Handler(Looper.getMainLooper()).post(() -> {
      BillingListener l = listener;
      if (l != null) l.onBillingError(this, error);
    });
  }
}
