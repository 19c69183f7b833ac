/*
 * Callback contract for a connection attempt: a token on success, a message on failure.
 */
package ru.dormelor.bestru.ui.fragment;

public interface IOnConnectCallback {
    public void onConnect(String token);
    public void onError(String message);
}
