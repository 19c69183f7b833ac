/*
 * Reports the outcome of purchases: success, or failure with an error code.
 */
package anews.com.interfaces;

public interface IABResultListener {
    void onSuccessPurchases();

    void onErrorPurchases(int errorCode);
}
