/*
 * SimpleModel typed to a single SourceVHItem, with no behaviour of its own.
 */
package anews.com.model.source;

import anews.com.model.source.dto.SourceVHItem;
import anews.com.network.SimpleModel;

public class SingleSourceInfo extends SimpleModel<SourceVHItem, Void> {}
