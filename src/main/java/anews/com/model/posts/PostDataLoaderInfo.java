package anews.com.model.posts;

import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;

/**
 * Loads single posts.
 */
public class PostDataLoaderInfo extends SimpleModel<PostData, Void> {
}
