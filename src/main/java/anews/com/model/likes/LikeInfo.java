package anews.com.model.likes;

import anews.com.model.likes.dto.LikeData;
import anews.com.network.SimpleModel;

/**
 * The like state of one post.
 */
public class LikeInfo extends SimpleModel<LikeData, Void> {
}
