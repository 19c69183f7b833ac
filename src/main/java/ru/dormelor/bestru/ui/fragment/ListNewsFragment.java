/*
 * Hosts the news list of one feed: the list view, its offset header and its adapter are built only
 * when setFeed runs. setFeed must come after onCreateView, because it looks up views in the
 * inflated root. The click and scroll listeners must be set before setFeed, because initListView
 * reads those fields only once. The data, notify and scroll methods need setFeed first, since the
 * adapter and list view are null until then. The header shifts list positions, so scrollListToTop
 * adds the header count to the adapter index it is given.
 */
package ru.dormelor.bestru.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import anews.com.R;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.adapter.FullNewsListAdapter;
import ru.dormelor.bestru.utill.FragmentHelper;

public class ListNewsFragment extends Fragment {
	private View rootView;
	private Context mContext;
	private Feed mFeed;
	private ListView mNewsListView;
	private FullNewsListAdapter mNewsListAdapter;
	private AdapterView.OnItemClickListener listItemClickListener;
	private AbsListView.OnScrollListener listScrollListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the activity as the context used to build the adapter, the header and theme
		// lookups.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.listnews_fragment_layout,
				container, false);
		return rootView;
	}

	// init list view for news and add scroll and click listeners
	private void initListView() {
		mNewsListView = (ListView) rootView
				.findViewById(R.id.fragment_reader_news_list);
		// init adapter and set it to list view
		mNewsListAdapter = new FullNewsListAdapter(mContext);
		mNewsListAdapter.setFeed(mFeed);
		// The header is added before setAdapter, as older ListView versions require, and it pushes
		// every adapter row down by one list position.
		mNewsListView.addHeaderView(FragmentHelper
				.createOffsetView(mContext, mContext.getResources().getColor(
						R.color.bg_item_disable)));
		mNewsListView.setAdapter(mNewsListAdapter);
		// set list listeners
		mNewsListView.setOnItemClickListener(listItemClickListener);
		mNewsListView.setOnScrollListener(listScrollListener);
		// Single choice mode lets setItemChecked keep exactly one row highlighted.
		mNewsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		AdapterView.OnItemSelectedListener itemSelListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection from keys or a trackball moves the checked row along with it.
				mNewsListView.setItemChecked(position, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mNewsListView.setItemChecked(0, true);
			}
		};

		mNewsListView.setOnItemSelectedListener(itemSelListener);
	}

	public void notifyDataSetChanged() {
		mNewsListAdapter.notifyDataSetChanged();
	}

	public void setFeed(Feed feed) {
		mFeed = feed;
		initListView();
	}

	/**
	 * position is an adapter index. For example, with one header, position 3 becomes list row 4,
	 * which is checked and scrolled to sit actionBarHeight pixels below the top. Posting to the
	 * list's queue lets the work run after the pending layout pass.
	 */
	public void scrollListToTop(final int position) {
		final ListView newsListView = mNewsListView;
		final TypedValue tv = new TypedValue();

		mNewsListView.post(new Runnable() {
			@Override
			public void run() {
				int actionBarHeight = 0;
				// If the theme lacks the action bar size attribute, the offset stays 0 and the row
				// scrolls to the very top.
				if (mContext.getTheme().resolveAttribute(
						R.attr.actionBarSize, tv, true)) {
					actionBarHeight = TypedValue
							.complexToDimensionPixelSize(tv.data,
									mContext.getResources()
											.getDisplayMetrics());
				}
				newsListView.setItemChecked(
						position + newsListView.getHeaderViewsCount(), true);
				newsListView.smoothScrollToPositionFromTop(position
						+ (newsListView.getHeaderViewsCount()), actionBarHeight);

			}

		});
	}

	public void setData(PostCursor loadPosts) {
		mNewsListAdapter.setData(loadPosts);
	}

	/**
	 * Does the same as setData: it gives the adapter the new cursor.
	 */
	public void reinitData(PostCursor loadPosts) {
		mNewsListAdapter.setData(loadPosts);
	}

	public void setListItemClickListener(AdapterView.OnItemClickListener listItemClickListener) {
		this.listItemClickListener = listItemClickListener;
	}

	public void setListScrollListener(AbsListView.OnScrollListener listScrollListener) {
		this.listScrollListener = listScrollListener;
	}

	/**
	 * Includes the offset header added in initListView.
	 */
	public int getHeaderViewsCount() {
		return mNewsListView.getHeaderViewsCount();
	}

}
