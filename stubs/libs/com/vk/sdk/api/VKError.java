/* Stand-in for the older VK SDK's VKError (com.vk.sdk, no served version has this API): why a VK call failed. */
package com.vk.sdk.api;

public class VKError {
    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
