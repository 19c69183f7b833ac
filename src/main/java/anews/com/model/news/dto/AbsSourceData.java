/*
 * Abstract base with no members of its own, inheriting ORMLite's BaseDaoEnabled DAO helpers.
 */
package anews.com.model.news.dto;

import com.j256.ormlite.misc.BaseDaoEnabled;

public abstract class AbsSourceData extends BaseDaoEnabled {

}
