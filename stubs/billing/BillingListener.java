// Stand-in for the billing library's BillingListener: what a BillingManager reports.
package billing;

import billingmodels.BillingError;
import billingmodels.PurchaseRecord;
import billingtypes.ProductKind;

import java.util.List;

public interface BillingListener {
  void onPurchasedProductsFetched(ProductKind kind, List<PurchaseRecord> purchases);

  void onPurchaseAcknowledged(PurchaseRecord purchase);

  void onPurchaseConsumed(PurchaseRecord purchase);

  void onProductsPurchased(List<PurchaseRecord> purchases);

  void onProductsFetched(List<String> productIds);

  void onBillingError(BillingManager manager, BillingError error);
}
