/* Stand-in for Facebook SDK 3's GraphObject (SDK 3 cannot share the class path with SDK 16): a Graph API answer as JSON. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
