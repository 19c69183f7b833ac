/*
 * A SimpleModel with Boolean data and Void second type only.
 */
package anews.com.model.profile;

import anews.com.network.SimpleModel;

public class LogoutInfo extends SimpleModel<Boolean, Void> {
}
