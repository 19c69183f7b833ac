/*
 * Callback contract for receiving a new cursor of posts to show.
 */
package ru.dormelor.bestru.ui;

import ru.dormelor.bestru.data.PostCursor;

public interface IOnNewsChanged {
    public void setNews(PostCursor cursor);
}
