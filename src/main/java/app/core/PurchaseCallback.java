/*
 * Receives the product id and result code of a purchase request.
 */
package app.core;

public interface PurchaseCallback
{
	void onPurchaseResult(String s, int n);
}
