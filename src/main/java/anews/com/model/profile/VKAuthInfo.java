package anews.com.model.profile;

import anews.com.network.SimpleModel;

/**
 * Sign-in through VK; the data is whether it succeeded.
 */
public class VKAuthInfo extends SimpleModel<Boolean, Void> {
}
