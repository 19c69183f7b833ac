package anews.com.model.profile;

import java.io.File;

import anews.com.network.SimpleModel;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a new avatar picture for the user.
 */
public class ChangeUserAvatarInfo extends SimpleModel<Boolean, Void> {

    public void changeUserAvatar(File image) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("avatar", image.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), image));
        ChangeProfileRequest.send(this, getRestApi().changeAvatar(part), null);
    }
}
