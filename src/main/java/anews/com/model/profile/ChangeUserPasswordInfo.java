package anews.com.model.profile;

import java.util.HashMap;

import anews.com.network.ModelError;
import anews.com.network.SimpleModel;

/**
 * Changes the user's password on the server, which checks the old one first.
 */
public class ChangeUserPasswordInfo extends SimpleModel<Boolean, Void> {

    public void changeUserPassword(String oldPassword, String newPassword) {
        HashMap<String, String> body = new HashMap<>();
        body.put("old_password", oldPassword);
        body.put("password", newPassword);
        // The server answers a wrong old password with 400.
        ChangeProfileRequest.send(this, getRestApi().changeProfile(body), ModelError.InvalidOldPassword);
    }
}
