/*
 * Stores news posts and reads them back for the feed, stream, top and event lists. The posts live
 * in post_data. Which posts belong to each list, and in what order, comes from separate link
 * tables reached through DBHelperFactory's helper: feed and stream post ids, top_posts_ids and
 * events_posts_ids. Each add method first records the links in one transaction, then calls
 * addPosts, which inserts new rows or updates existing ones column by column in a second
 * transaction. Reads join or filter post_data by those link tables, and errors are printed and
 * replaced by an empty list, null, -1 or false.
 */
package anews.com.model.news.dao;

import android.text.Html;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PostDataDao extends BaseDaoImpl<PostData,Integer> implements Dao<PostData,Integer> {
		public PostDataDao(
				ConnectionSource source, Class<PostData> dataClass)
				throws SQLException {
			super(source, dataClass);
		}

		/**
		 * Saves the attached feed through FeedDataDao first and copies its title and id into the
		 * post's own feed columns. The title is stripped of HTML markup by Html.fromHtml before
		 * storing, which also changes the passed object.
		 */
		public void createOrUpdatePost(PostData post){
			try {
				if(post.getFeed()!=null){
					DBHelperFactory.getHelper().getFeedDataDao().createOrUpdateFeedFromPost(post.getFeed());
					post.setFeedTitle(post.getFeed().getTitle());
					post.setFeedId(post.getFeed().getId());
				}
				post.setTitle(Html.fromHtml(post.getTitle()).toString());
				// An existing id is overwritten whole by update, unlike the column-by-column
				// update in addPosts.
				if(idExists(post.getId()))
					update(post);
				else
					create(post);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		public void addPostsFromFeed(final List<PostData> dataList){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {			    	 
				    	 // The feed id is taken from the first post's feed, and every post in the
				    	 // list is linked to that one feed. An empty list or a first post without
				    	 // a feed throws inside the transaction; the exception is caught below,
				    	 // and addPosts still runs.
				    	 DBHelperFactory.getHelper().getFeedPostsIds().createFeedPostsIds(dataList.get(0).getFeed().getId(), dataList, false); 
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
			// Runs outside the link transaction, so the links and the post rows commit separately,
			// and a failure in one does not roll back the other.
			addPosts(dataList);
		}
		
		public void addPostsFromStream(final List<PostData> dataList,final int streamId){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {			    	 
				    	 DBHelperFactory.getHelper().getStreamPostsIds().createStreamPostsIds(streamId, dataList, false); 
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
			addPosts(dataList);
		}
		
		public void addNewPostsFromFeed(final List<PostData> dataList){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {
				    	 // Same as addPostsFromFeed, except that true is passed as the last
				    	 // argument of createFeedPostsIds.
				    	 DBHelperFactory.getHelper().getFeedPostsIds().createFeedPostsIds(dataList.get(0).getFeed().getId(), dataList, true); 
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
			addPosts(dataList);
		}
		
		public void addNewPostsFromStream(final List<PostData> dataList,final int streamId){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {
				    	 DBHelperFactory.getHelper().getStreamPostsIds().createStreamPostsIds(streamId, dataList, true); 
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
			addPosts(dataList);
		}

		public void addOldPostsFromTop(final List<PostData> dataList){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {
				    	DBHelperFactory.getHelper().getTopPostsIdsDao().addTopPostsIds(dataList, false);   
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}	
			addPosts(dataList);
		}
		
		public void addNewPostsFromTop(final List<PostData> dataList){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {
				    	DBHelperFactory.getHelper().getTopPostsIdsDao().addTopPostsIds(dataList, true);   
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}	
			addPosts(dataList);
		}
		
		/**
		 * Skips the link tables entirely; only the post rows are written.
		 */
		public void addPostsFromTopPush(List<PostData> dataList){
			addPosts(dataList);
		}
		
		/**
		 * synchronized makes concurrent calls on this DAO instance run one after another. The
		 * transaction rolls back the whole batch if an exception escapes the loop; that exception
		 * is then only printed.
		 */
		public synchronized void addPosts(final List<PostData> dataList){
			try { TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
				    new Callable<Void>() {
				      public Void call() throws Exception {
				    	 for (PostData post:dataList){
				    		 // Existing posts get an explicit column list. is_read is not in it,
				    		 // so a post already marked read by setIsRead stays read after a
				    		 // refresh. The feed row itself is not refreshed on this path, unlike
				    		 // new posts going through createOrUpdatePost.
				    		 if(idExists(post.getId())){
				    			UpdateBuilder<PostData, Integer> ub = updateBuilder();
				    			ub.where().idEq(post.getId());
				    			// The feed columns are only written when the post carries its
				    			// feed; otherwise the stored feed values are kept.
				    			if(post.getFeed()!=null){
				    				ub.updateColumnValue("feed_title", new SelectArg(post.getFeed().getTitle()));
				    				ub.updateColumnValue("feed_id", new SelectArg(post.getFeed().getId()));
				    			}
				    			ub.updateColumnValue("time_stamp", new SelectArg(post.getTimeStamp()));
				    			ub.updateColumnValue("link", new SelectArg(post.getLink()));
				    			ub.updateColumnValue("img", new SelectArg(post.getImg()));
				    			ub.updateColumnValue("img_alt", new SelectArg(post.getImgAlt()));
				    			ub.updateColumnValue("title", new SelectArg(Html.fromHtml(post.getTitle()).toString()));
				    			ub.updateColumnValue("region", new SelectArg(post.getRegion()));
				    			ub.updateColumnValue("modified", new SelectArg(post.getModified()));
				    			ub.updateColumnValue("summary", new SelectArg(post.getSummary()));
				    			ub.updateColumnValue("content", new SelectArg(post.getContent()));
				    			ub.updateColumnValue("mobile_link", new SelectArg(post.getMobileLink()));
				    			ub.updateColumnValue("readability_html", new SelectArg(post.getReadabilityHtml()));
				    			ub.updateColumnValue("is_liked", new SelectArg(post.isLiked()));
				    			ub.update();
				    		 }
				    		 else
						    	 createOrUpdatePost(post);  
				    	 }
				        return null;
				      }
				  });
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		public List<PostData> getAllCachedPostsByFeedId(int feedId){
			try {
				// Returns the posts linked to the feed, newest time_stamp first; a failed query
				// gives an empty list.
				return  queryBuilder().orderBy("time_stamp", false).where()
                        .in("id",DBHelperFactory.getHelper().getFeedPostsIds().getPostsIds(feedId))
                        .query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return new ArrayList<PostData>();
		}
		
		public List<PostData> getAllCachedPostsByStreamId(int streamId){
			try {
				// Same as the feed variant, but the ids come from the stream link table.
				return  queryBuilder().orderBy("time_stamp", false).where()
                        .in("id",DBHelperFactory.getHelper().getStreamPostsIds().getPostsIds(streamId))
                        .query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return new ArrayList<PostData>();
		}
		
		public List<PostData> getCachedTopPosts(){
			 try {
				// top posts in their stored order, skipping feeds on the black list
				return queryRaw("SELECT * FROM post_data JOIN " 
						 	+ "(SELECT foreign_post_id AS pid, base_id AS pos from top_posts_ids)"
						 	+ "AS posts"
						 	+ " ON posts.pid = post_data.id"
						 	+ " WHERE feed_id NOT IN (SELECT id"
						 			+ " FROM black_list WHERE (sync_state = 'NEW' OR sync_state = 'SYNCHRONIZED'))"
						 	+ "  ORDER BY posts.pos ASC", new RawRowMapper<PostData>() {
						@Override
						public PostData mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
							// Columns are mapped by name through PostData.createPost, since SELECT
							// * here also returns the joined pid and pos columns.
							return PostData.createPost(columnNames, resultColumns);
						}		
				}).getResults();
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<PostData>();
			}
		}
		
		public ArrayList<PostData> getCachedEventPosts(){
			 try {
				// Rows come highest events_posts_ids.id first, and unlike the top list no
				// black-list filter is applied; the results are copied into an ArrayList to match
				// the return type.
				return new ArrayList<PostData>(queryRaw("SELECT * FROM post_data JOIN " 
						 	+ "(SELECT post_id AS pid, id AS pos from events_posts_ids)"
						 	+ " AS posts"
						 	+ " ON posts.pid = post_data.id"
						 	+ " ORDER BY posts.pos DESC", new RawRowMapper<PostData>() {
						@Override
						public PostData mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
							return PostData.createPost(columnNames, resultColumns);
						}		
				}).getResults());
			} catch (SQLException e) {
				e.printStackTrace();
				return new ArrayList<PostData>();
			}
		}

		public int getLastPostIdByFeedId(int feedId){
			try {
				 // Ascending time_stamp with queryForFirst picks the oldest linked post, the one
				 // at the end of the newest-first list. For example, posts at times 10, 20 and 30
				 // give the id of the post at 10. -1 means no linked post or a failed query.
				 PostData lastPost = queryBuilder().orderBy("time_stamp", true).where()
	                        .in("id",DBHelperFactory.getHelper().getFeedPostsIds().getPostsIds(feedId))
	                        .queryForFirst();
				 return lastPost != null ? lastPost.getId() : -1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return -1;
		}
		
		public int getLastPostIdByStreamId(int streamId){
			try {
				 // Same rule as getLastPostIdByFeedId, applied to the stream link table.
				 PostData lastPost = queryBuilder().orderBy("time_stamp", true).where()
	                        .in("id",DBHelperFactory.getHelper().getStreamPostsIds().getPostsIds(streamId))
	                        .queryForFirst();
				 return lastPost != null ? lastPost.getId() : -1;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return -1;
		}
		
		public int getLastPostIdTop(){
			 try {
				// Picks the post with the highest base_id in top_posts_ids, which comes last in
				// getCachedTopPosts' ascending order; posts from black-listed feeds are not
				// excluded here.
				Integer lastId = queryRaw("SELECT id FROM post_data JOIN " 
						 	+ "(SELECT foreign_post_id AS pid, base_id AS pos from top_posts_ids)"
						 	+ " AS posts"
						 	+ " ON posts.pid = post_data.id"
						  	+ " ORDER BY posts.pos DESC LIMIT 1", new RawRowMapper<Integer>() {
							@Override
							public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
								if(resultColumns.length>0)
									return Integer.valueOf(resultColumns[0]);
								else
									return -1;
							}		
					}).getFirstResult();
				// getFirstResult gives null when no row matches, which maps to -1 just like an
				// error.
				return lastId != null ? lastId : -1;
			} catch (SQLException e) {
				e.printStackTrace();			
				return -1;
			}
		}
		
		/**
		 * A post counts as free only when no top_posts_ids row and no stream link row holds its id
		 * in foreign_post_id.
		 */
		public boolean isFree(int postId){
			try {
				// Feed id links are not checked here, so a post referenced only by a feed still
				// counts as free. A query failure returns false, so the post is kept.
				if(DBHelperFactory.getHelper().getTopPostsIdsDao().queryForEq("foreign_post_id", postId).size()>0)
					return false;
				if(DBHelperFactory.getHelper().getStreamPostsIds().queryForEq("foreign_post_id", postId).size()>0)
					return false;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		/**
		 * Returns null both for an unknown id and for a failed query.
		 */
		public PostData getPostById(int postId){
				try {
					return queryForId(postId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
		}
		
		public void setIsRead(int postId){
			try {
				UpdateBuilder<PostData, Integer> ub = updateBuilder();
				ub.where().idEq(postId);
				// An unknown id updates no row and raises no error.
				ub.updateColumnValue("is_read", true);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
