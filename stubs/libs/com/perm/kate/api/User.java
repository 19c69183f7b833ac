/* Stand-in for the Kate VK API's User (com.perm.kate.api, not served): a VK user profile. */
package com.perm.kate.api;

public class User {
    public long uid;
    public String first_name;
    public String photo;
}
