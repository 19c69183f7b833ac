/* Stand-in for the Kate VK API's NewsItem (com.perm.kate.api, not served): one entry of the VK news feed. */
package com.perm.kate.api;

import java.util.ArrayList;

public class NewsItem {
    public String type;
    public long source_id;
    public long post_id;
    public long date;
    public String text;
    public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    public int like_count;
    public boolean user_like;
    public boolean comment_can_post;
}
