// Stand-in for the billing library's ProductKind: one-time products or subscriptions.
package billingtypes;

public enum ProductKind {
  INAPP,
  SUBS
}
