/*
 * Receives the post that the user clicked, as its PostData.
 */
package anews.com.interfaces;

import anews.com.model.news.dto.PostData;

public interface OnPostDataClickListener {
    void onPostClicked(PostData post);
}
