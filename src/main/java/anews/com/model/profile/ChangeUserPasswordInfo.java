/*
 * A SimpleModel typed Boolean and Void that declares no members of its own.
 */
package anews.com.model.profile;

import anews.com.network.SimpleModel;

public class ChangeUserPasswordInfo extends SimpleModel<Boolean, Void> {
}
