// Stand-in for the billing library's BillingError: an error code and message.
package billingmodels;

public class BillingError {
  private final int code;
  private final String message;

  public BillingError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString() {
    return code + ": " + message;
  }
}
