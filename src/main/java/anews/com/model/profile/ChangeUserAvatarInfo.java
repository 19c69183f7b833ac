/*
 * A SimpleModel with Boolean data and Void second type, and nothing more.
 */
package anews.com.model.profile;

import anews.com.network.SimpleModel;

public class ChangeUserAvatarInfo extends SimpleModel<Boolean, Void> {
}
