/* Stand-in for the Kate VK API's Newsfeed (com.perm.kate.api, not served): a page of the VK news feed. */
package com.perm.kate.api;

import java.util.ArrayList;

public class Newsfeed {
    public ArrayList<NewsItem> items = new ArrayList<NewsItem>();
    public ArrayList<Group> groups = new ArrayList<Group>();
    public ArrayList<User> profiles = new ArrayList<User>();
}
