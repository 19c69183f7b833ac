/*
 * Keeps the local table of news sources (FeedData rows) together with each source's subscription
 * state. Category sync calls createOrUpdateDefaultFeed to mark default and additional sources.
 * Other calls move rows between subscribe states: NEW on subscribe, DELETE or UNSUBSCRIBED on
 * removal, with view_position holding the display order. getSyncSubscribes collects the NEW and
 * DELETE rows, and updateSubscribeState moves exactly those two states on to SUBSCRIBED or
 * UNSUBSCRIBED. Apart from the constructor, database errors are caught, printed and turned into a
 * fallback result (null, an empty list, UNSUBSCRIBED or false) instead of being thrown.
 */
package anews.com.model.news.dao;

import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.FeedData;
import anews.com.model.news.dto.SourceSyncState;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FeedDataDao extends BaseDaoImpl<FeedData,Integer> implements Dao<FeedData,Integer> {
		public FeedDataDao(ConnectionSource source,
				Class<FeedData> dataClass) throws SQLException {
		super(source, dataClass);
	}
		
		public void createOrUpdateDefaultFeed(CategoryData category){
			try {
				UpdateBuilder<FeedData, Integer> ub =updateBuilder();
				// Resets both flags on every feed of the category first, so a feed missing from
				// the new default or additional lists loses its flag; createOrUpdateFeed below can
				// only set a flag to true, never back to false.
				ub.where().in("category_id",category.getId());
				ub.updateColumnValue("is_default_source", false);
				ub.updateColumnValue("is_additional_source", false);
				ub.update();
				if(category.getDefaultData()!=null && category.getDefaultData().getFeeds()!=null && category.getDefaultData().getFeeds().size()>0){
					// The passed FeedData objects are changed in place. A feed present in both
					// lists ends up with both flags, because the second write adds
					// is_additional_source without clearing is_default_source.
					for(FeedData feedData:category.getDefaultData().getFeeds()){
						feedData.setCategoryId(category.getId());
						feedData.setDefaultSource(true);
						createOrUpdateFeed(feedData);
					}
				}
				if(category.getAdditionalData()!=null && category.getAdditionalData().getFeeds()!=null && category.getAdditionalData().getFeeds().size()>0){
					for(FeedData feedData:category.getAdditionalData().getFeeds()){
						feedData.setCategoryId(category.getId());
						feedData.setAdditionalSource(true);
						createOrUpdateFeed(feedData);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
		public void subscribeFeeds(List<FeedData> feeds,SourceSyncState subscribeState){
			for (FeedData feedData:feeds)
				subscribeFeed(feedData,subscribeState);
		}
		
		private void subscribeFeed(FeedData feed,SourceSyncState subscribeState){
			try {
				feed.setSubscribeState(subscribeState);
				// The whole object is written through createOrUpdate, so every field of the passed
				// FeedData replaces the stored row, not only the subscribe state.
				createOrUpdate(feed);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads the row only to learn whether the id exists, so an unknown source id changes
		 * nothing. When it exists, only subscribe_state and category_id are written, which also
		 * moves the feed into the source's category.
		 */
		public void subscribeFeed(CategorySourceData source,SourceSyncState subscribeState){
			try {
				FeedData feedData = queryForId(source.getSourceId());
				
				if(feedData!=null){	
					UpdateBuilder<FeedData, Integer> ub = updateBuilder();
					ub.where().idEq(source.getSourceId());
					ub.updateColumnValue("subscribe_state", subscribeState);
					ub.updateColumnValue("category_id", source.getCategoryId());
					ub.update();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		public void createOrUpdateFeedFromPost(FeedData feedData){
			createOrUpdateFeed(feedData);
		}

		/**
		 * A feed with no row, or a failed query, reports UNSUBSCRIBED.
		 */
		public SourceSyncState isSubscribed(int feedId){
			try {
				FeedData feed = queryForId(feedId);
				if(feed!=null)
					return feed.getSubscribeState();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return SourceSyncState.UNSUBSCRIBED;
		}
		
		public void createOrUpdateFeed(FeedData feedData){
			try {
				// An existing row gets only created, img and title, plus whichever flag is true;
				// its subscribe_state, view_position and category_id stay as stored. A new id is
				// inserted with all fields of the object.
				if(idExists(feedData.getId())){
					UpdateBuilder<FeedData, Integer> ub =updateBuilder();
					ub.where().idEq(feedData.getId());
					// SelectArg binds the value as a statement parameter, so titles or URLs
					// containing quotes need no escaping.
					ub.updateColumnValue("created", new SelectArg(feedData.getCreated()));
					ub.updateColumnValue("img", new SelectArg(feedData.getImg()));
					ub.updateColumnValue("title", new SelectArg(feedData.getTitle()));
					if(feedData.isDefaultSource())
						ub.updateColumnValue("is_default_source", true);
					if(feedData.isAdditionalSource())
						ub.updateColumnValue("is_additional_source", true);
					ub.update();
				}
				else
					create(feedData);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		public List<FeedData> getUserFeeds(int category_id){
			try {
				// feeds of the category that are NEW or SUBSCRIBED
				Where<FeedData, Integer> where = queryBuilder().where();
				where.in("category_id", category_id).and().in("subscribe_state", SourceSyncState.NEW);
				where.in("category_id", category_id).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
				where.or(2);
				// or(2) combines the two clauses above as (category AND NEW) OR (category AND
				// SUBSCRIBED); on error the caller gets null, not an empty list.
				return where.query();
			} catch (SQLException e) {
				e.printStackTrace();			}
			return null;
		}
		
		public List<FeedData> getDefaultFeeds(int category_id){
			try {
				QueryBuilder<FeedData, Integer> query = queryBuilder();
				query.where().in("category_id", category_id).and().in("is_default_source", true);
				return query.query();
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<>();
			}
		}
		
		public void subscribeDefaultFeeds(int category_id){
			List<FeedData> defaults = getDefaultFeeds(category_id);
			// Positions follow the query's row order, so three default feeds become NEW at
			// view_position 0, 1 and 2. getDefaultFeeds returns an empty list on error, and the
			// loop then does nothing.
			for(int i=0;i<defaults.size();i++)
				subscribeFeed(defaults.get(i).getId(),i);
		}
		
		public List<FeedData> getAdditionalFeeds(int category_id){
			try {
				QueryBuilder<FeedData, Integer> query = queryBuilder();
				query.where().in("category_id", category_id).and().in("is_additional_source", true);
				return query.query();
			} catch (SQLException e) {
				e.printStackTrace();
				// Unlike the neighbouring getters, a failed query yields null here.
				return null;
			}
		}
		
		public List<FeedData> getSubscribedFeeds(int category_id){
			try {
				Where<FeedData, Integer> where = queryBuilder().where();
				where.in("category_id", category_id).and().in("subscribe_state", SourceSyncState.NEW);
				where.in("category_id", category_id).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
				where.or(2);
				// Uses the same filter as getUserFeeds, but an error yields an empty list.
				return where.query();
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<>();
			}
		}

		public List<FeedData> getCategorySources(int categoryId){
			try {
				QueryBuilder<FeedData, Integer> query = queryBuilder();
				query.where().in("category_id", categoryId);
				return query.query();
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<>();
			}
		}

		public void clearCategorySubscribes(int categoryId,boolean delete){
			try {
				Where<FeedData, Integer> where = queryBuilder().where();
				where.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.NEW);
				where.in("category_id", categoryId).and().in("subscribe_state", SourceSyncState.SUBSCRIBED);
				where.or(2);
				// Only rows of the category that are currently NEW or SUBSCRIBED are touched.
				// delete picks DELETE over UNSUBSCRIBED, and view_position goes back to 0.
				UpdateBuilder<FeedData, Integer> ub = updateBuilder();
				ub.setWhere(where);
				ub.updateColumnValue("subscribe_state", delete? SourceSyncState.DELETE : SourceSyncState.UNSUBSCRIBED);
				ub.updateColumnValue("view_position",0);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		public void clearSubscribes(){
			try {
				// Has no where clause, so every feed in every category is reset, without the
				// DELETE marking that clearCategorySubscribes can apply.
				UpdateBuilder<FeedData, Integer> ub = updateBuilder();
				ub.updateColumnValue("subscribe_state", SourceSyncState.UNSUBSCRIBED);
				ub.updateColumnValue("view_position",0);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		public void unsubscribeSource(int sourceId,boolean delete){
			try {
				UpdateBuilder<FeedData, Integer> ub = updateBuilder();
				ub.where().idEq(sourceId);
				// delete=true marks the row DELETE, which getSyncSubscribes returns; false goes
				// straight to UNSUBSCRIBED, which it does not.
				ub.updateColumnValue("subscribe_state", delete ? SourceSyncState.DELETE : SourceSyncState.UNSUBSCRIBED);
				ub.updateColumnValue("view_position",0);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Marks one feed NEW at the given display position; an unknown id updates no row.
		 */
		public void subscribeFeed(int sourceId,int sourcePosition){
			try {
				UpdateBuilder<FeedData, Integer> ub = updateBuilder();
				ub.where().idEq(sourceId);
				ub.updateColumnValue("subscribe_state", SourceSyncState.NEW);
				ub.updateColumnValue("view_position", sourcePosition);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		public FeedData getFeedById(int feedId){
			try {
				return queryForId(feedId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Covers all categories, returning the rows still in NEW or DELETE; an error yields an
		 * empty list.
		 */
		public List<FeedData> getSyncSubscribes(){
			try {
				Where<FeedData, Integer> where = queryBuilder().where();
				where.eq("subscribe_state", SourceSyncState.NEW);
				where.eq("subscribe_state", SourceSyncState.DELETE);
				where.or(2);
				return where.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return new ArrayList<>();
		}
		
		public void updateSubscribeState(int feedId,SourceSyncState newState){
			try {
				FeedData feed = queryForId(feedId);
				if(feed!=null)
					if((feed.getSubscribeState()==SourceSyncState.NEW && newState==SourceSyncState.SUBSCRIBED) || (feed.getSubscribeState()==SourceSyncState.DELETE && newState==SourceSyncState.UNSUBSCRIBED)){
						feed.setSubscribeState(newState);
						feed.update();
					}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
		public boolean hasNewSubscribes(){
			try {
				// Loads every NEW row just to test for one; an error counts as none.
				List<FeedData> subscribes = queryForEq("subscribe_state",SourceSyncState.NEW);
				if(subscribes.size()>0)
					return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}
}
