package anews.com.model.posts;

import java.util.List;

import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;

/**
 * Lists of posts for the pager screens.
 */
public class PostsDataHelperInfo extends SimpleModel<List<PostData>, Void> {
}
