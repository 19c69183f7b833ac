/*
 * A SimpleModel with Boolean data and Void second type, without methods.
 */
package anews.com.model.profile;

import anews.com.network.SimpleModel;

public class ChangeUserNameInfo extends SimpleModel<Boolean, Void> {
}
