/* Stand-in for the Kate VK API's Group (com.perm.kate.api, not served): a VK community. */
package com.perm.kate.api;

public class Group {
    public long gid;
    public String name;
    public String photo;
}
