/*
 * Gson fills every field by reflection, and first_name and last_name map to the camel-case fields.
 * Only id, email and region have getters.
 */
package anews.com.model.profile.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server describes it.
 */
public class UserProfileData {
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    private String avatar;
    private String region;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getRegion() {
        return region;
    }
}
