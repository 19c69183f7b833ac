package anews.com.model.profile;

import java.util.HashMap;

import anews.com.network.SimpleModel;

/**
 * Changes the user's name on the server; an empty name is refused there.
 */
public class ChangeUserNameInfo extends SimpleModel<Boolean, Void> {

    public void changeUserName(String firstName, String lastName) {
        HashMap<String, String> body = new HashMap<>();
        body.put("first_name", firstName);
        body.put("last_name", lastName);
        ChangeProfileRequest.send(this, getRestApi().changeProfile(body), null);
    }
}
