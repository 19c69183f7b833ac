/*
 * Single-method callback, loadYAAd, taking no arguments and returning nothing.
 */
package anews.com.interfaces;

public interface LoadAdsCallback {
    void loadYAAd();
}
