package anews.com.model.search;

import java.util.List;

import anews.com.model.search.dto.PreviewSearchData;
import anews.com.network.SimpleModel;

/**
 * The rows shown while the search text is typed.
 */
public class PreviewSearchInfo extends SimpleModel<List<PreviewSearchData>, Void> {
}
