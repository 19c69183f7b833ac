package anews.com.model.news;

import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;

/**
 * The post shown in full.
 */
public class FullNewsInfo extends SimpleModel<PostData, Void> {
}
