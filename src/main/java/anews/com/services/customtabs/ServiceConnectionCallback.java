/*
 * Receives a Custom Tabs client on connect and a bare notice on disconnect.
 */
package anews.com.services.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
  
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();

}
