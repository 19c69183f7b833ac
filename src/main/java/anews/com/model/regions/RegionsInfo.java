package anews.com.model.regions;

import java.util.List;

import anews.com.network.SimpleModel;

/**
 * The regions the user can read news of.
 */
public class RegionsInfo extends SimpleModel<List<String>, Void> {
}
