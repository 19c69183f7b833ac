/*
 * Runs the catalog screen: a drag-sortable list of the user's enabled categories, with a footer
 * pager that has one tab of disabled categories per region. Each resume starts LoadCategories, and
 * setItems splits the result into mEnabledList and the per-region lists in listForRegions, sorts
 * both and hands them to the two adapters. A local broadcast reports whether a category toggle
 * succeeded; the receiver finds the matching Item, swipes its row, and AnimToAddListener then
 * moves it between the enabled list and its region list and refreshes both adapters. mIdMap gives
 * the list animator stable ids and must be rebuilt with reIdMapObjects after the adapter contents
 * change.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.ui.AnnouncesActivity;
import ru.dormelor.bestru.ui.adapter.CategoriesPagerAdapter;
import ru.dormelor.bestru.ui.adapter.CheckCategoriesAdapter;
import ru.dormelor.bestru.ui.adapter.SectionController;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.http.CountedTextUtil;
import ru.dormelor.bestru.wiget.listviewanimator.ListViewAnimator;
import ru.dormelor.bestru.wiget.listviewanimator.SwipeDismissListViewTouchListener;
import ru.dormelor.bestru.wiget.tabs.TabPageIndicator;

public class CatalogCategoriesFragment extends Fragment implements DragSortListView.DropListener {

	/**
	 * Action of the local broadcast handled by mReceiver; the intent carries a Serializable
	 * "CATEGORY" extra and a boolean "IS_ERROR" extra, and a missing IS_ERROR counts as an error
	 * because it defaults to true.
	 */
	public static final String BROADCAST_NAME = "update_category";
	public static final String LANGUAGE_INDEX = "language_index";
	private DragSortListView mCategoriesListView;
	private TextView countText;
	private RelativeLayout title;
	private CheckCategoriesAdapter mEditCategoriesAdapter;
	private float mDensity;
	private AnimationDrawable mLoadingAnimation;
	private ImageView mLoadingImg;
	private Item toUndoOrRemove;

	private Button mUndoButton;
	private PopupWindow mUndoPopup;
	private View footerLanguagePager;
	private TextView mUndoText;
	private ListViewAnimator mListViewAnimator;
	private User mUser;

	/**
	 * Region keys in insertion order, with the user's region first, each mapped to the disabled
	 * items of that region; this map is what setItems passes to the pager adapter.
	 */
	private LinkedHashMap<String, ArrayList<Item>> listForRegions = new LinkedHashMap<String, ArrayList<Item>>();
	private List<Item> mEnabledList = new ArrayList<Item>();
	private AnnouncesActivity.IOnAnnouncesChangedListener mChangedListener;
	/**
	 * Pager page saved in onDestroyView and restored in setItems; because the instance is
	 * retained, the value survives view recreation.
	 */
	int tempPosition = 0;
	private ViewPager mDisableCategoriesPager;
	private TabPageIndicator mTabsIndicator;

	private CategoriesPagerAdapter mCategoriesPagerAdapter;
	private ImageView mHomeArrow;
	private SwipeDismissListViewTouchListener mTouchListener;


	public static CatalogCategoriesFragment newInstance() {
		CatalogCategoriesFragment fragment = new CatalogCategoriesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so the receiver stays registered for the
		// whole life of the fragment instance, across view recreation.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter(BROADCAST_NAME));
		// Retaining the instance keeps listForRegions, mEnabledList and tempPosition across
		// configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		mUser = User.getInstance(getActivity());
		// Needs mUser for the user's region, so it must run after User.getInstance.
		createLanguageArray();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.action_search).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Rebuilds the region keys: for a user region "B" and a resource array {"A","B","C"}, the keys
	 * become B, A, C. The user's region is a key even when the array lacks it, and a repeated name
	 * in the array maps to a single key.
	 */
	private void createLanguageArray() {
		listForRegions.clear();
		String[] mTestArray = getResources().getStringArray(R.array.region_settings);
		listForRegions.put(mUser.getRegion(), new ArrayList<Item>());
		for (String language : mTestArray) {
			if (!language.equals(mUser.getRegion())) {
				listForRegions.put(language, new ArrayList<Item>());
			}
		}
	}

	private void initListViewAnimator() {
		// Wires the animator to this fragment: deletions go through remove(), while insertions go
		// through insert() followed by reIdMapObjects, so that ids requested during the animation
		// match the new adapter contents.
		mListViewAnimator = new ListViewAnimator(mCategoriesListView, new ListViewAnimator.ListViewAnimatorCallbacks() {

			@Override
			public void undoCallback() {
			}

			@Override
			public void onDismiss(View view, int position, Runnable endAction) {
				mListViewAnimator.animateRemoval(view, position, endAction);
			}

			@Override
			public void deleteAdapterItemCallback(int position) {
				remove(position);
				mEditCategoriesAdapter.notifyDataSetChanged();
			}

			@Override
			public void addAdapterItemCallback(int pos, Object d) {
				Item toAdd = (Item) d;
				insert(toAdd, pos);
				reIdMapObjects();
				mEditCategoriesAdapter.notifyDataSetChanged();
			}

			@Override
			public void addButtonSetEnabledCallback(boolean isEnable) {
			}

			@Override
			public void done(Runnable nextRunnable) {
				// No extra step between animation stages; the next stage runs at once.
				nextRunnable.run();
			}

			@Override
			public long getItemIdForAnimation(int position) {
				// Ids come from mIdMap rather than from the adapter.
				return getFramentItemIdForAnimation(position);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_catalog, container, false);
		mCategoriesListView = (DragSortListView) view.findViewById(R.id.fragment_feeds_catalog_lv);
		countText = (TextView) view.findViewById(R.id.selected_themes_count_tv);
		title = (RelativeLayout) view.findViewById(R.id.list_row_edit_header_section);
		title.setVisibility(View.VISIBLE);
		mLoadingImg = (ImageView) view.findViewById(R.id.fragment_category_loading_img);
		mLoadingImg.setBackgroundResource(R.drawable.preloader);
		mEditCategoriesAdapter = new CheckCategoriesAdapter(inflater.getContext());
		mEditCategoriesAdapter.setOnChangedListener(mChangedListener);
		mEditCategoriesAdapter.setNotifyListener(new CheckCategoriesAdapter.NotifyListener() {
			@Override
			public void notifyDataSet() {
				// isAdded guards getActivity and the resource lookups when the adapter changes
				// while the fragment is detached.
				if (isAdded()) {
					if (mEditCategoriesAdapter.getCount() > 0)
						title.setVisibility(View.VISIBLE);
					else
						title.setVisibility(View.GONE);
					// The count passed here is the number of enabled rows, and CountedTextUtil
					// picks one of the three plural strings for it.
					countText.setText(CountedTextUtil.getCountedText(getActivity(), R.string.str_selected_sources,
							R.string.str_selected_sources1, R.string.str_selected_sources2,
							mEditCategoriesAdapter.getCount()));
				}
			}
		});

		mHomeArrow = (ImageView) view.findViewById(R.id.home_arrow);

		mEditCategoriesAdapter.setCategoryClickListener(categoryClickListener);
		// The footer is inflated without a parent and added as a non-selectable footer before
		// setAdapter, which older ListView versions require.
		footerLanguagePager = inflater.inflate(R.layout.layout_language_selector, null);
		((TextView) footerLanguagePager.findViewById(R.id.list_row_edit_header_section_title))
				.setText(R.string.str_select_sources);
		mDisableCategoriesPager = (ViewPager) footerLanguagePager.findViewById(R.id.pager);
		mTabsIndicator = (TabPageIndicator) footerLanguagePager.findViewById(R.id.indicator);
		mCategoriesPagerAdapter = new CategoriesPagerAdapter(getActivity());
		mCategoriesPagerAdapter.setCategoryClickListener(categoryClickListener);
		mDisableCategoriesPager.setAdapter(mCategoriesPagerAdapter);
		mTabsIndicator.setViewPager(mDisableCategoriesPager);
		mCategoriesListView.addFooterView(footerLanguagePager, null, false);
		mCategoriesListView.setAdapter(mEditCategoriesAdapter);
		mEditCategoriesAdapter.setAbsListView(mCategoriesListView);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted so the jump to the first row happens after any pending layout pass.
				mCategoriesListView.post(new Runnable() {
					@Override
					public void run() {
						mCategoriesListView.setSelection(0);
					}
				});
			}
		});
		mCategoriesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrolly = 0;
			private View c;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				c = view.getChildAt(0);
				if (c != null) {
					// Estimates the scroll offset on the assumption that every row is as tall as
					// the first visible child. For example, if firstVisibleItem is 0 and that
					// child has top -50 and height 100, then scrolly is 50 and the alpha is 0.5.
					// The alpha reaches 1 after one row height has been scrolled.
					scrolly = -c.getTop() + c.getHeight() * firstVisibleItem;
					// View.setAlpha exists only from API 11, hence the version check.
					if (Build.VERSION.SDK_INT > 10) {
						mHomeArrow.setAlpha(scrolly / (float) c.getHeight());
					}
				}
			}
		});
		// The float view manager is set again in onPostExecute, after each load.
		SectionController c = new SectionController(mCategoriesListView, mEditCategoriesAdapter);
		mCategoriesListView.setFloatViewManager(c);
		initListViewAnimator();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The pager's page is read before the view goes away, so the next setItems can restore it.
		tempPosition = mDisableCategoriesPager.getCurrentItem();
		super.onDestroyView();
	}

	public void setOnCatalogChangedListener(AnnouncesActivity.IOnAnnouncesChangedListener changedListener) {
		mChangedListener = changedListener;
	}

	private void startAnimation() {
		mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
		mLoadingImg.setVisibility(View.VISIBLE);
		mLoadingAnimation.start();

	}

	private void stopAnimation() {
		mLoadingAnimation.stop();
		mLoadingImg.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void drop(int from, int to) {
		// Acts only when the adapter reports that the move happened: it marks the activity result
		// OK, keeps the checked states aligned with the moved row, and tells the changed listener.
		if (mEditCategoriesAdapter.move(from, to)) {
			getActivity().setResult(Activity.RESULT_OK);
			mCategoriesListView.moveCheckState(from, to);
			mEditCategoriesAdapter.notifyDataSetChanged();
			mCategoriesListView.requestFocus();
			mChangedListener.categoryChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.str_activity_title_catalog);
		// Categories are reloaded on every resume, not only on first creation.
		refreshList();
		Analytics.openPage(getActivity(), "Check feeds");
	}

	public void refreshList() {
		new LoadCategories().execute();
	}

	/**
	 * Loads categories off the main thread. Before the load, the enabled list is cleared and a
	 * spinner is shown; after it, both lists are rebuilt and dragging is set up.
	 */
	private class LoadCategories extends AsyncTask<Void, Void, List<Category>> {

		@Override
		protected void onPreExecute() {
			// With null, setItems only clears mEnabledList; the region lists keep their old items
			// until the next non-empty load.
			setItems(null);
			mEditCategoriesAdapter.notifyDataSetChanged();
			startAnimation();
		}

		@Override
		protected List<Category> doInBackground(Void... params) {
			Category.CategoryBuilderOptions options = new Category.CategoryBuilderOptions();
			// The request includes feeds and disabled feeds, so the disabled categories for the
			// pager come back in the same list.
			options.withFeeds(true).withDisableFeeds(true);
			return Category.getCategories(getActivity(), options);
		}

		@Override
		protected void onPostExecute(List<Category> listCategories) {
			stopAnimation();

			setItems(listCategories);
			// Multiple choice mode and the drop listener are set only after data has arrived.
			mCategoriesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mCategoriesListView.setDropListener(CatalogCategoriesFragment.this);

			SectionController c = new SectionController(mCategoriesListView, mEditCategoriesAdapter);
			mCategoriesListView.setFloatViewManager(c);
		}

	}

	/**
	 * A category plus an animation state, used as a row in both adapters. Item does not override
	 * equals, so list removal, indexOf and mIdMap lookups match items by reference. It is an inner
	 * class because the count text needs getActivity.
	 */
	public class Item {
		public static final int ITEM_STATE_NORMAL = 0;
		public static final int ITEM_STATE_ADDED = 1;
		public static final int ITEM_STATE_REMOVED = 2;
		public static final int ITEM_STATE_LOADING = 3;
		public static final int ITEM_STATE_HEIGHT_0 = 4;

		public Category category;
		public int state = ITEM_STATE_NORMAL;

		/**
		 * Joins at most the first three default feed titles: feeds A, B, C, D give "A, B, C". An
		 * empty feed list gives "".
		 */
		public String getFeedsString() {
			StringBuilder sb = new StringBuilder();
			int count = 0;
			boolean start = true;
			List<Feed> feedsList = category.getDeafultFeedList();
			for (Feed feed : feedsList) {
				if (count > 2) break;
				if(!start) {
					sb.append(", ");
				}
				start = false;
					sb.append(feed.getTitle());
				count++;
			}
			String feedsInCatStr = sb.toString();
			return feedsInCatStr;
		}
		
		/**
		 * Chooses the plural form from the enabled feed count: 1 gives the _1_ string, 2 to 4 give
		 * the _3_ string, and 0 or 5 and above give the _2_ string. For example, 3 produces the
		 * prefix, then "3 ", then the _3_ string. Every non-negative count falls into exactly one
		 * branch.
		 */
		public String getEnabledFeedsCountString() {
			int enabledCount = category.getFeedList(Feed.Enabled.TRUE).size();
			StringBuilder sb = new StringBuilder();
			Resources res = getActivity().getResources();
			sb.append(res.getString(R.string.str_selected_feeds_prefix)).append(enabledCount).append(" ");
			if (enabledCount == 1) {
				sb.append(res.getString(R.string.str_selected_feeds_1_source));
			} else if (enabledCount > 1 && enabledCount < 5) {
				sb.append(res.getString(R.string.str_selected_feeds_3_source));
			} else if (enabledCount == 0 || enabledCount >= 5) {
				sb.append(res.getString(R.string.str_selected_feeds_2_source));
			}
			return sb.toString();
		}

	}

	/**
	 * Opens the feed screen for the clicked category; the cast requires the host activity to be an
	 * AnnouncesActivity.
	 */
	private CategoryClickListener categoryClickListener = new CategoryClickListener() {
		@Override
		public void onCategoryClick(Category category, int count) {
			((AnnouncesActivity) getActivity()).setFeedFragment(category, count, true);
		}
	};

	public interface CategoryClickListener {
		public void onCategoryClick(Category category, int count);
	}

	/**
	 * Splits loaded categories into enabled and disabled rows. A null or empty list only clears
	 * mEnabledList and returns. Category id -3 is always skipped, and id -5 is skipped while
	 * disabled. A disabled item is added to its region's list when that region is a key, and a
	 * "default_region" item also goes to the user's region.
	 */
	public void setItems(List<Category> list) {
		mEnabledList.clear();
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			for (ArrayList<Item> item : listForRegions.values()) {
				item.clear();
			}
			int mCountEnabled = 0;
			for (int i = 0; i < size; i++) {
				Category category = list.get(i);
				if (-3 == category.getId() || (-5 == category.getId() && !category.isEnabled())) continue;
				Item item = new Item();
				item.category = category;
				item.state = Item.ITEM_STATE_NORMAL;
				if (category.isEnabled()) {
					mEnabledList.add(item);
					mCountEnabled = mCountEnabled + item.category.getFeedList(Feed.Enabled.TRUE).size();
				} else {
					if (listForRegions.containsKey(category.getRegion())) listForRegions.get(category.getRegion()).add(
							item);
					if ("default_region".equals(category.getRegion())) listForRegions.get(mUser.getRegion()).add(item);
				}
			}
			// The enabled list is sorted before it reaches the adapter, and the region lists are
			// sorted before they reach the pager.
			sortEnabledPositions();
			mEditCategoriesAdapter.setEnabledList(mEnabledList);
			mEditCategoriesAdapter.notifyDataSetChanged();
			sortDisabledPositions();
			mCategoriesPagerAdapter.setDictionary(listForRegions);
			// Restored only when the saved page is nonzero, since the pager starts on page 0
			// anyway.
			if (tempPosition != 0) mDisableCategoriesPager.setCurrentItem(tempPosition, false);
			mTabsIndicator.notifyDataSetChanged();
			mCategoriesPagerAdapter.updateFooterheight(footerLanguagePager);
			// Ids are rebuilt last, once the adapter holds the new enabled list.
			reIdMapObjects();
		}
	}

	/**
	 * Sorts each region list by ascending default position and puts items with a null category
	 * last. Ties compare equal, and Collections.sort is stable, so tied items keep their load
	 * order.
	 */
	public void sortDisabledPositions() {
		for (ArrayList<Item> list : listForRegions.values()) {
			Collections.sort(list, new Comparator<Item>() {

				@Override
				public int compare(Item lhs, Item rhs) {
					if (lhs.category == null && rhs.category == null) {
						return 0;
					} else {
						if (lhs.category == null) {
							return 1;
						} else if (rhs.category == null) {
							return -1;
						} else if (lhs.category.getDefaultPosition() > rhs.category.getDefaultPosition()) {
							return 1;
						} else if (lhs.category.getDefaultPosition() < rhs.category.getDefaultPosition()) {
							return -1;
						}
					}
					return 0;
				}

			});
		}
	}

	/**
	 * Items with a null category go last. When either category has a stored position above 0, the
	 * two are compared by stored position, and otherwise by default position. For example, lhs
	 * with position 0 and rhs with position 3 compare as 0 against 3, so lhs comes first.
	 */
	public void sortEnabledPositions() {
		Collections.sort(mEnabledList, new Comparator<Item>() {

			@Override
			public int compare(Item lhsItem, Item rhsItem) {
				Category lhs = lhsItem.category;
				Category rhs = rhsItem.category;
				if (lhs == null && rhs == null) {
					return 0;
				} else {
					if (lhs == null) {
						return 1;
					} else if (rhs == null) {
						return -1;
					} else if (lhs.getPosition() > 0 || rhs.getPosition() > 0) {// Если
																				// LongTapsDragging
																				// то
																				// ордер
																				// по
																				// нему
						if (lhs.getPosition() > rhs.getPosition()) {
							return 1;
						} else if (lhs.getPosition() < rhs.getPosition()) {
							return -1;
						}
					} else {
						if (lhs.getDefaultPosition() > rhs.getDefaultPosition()) {
							return 1;
						} else if (lhs.getDefaultPosition() < rhs.getDefaultPosition()) {
							return -1;
						}
					}
				}
				return 0;
			}

		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resolves the toggled category. The region's disabled list is looked up first,
			// because a region that is not a key also counts as an error.
			Category cat = (Category) intent.getSerializableExtra("CATEGORY");
			ArrayList<Item> disabledList = listForRegions.get(cat.getRegion());

			// The non-short-circuit | evaluates both sides. Example: IS_ERROR false with an
			// unknown region still gives isError true.
			boolean isError = (intent.getBooleanExtra("IS_ERROR", true) | (disabledList == null));
			Item item = null;
			boolean toEnable = false;
			int position = 0;
			if (!isError) {
				int enabledSize = mEnabledList.size();
				// The enabled list is searched first, so a category found there is being disabled
				// (toEnable false). Only when it is not found there is the region's disabled list
				// searched, which means the category is being enabled. Matching uses
				// Category.equals.
				for (int i = 0; i < enabledSize; i++) {
					if (mEnabledList.get(i).category.equals(cat)) {
						item = mEnabledList.get(i);
						position = position + i;
						toEnable = false;
						break;
					}
				}
				if (item == null) {
					int disabedSize = disabledList.size();
					for (int i = 0; i < disabedSize; i++) {
						if (disabledList.get(i).category.equals(cat)) {
							item = disabledList.get(i);
							position = position + i;
							toEnable = true;
							break;
						}
					}
				}

				// An unmatched category is ignored silently.
				if (item == null) {
					return;
				}
				// The incoming category object replaces the stored one, so the item carries the
				// updated enabled flag and position.
				item.category = cat;

				if (!toEnable) {
					// The swipe runs in the list that currently shows the item: the enabled list
					// adapter, or the pager page for the category's region. AnimToAddListener then
					// runs after the swipe.
					mEditCategoriesAdapter.swipeViewAtPosition(position, new AnimToAddListener(item, toEnable));
				} else {
					mCategoriesPagerAdapter.swipeViewAtPosition(item.category.getRegion(), position,
							new AnimToAddListener(item, toEnable));
				}
				item.state = Item.ITEM_STATE_NORMAL;
			} else {
				if (item != null) {
					item.state = Item.ITEM_STATE_NORMAL;
				}
				// The message follows the incoming category's flag: a disabled category gets the
				// "can't unselect" text, and an enabled one gets the "can't select" text.
				Toast.makeText(getActivity(),
						!cat.isEnabled() ? R.string.can_t_unselected_category : R.string.can_t_selected_category,
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	private int adapterRemoveId;
	/**
	 * Items detached by remove(), kept until changeItem's end action finds one with an equal
	 * category and animates it back in.
	 */
	private List<Item> tmp_items = new ArrayList<Item>();
	/**
	 * Item to adapter index, as recorded at the last reIdMapObjects call.
	 */
	private HashMap<Item, Integer> mIdMap = new HashMap<Item, Integer>();

	/**
	 * Finishes a toggle once the swipe animation ends. The constructor captures the pager
	 * adapter's list for the item's region at creation time.
	 */
	public class AnimToAddListener implements Runnable {
		private Item item;
		private boolean toEnable;
		private ArrayList<Item> disabledList;

		public AnimToAddListener(Item item, boolean toEnable) {
			super();
			this.item = item;
			this.toEnable = toEnable;
			this.disabledList = mCategoriesPagerAdapter.getListFromAdapter(item.category.getRegion());
		}

		@Override
		public void run() {
			// An id -5 item is only dropped from the enabled list and is not added to any region
			// list.
			if(item.category.getId() == -5) {//Removal Strategy Saved
				mEnabledList.remove(item);
			} else if (toEnable) {
				mEnabledList.add(item);
				disabledList.remove(item);
				// The new position is set from the index after sorting; for example, if the sort
				// gives [X, Y, item], the item's position becomes 2. The sort itself still uses
				// the item's previous position.
				sortEnabledPositions();
				int indexOf = mEnabledList.indexOf(item);
				item.category.setPosition(indexOf);
			} else {
				mEnabledList.remove(item);
				disabledList.add(item);
				sortDisabledPositions();
				int indexOf = disabledList.indexOf(item);
				item.category.setPosition(indexOf);
			}
			// HEIGHT_0 is set before both adapters are refreshed and the footer height is
			// recalculated for the changed region list.
			item.state = Item.ITEM_STATE_HEIGHT_0;
			mEditCategoriesAdapter.updatePosition();
			mEditCategoriesAdapter.notifyDataSetChanged();
			mCategoriesPagerAdapter.updatePositionInAdapter(item.category.getRegion());
			mCategoriesPagerAdapter.notifyAdapterAtPosition(item.category.getRegion());
			mCategoriesPagerAdapter.updateFooterheight(footerLanguagePager);
		}
	};

	/**
	 * Only the disabling direction is handled. The row is animated out, then the tmp_items entry
	 * with an equal category is taken out and animated back in at the same adapter position in
	 * state NORMAL.
	 */
	private void changeItem(final int position, final boolean toEnable, final Category category) {
		if (!toEnable) {
			int nFirstPos = mCategoriesListView.getFirstVisiblePosition();
			// Offset of the row among visible children, which getChildAt takes.
			final int index = position - nFirstPos;
			mListViewAnimator.animateRemoval(mCategoriesListView.getChildAt(index), position,
					new Runnable() {

						@Override
						public void run() {
							Item item = null;
							for (int i = 0; i < tmp_items.size(); i++) {
								if (tmp_items.get(i).category.equals(category)) {
									item = tmp_items.remove(i);
									break;
								}
							}
							if (item != null) {
								item.state = Item.ITEM_STATE_NORMAL;
								mListViewAnimator.animateAddition(item, position);
							}
						}
					});
		}
	}

	/**
	 * Linear scan by Category.equals; returns -1 when no adapter row holds the category.
	 */
	private int getPositionByCategory(Category category) {
		for (int i = 0; i < mEditCategoriesAdapter.getCount(); i++) {
			if (category.equals(mEditCategoriesAdapter.getItem(i).category)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * mIdMap must hold the item at this position, meaning reIdMapObjects has run since the adapter
	 * last changed, because the Integer is unboxed to long.
	 */
	public long getFramentItemIdForAnimation(int position) {
		mEditCategoriesAdapter.getItemViewType(position);
		return mIdMap.get(mEditCategoriesAdapter.getItem(position));
	}

	/**
	 * Ids are adapter indices at rebuild time: rows [A, B, C] map to 0, 1, 2. Until the next
	 * rebuild, a row keeps its id even after other rows move.
	 */
	public void reIdMapObjects() {
		mIdMap.clear();
		for (int i = 0; i < mEditCategoriesAdapter.getCount(); ++i) {
			mIdMap.put(mEditCategoriesAdapter.getItem(i), i);
		}
	}

	/**
	 * An enabled item is appended to mEnabledList and waits for the next sort for its place. A
	 * disabled item goes to the head of its region's list in the pager adapter.
	 */
	public void insert(Item item, int position) {
		if (item.category.isEnabled()) {
			mEnabledList.add(item);
		} else {
			mCategoriesPagerAdapter.getListFromAdapter(item.category.getRegion()).add(0, item);
		}
	}

	/**
	 * Detaches the adapter row at position. An id -5 item is simply dropped from the enabled list;
	 * any other item is removed from the list chosen by its enabled flag and stashed in tmp_items
	 * for changeItem.
	 */
	private void remove(int position) {

		Item item = mEditCategoriesAdapter.getItem(position);

		if(item.category.getId() == -5) {//Removal Strategy Saved
			mEnabledList.remove(item);
		} else if (item.category.isEnabled()) {			
			ArrayList<Item> disabledList = mCategoriesPagerAdapter.getListFromAdapter(item.category.getRegion());
			disabledList.remove(item);
			tmp_items.add(item);
		} else {
			mEnabledList.remove(item);
			tmp_items.add(item);
		}
	}
}
