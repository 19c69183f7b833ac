/*
 * Groups one page of comments with their like state and paging data. hasNext tells whether more
 * comments exist, and getNextPage returns the value stored for requesting them.
 */
package ru.dormelor.bestru.social.facebook;

import java.util.ArrayList;
import java.util.List;

public class FqlModel {
	private List<Comment> mComments = new ArrayList<Comment>();
	private boolean mHasNext = false;
	private String mNextPage;
	private Like mLike;
	
	public FqlModel(List<Comment> comments, Like like, boolean hasNext, String nextPage){
		// The passed list replaces the empty list from the initializer and is stored as given, so
		// a null argument makes getComments return null.
		this.mComments = comments;
		this.mHasNext = hasNext;
		this.mNextPage = nextPage;
		this.mLike = like;
	}

	public String getNextPage() {
		return mNextPage;
	}

	public boolean hasNext() {
		return mHasNext;
	}
	
	public List<Comment> getComments() {
		return mComments;
	}
	
	public Like getLike() {
		return mLike;
	}

	public int getCommentCount() {
		return mComments != null ? mComments.size() : 0;
	}


}
