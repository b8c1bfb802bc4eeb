// Stand-in for the billing library's PurchaseRecord: the product bought and its purchase token.
package billingmodels;

public class PurchaseRecord {
  private final String productId;
  private final String purchaseToken;

  public PurchaseRecord(String productId, String purchaseToken) {
    this.productId = productId;
    this.purchaseToken = purchaseToken;
  }
}
