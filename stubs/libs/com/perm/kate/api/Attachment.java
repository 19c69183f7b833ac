/* Stand-in for the Kate VK API's Attachment (com.perm.kate.api, not served): something attached to a post. */
package com.perm.kate.api;

public class Attachment {
    public String type;
    public Photo photo;
}
