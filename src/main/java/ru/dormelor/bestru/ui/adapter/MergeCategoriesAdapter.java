/*
 * Backs a list with two sections: enabled categories under a "selected" header, then disabled
 * categories under an "other" header. Clicking a row's control marks the item loading, flips the
 * category's enabled flag and sends an operation through CategoryManager tagged with
 * BROADCAST_NAME. The receiver registered on that name then marks the item removed, or reverts it
 * on error, and getView plays a collapse animation whose callback moves the item to the other
 * list, where it grows back in. Drag and drop reorders the enabled list through move, and
 * updatePosition writes positions to the content provider. isAnimation makes these transitions one
 * at a time, and onDestroy must be called to unregister the receiver.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.MergeFeedsActivity;
import ru.dormelor.bestru.utill.DBProvider;

/**
 * List adapter for selecting and ordering categories.
 */
public class MergeCategoriesAdapter extends BaseAdapter implements
		IMergeAdapter, View.OnClickListener, Constants {

	/**
	 * View type ids returned by getItemViewType; BaseAdapter needs them to stay in the range 0 to
	 * VIEW_TYPE_COUNT - 1.
	 */
	static final int SECTION_HEADER_OTHER = 0;
	static final int SECTION_HEADER_SELECTED = 1;
	static final int SECTION_ENABLED = 2;
	static final int SECTION_DISABLED = 3;
	private static final int VIEW_TYPE_COUNT = 4;


	/**
	 * Enabled items in display order; index i is shown at adapter position i + 1 because the
	 * "selected" header takes position 0.
	 */
	final List<Item> mEnabledList;
	final List<Item> mDisabledList;
	private final View.OnClickListener mEnableClickListener;
	private final View.OnClickListener mDisableClickListener;
	/**
	 * isChanged is reported to callers, and setting it also drives the one-time operation tied to
	 * isClean; isAnimation blocks both click listeners while a toggle is in flight.
	 */
	private boolean isChanged;
	private boolean isAnimation;
	/**
	 * Pixel height that showAnim grows a new row to, read once from the category row dimension.
	 */
	private int needHeight;
	private volatile boolean mIsDestroyed;
	Context mContext;
	/**
	 * Sum of enabled feeds over all enabled categories, recomputed by setItems and updatePosition;
	 * it is passed to the feed editor and checked against the feed limit on older platforms.
	 */
	volatile int mCountEnabled;
	private final LayoutInflater mLayoutInflater;

	private boolean mIsOldAndroid;

	private static final String BROADCAST_NAME = "update_category";

	private BroadcastReceiver mReceiver;
	/**
	 * True once the one-time operation on the first change has been sent.
	 */
	private boolean isClean = false;

	/**
	 * Creates the adapter and registers the category update receiver.
	 * 
	 * @param context
	 */
	public MergeCategoriesAdapter(Context context) {
		mEnabledList = new ArrayList<Item>();
		mDisabledList = new ArrayList<Item>();
		isChanged = false;
		isAnimation = false;
		mIsDestroyed = false;
		mCountEnabled = 0;
		// Finds the changed category by equals, searching the disabled list first and then the
		// enabled one, and replaces the item's category with the copy from the intent.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				ICategoryElement cat = (ICategoryElement) intent
						.getSerializableExtra("CATEGORY");
				Item item = null;
				int size = mDisabledList.size();
				for (int i = 0; item == null && i < size; i++) {
					if (mDisabledList.get(i).category.equals(cat)) {
						item = mDisabledList.get(i);
					}
				}
				if (item == null) {
					size = mEnabledList.size();
					for (int i = 0; item == null && i < size; i++) {
						if (mEnabledList.get(i).category.equals(cat)) {
							item = mEnabledList.get(i);
						}
					}
				}
				if (item != null) {
					item.category = cat;
					// A missing IS_ERROR extra defaults to true, so an intent without it is
					// handled as a failure.
					boolean isError = intent.getBooleanExtra(
							"IS_ERROR", true);
					// On error, the item stays in its list, returns to normal, and isAnimation is
					// cleared so new clicks are accepted; the toast text depends on the returned
					// category's enabled flag.
					if (isError) {
						isAnimation = false;
						item.state = Item.ITEM_STATE_NORMAL;
						Toast.makeText(
								mContext,
								item.category.isEnabled() ? R.string.can_t_unselected_category
										: R.string.can_t_selected_category,
								Toast.LENGTH_SHORT).show();
					} else {
						// REMOVED makes the next getView for this row start the collapse animation
						// that moves it across.
						item.state = Item.ITEM_STATE_REMOVED;
					}
					MergeCategoriesAdapter.this.notifyDataSetChanged();
				}
			}
		};

		// Enables a category; social categories open the feed editor instead
		mEnableClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAnimation) {

					// On older platforms enabling is refused once mCountEnabled reaches 40, and
					// the warning shows that same number.
					if (mIsOldAndroid && mCountEnabled >= 40) {
						Toast.makeText(
								mContext,
								mContext.getString(
										R.string.wrn_msg_limit_of_feed,
										40),
								Toast.LENGTH_LONG).show();
					} else {

						CategoryHolder holder = (CategoryHolder) v.getTag();
						if (holder != null) {
							Item item = holder.item;
							if (item.state == Item.ITEM_STATE_NORMAL) {
								// Categories of type "type_socials" are not toggled directly; the
								// feed editor is opened instead.
								if ("type_socials".equals(item.category
										.getType())) {
									openFeedsEditing(item.category);
								} else {
									isAnimation = true;
									item.state = Item.ITEM_STATE_LOADING;
									item.category.setEnabled(true);
									// The new position is the current enabled count, so the
									// category goes at the end; with 3 enabled categories it gets
									// position 3.
									item.category.setPosition(mEnabledList
											.size());
									setIsChanged(true);
									Intent data = new Intent();
									data.putExtra("CATEGORY", item.category);
									CategoryManager.sendOperation(mContext,
											6,
											BROADCAST_NAME, data);
									notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		};

		mDisableClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAnimation) {
					CategoryHolder holder = (CategoryHolder) v.getTag();
					if (holder != null) {
						isAnimation = true;
						Item item = holder.item;
						if (item.state == Item.ITEM_STATE_NORMAL) {
							// Position -1 marks the category as outside the enabled ordering.
							item.category.setEnabled(false);
							item.category.setPosition(-1);
							item.state = Item.ITEM_STATE_LOADING;
							setIsChanged(true);
							Intent data = new Intent();
							data.putExtra("CATEGORY", item.category);
							CategoryManager.sendOperation(mContext,
									6, BROADCAST_NAME,
									data);
							notifyDataSetChanged();
						}
					}
				}
			}
		};
		// mContext is assigned after the listeners are built; they only read it when a click or
		// broadcast arrives, so the order is harmless.
		mContext = context;
		isClean = false;
		mLayoutInflater = LayoutInflater.from(mContext);
		mIsDestroyed = false;
		needHeight = (int) mContext.getResources().getDimension(
				R.dimen.list_item_category_height);
		// Stays registered until onDestroy; the adapter's lists are updated from onReceive.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mReceiver,
				new IntentFilter(BROADCAST_NAME));
		
		mIsOldAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}



	/**
	 * Two-phase removal: remove_animation runs on movedView with fill-after, so the row keeps its
	 * end look. Then rootView's height shrinks linearly from its measured height to zero over 250
	 * ms, and callback runs at the end. For example, a 120 px row is 60 px high at
	 * interpolatedTime 0.5.
	 */
	private void hideAnim(final View rootView, final View movedView,
			final Runnable callback) {
		// Create and set first animation
		Animation removeAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.remove_animation);
		removeAnim.setFillEnabled(true);
		removeAnim.setFillAfter(true);
		removeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation.AnimationListener al = new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						callback.run();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				};
				// create and start second collapse animation
				final int initialHeight = rootView.getMeasuredHeight();

				Animation collapseAnim = new Animation() {

					@Override
					protected void applyTransformation(
							float interpolatedTime,
							Transformation t) {
						super.applyTransformation(interpolatedTime, t);

						// The last frame leaves the height at its previous value; the callback
						// then changes the data set and the rows are rebuilt.
						if (interpolatedTime >= 1) {
						} else {
							rootView.getLayoutParams().height = initialHeight
									- (int) (initialHeight * interpolatedTime);
							rootView.requestLayout();
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};
				collapseAnim.setAnimationListener(al);
				collapseAnim.setDuration(250);
				rootView.startAnimation(collapseAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		movedView.startAnimation(removeAnim);
	}

	/**
	 * Must be called when the screen goes away, or the local receiver keeps a reference to this
	 * adapter.
	 */
	public void onDestroy() {
		
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		mIsDestroyed = true;
	}

	/**
	 * Splits the categories into enabled and disabled lists.
	 * 
	 * @param list
	 *            categories to show
	 */
	public void setItems(List<ICategoryElement> list) {
		// Both lists are rebuilt from scratch in input order, and each item starts in the normal
		// state. No change notification is sent here, so the caller must refresh the list.
		mEnabledList.clear();
		mDisabledList.clear();
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			mCountEnabled = 0;
			for (int i = 0; i < size; i++) {
				ICategoryElement category = list.get(i);
				Item item = new Item();
				item.category = category;
				item.state = Item.ITEM_STATE_NORMAL;
				if (category.isEnabled()) {
					mEnabledList.add(item);
					mCountEnabled += item.category.getFeedList(FeedElement.Enabled.TRUE)
							.size();
				} else {
					mDisabledList.add(item);
				}
			}
		}
	}

	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * @return true if the category selection or order has been changed
	 */
	public boolean isChanged() {
		return isChanged;
	}

	/**
	 * Sets the changed flag. On the first change a one-time operation is sent
	 * to the category manager and isClean becomes true.
	 * 
	 * @param isChanged
	 *            the isChanged to set
	 */
	public void setIsChanged(boolean isChanged) {
		// Only the first true value sends the operation; setting false later does not reset
		// isClean, so it is sent at most once per adapter.
		this.isChanged = isChanged;
		if (this.isChanged && !isClean) {
			isClean = true;
			CategoryManager.sendOperation(mContext,
					10, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Title and feed-count views carry the row's holder as their tag; any of these ids opens
		// the feed editor for that row's category.
		switch (v.getId()) {
		case R.id.list_row_edit_category_simple_rlay:
		case R.id.list_row_edit_category_simple_tv_title:
		case R.id.list_row_edit_category_simple_tv_feeds: {
			CategoryHolder holder = (CategoryHolder) v.getTag();
			if (holder != null) {
				Item item = holder.item;
				openFeedsEditing(item.category);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * mContext is cast to Activity, so the adapter must be built with an Activity context; the
	 * result comes back to that activity with request code 1.
	 */
	private void openFeedsEditing(ICategoryElement category) {

		Intent intent = new Intent(mContext, MergeFeedsActivity.class);
		intent.putExtra(
				"categoryObject",
				category);
		intent.putExtra("count_enabled", mCountEnabled);
		((Activity) mContext).startActivityForResult(intent,
				1);

	}

	/**
	 * Moves an enabled category to another position (drag and drop).
	 * 
	 * @param posFrom
	 *            source list position
	 * @param posTo
	 *            target list position
	 * @return true if the item was moved
	 */
	public boolean move(int posFrom, int posTo) {
		// Positions are adapter positions, and both must be enabled rows, so index = position - 1.
		// Because the item is removed before it is inserted, the moved row ends up at adapter
		// position posTo; with [A, B, C], move(1, 3) gives [B, C, A].
		boolean isMove = false;
		if (mEnabledList.size() != 0 && posFrom != posTo
				&& getItemViewType(posTo) == SECTION_ENABLED
				&& getItemViewType(posFrom) == SECTION_ENABLED) {

			Item item = mEnabledList.get(posFrom - 1);
			mEnabledList.remove(posFrom - 1);
			mEnabledList.add(posTo - 1, item);
			updatePosition();
			setIsChanged(true);
			isMove = true;
		}
		return isMove;
	}

	/**
	 * For every enabled category, writes its 1-based position to the category table, one update
	 * per row keyed by categoryKey and escaped with sqlEscapeString, and recounts mCountEnabled
	 * along the way. Disabled categories' stored positions are not touched here.
	 */
	void updatePosition() {
		int size = mEnabledList.size();
		mCountEnabled = 0;
		for (int i = 0; i < size; i++) {
			Item item = mEnabledList.get(i);
			mCountEnabled += item.category.getFeedList(FeedElement.Enabled.TRUE)
					.size();
			ContentValues updateValues = new ContentValues();
			updateValues.put("categoryKey", item.category.getKey());
			updateValues.put("position", i + 1);
			mContext.getContentResolver().update(
					DBProvider.CONTENT_URI_CATEGORY,
					updateValues,
					String.format("%s = %s", "categoryKey",
							DatabaseUtils.sqlEscapeString(String.valueOf(
									updateValues.getAsString("categoryKey")))),
					null);
		}
	}

	@Override
	public int getCount() {
		// Each non-empty section adds one header row; 2 enabled and 3 disabled give (2 + 1) + (3 +
		// 1) = 7, and two empty lists give 0.
		int count = mEnabledList.size();
		if (count > 0) {
			count++;
		}

		if (mDisabledList.size() > 0) {
			count++;
			count += mDisabledList.size();
		}

		return count > 0 ? count : 0;
	}
	
	
	

	@Override
	public Item getItem(int position) {
		Item item;
		int enabledSize = mEnabledList.size();
		if (enabledSize > 0) {
			position--;
		}

		if (position >= enabledSize) {
			position--;
			position -= enabledSize;
			item = mDisabledList.get(position);
		} else {
			item = mEnabledList.get(position);
		}
		return item;
	}
	
	
	

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever rows move between sections.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CategoryHolder holder;
		Item item;
		final ViewGroup animLayout;
		final ViewGroup lanimLayout;

		switch (getItemViewType(position)) {
		case SECTION_HEADER_OTHER:
			view = mLayoutInflater.inflate(R.layout.list_row_edit_header_section,
					null);
			((TextView) view
					.findViewById(R.id.list_row_edit_header_section_title))
					.setText(R.string.str_select_other_themes);
			break;
		case SECTION_HEADER_SELECTED:
			view = mLayoutInflater.inflate(R.layout.list_row_edit_header_section,
					null);
			((TextView) view
					.findViewById(R.id.list_row_edit_header_section_title))
					.setText(R.string.str_selected_themes);
			break;
		case SECTION_ENABLED:
			holder = new CategoryHolder();
			final Item itemEnabled = getItem(position);
			convertView = mLayoutInflater
					.inflate(
							R.layout.list_row_edit_catalog_category_enabled,
							null);
			holder.llayout = (LinearLayout) convertView
					.findViewById(R.id.list_row_edit_category_enabled_linear);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.list_row_edit_category_simple_rlay);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.list_row_edit_category_simple_tv_title);
			holder.tvFeeds = (TextView) convertView
					.findViewById(R.id.list_row_edit_category_simple_tv_feeds);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.list_row_edit_category_simple_iv_icon);
			holder.btnRemove = (ImageView) convertView
					.findViewById(R.id.list_row_edit_category_simple_btn_remove);
			// enabled categories can be dragged
			convertView.findViewById(R.id.list_row_edit_category_simple_iv_drag)
					.setVisibility(View.VISIBLE);
			
			holder.tvTitle.setText(itemEnabled.category.getTitle());
			holder.tvFeeds.setText(itemEnabled.getEnabledFeedsCountString());
			holder.btnRemove.setOnClickListener(mDisableClickListener);

			holder.item = itemEnabled;
			// title and feeds open the feed editor
			holder.tvTitle.setOnClickListener(this);
			holder.tvTitle.setTag(holder);

			holder.tvFeeds.setOnClickListener(this);
			holder.tvFeeds.setTag(holder);

			animLayout = holder.layout;
			lanimLayout = holder.llayout;

			switch (itemEnabled.state) {

			// The item has just entered the enabled list; after the grow animation it becomes
			// normal, takes its index as position and is saved through updatePosition.
			case Item.ITEM_STATE_ADDED:
				if (!itemEnabled.animationShow) {
					itemEnabled.animationShow = true;
					showAnim(needHeight, animLayout, lanimLayout,
							new Runnable() {
								@Override
								public void run() {
									itemEnabled.state = Item.ITEM_STATE_NORMAL;
									itemEnabled.category.setPosition(mEnabledList
											.indexOf(itemEnabled));
									updatePosition();
									notifyDataSetChanged();
									itemEnabled.animationShow = false;
								}
							});
				}
				return convertView;
			// The collapse callback moves the item to the front of the disabled list, sorts that
			// list by default position, saves the positions and clears isAnimation. With no break,
			// this case falls into LOADING, so the spinner shows during the collapse.
			case Item.ITEM_STATE_REMOVED:
				if (!itemEnabled.animationShow) {
					itemEnabled.animationShow = true;
					hideAnim(convertView, holder.layout, new Runnable() {

						@Override
						public void run() {
							mEnabledList.remove(itemEnabled);
							itemEnabled.state = Item.ITEM_STATE_ADDED;
							mDisabledList.add(0, itemEnabled);
							// Null categories sort after non-null ones, and equal default
							// positions compare as 0. Collections.sort is stable, so the item
							// inserted at index 0 stays ahead of others with the same default
							// position.
							Collections.sort(mDisabledList, new Comparator<Item>() {

								@Override
								public int compare(Item lhs, Item rhs) {
									int result = 0;
									if (lhs.category != null
											|| rhs.category != null) {
										if (lhs.category == null) {
											result = 1;
										} else if (rhs.category == null) {
											result = -1;
										} else if (lhs.category
												.getDefaultPosition() > rhs.category
												.getDefaultPosition()) {
											result = 1;
										} else if (lhs.category
												.getDefaultPosition() < rhs.category
												.getDefaultPosition()) {
											result = -1;
										}
									}
									return result;
								}

							});

							updatePosition();
							notifyDataSetInvalidated();
							itemEnabled.animationShow = false;
							isAnimation = false;
						}
					});
				}
				// the preloader is shown while the row is being removed
			case Item.ITEM_STATE_LOADING:
				// The remove button turns into the preloader; it is started via post so it runs on
				// a later UI-thread pass, once the row has been handed to the list.
				holder.btnRemove
						.setImageResource(R.drawable.preloader);
				final AnimationDrawable loadingAnimation = (AnimationDrawable) holder.btnRemove
						.getDrawable();
				convertView.post(new Runnable() {
					@Override
					public void run() {
						loadingAnimation.start();
					}
				});
				break;
			case Item.ITEM_STATE_NORMAL:
			default:
				// Only normal rows get a tag on the remove button, so in other states the disable
				// listener finds no holder and ignores the click.
				holder.btnRemove.setOnClickListener(mDisableClickListener);
				holder.btnRemove.setTag(holder);
				return convertView;
			}

			view = convertView;

			break;
		case SECTION_DISABLED:
			holder = new CategoryHolder();
			item = getItem(position);

			convertView = mLayoutInflater
					.inflate(
							R.layout.list_row_edit_catalog_category_disabled,
							null);
			holder.llayout = (LinearLayout) convertView
					.findViewById(R.id.list_row_edit_category_disabled_linear);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.list_row_edit_category_simple_rlay);
			holder.cbActive = (ImageView) convertView
					.findViewById(R.id.list_row_edit_category_simple_cb);
			holder.tvFeeds = (TextView) convertView
					.findViewById(R.id.list_row_edit_category_simple_tv_feeds);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.list_row_edit_category_simple_tv_title);
			holder.btnRemove = (ImageView) convertView
					.findViewById(R.id.list_row_edit_category_simple_btn_remove);
			convertView.setTag(holder);
			// At most three default feed titles, joined by commas.
			String feedsInCatStr = item.getFeedsString();
			holder = (CategoryHolder) convertView.getTag();
			holder.tvTitle.setText(item.category.getTitle());
			holder.tvFeeds.setText(feedsInCatStr);
			holder.cbActive.setOnClickListener(mEnableClickListener);

			holder.item = item;
			holder.tvTitle.setOnClickListener(this);
			holder.tvTitle.setTag(holder);

			holder.tvFeeds.setOnClickListener(this);
			holder.tvFeeds.setTag(holder);

			holder.cbActive.setTag(holder);

			animLayout = holder.layout;
			lanimLayout = holder.llayout;

			switch (item.state) {
			case Item.ITEM_STATE_NORMAL:
				return convertView;
			// The item has just entered the disabled list; once the grow animation ends it becomes
			// normal with position -1.
			case Item.ITEM_STATE_ADDED:
				if (!item.animationShow) {
					item.animationShow = true;
					final Item item1 = item;
					showAnim(needHeight, animLayout, lanimLayout,
							new Runnable() {
								@Override
								public void run() {
									item1.state = Item.ITEM_STATE_NORMAL;
									item1.category.setPosition(-1);

									notifyDataSetChanged();
									item1.animationShow = false;
								}
							});
				}
				return convertView;
			// The collapse callback appends the item to the end of the enabled list, so it becomes
			// the last selected category, then saves positions and clears isAnimation. This case
			// falls into LOADING so the spinner shows during the collapse.
			case Item.ITEM_STATE_REMOVED:
				if (!item.animationShow) {
					item.animationShow = true;

					final Item item1 = item;
					hideAnim(convertView,
							holder.layout, new Runnable() {

								@Override
								public void run() {
									mDisabledList.remove(item1);
									item1.state = Item.ITEM_STATE_ADDED;
									mEnabledList.add(item1);
									updatePosition();
									notifyDataSetInvalidated();
									item1.animationShow = false;
									isAnimation = false;
								}
							});
				}
			case Item.ITEM_STATE_LOADING:
				holder.cbActive
						.setImageResource(R.drawable.preloader);
				final AnimationDrawable loadingAnimation = (AnimationDrawable) holder.cbActive
						.getDrawable();
				convertView.post(new Runnable() {
					@Override
					public void run() {
						loadingAnimation.start();
					}
				});

				break;
			default:
				break;
			}

			// The enable listener only acts on normal items, so clicks on a loading or removed row
			// do nothing even though it has a tag.
			holder.cbActive
					.setOnClickListener(mEnableClickListener);
			holder.cbActive.setTag(holder);
			view = convertView;

			break;
		default:
			view = convertView;
			break;
		}

		return view;
	}

	

	/**
	 * Hides the row's content, shrinks the wrapper layout to 1 dp and grows it linearly to
	 * needHeight over 250 ms; 100 px at interpolatedTime 0.3 is 30 px. The content then fades in
	 * with appear_anim, the height is fixed at needHeight and callback runs.
	 */
	private void showAnim(final int needHeight, final ViewGroup animLayout,
			final ViewGroup lanimLayout, final Runnable callback) {
		// Create and set first animation
		animLayout.setVisibility(View.GONE);
		lanimLayout.setVisibility(View.VISIBLE);

		// Converts one density-independent pixel to pixels; this is the start height of the grow
		// animation.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources()
						.getDisplayMetrics());

		// AbsListView.LayoutParams is used because the wrapper is the row view placed directly in
		// the list.
		lanimLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

		lanimLayout.getLayoutParams().height = height;
		lanimLayout.requestLayout();
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				if (interpolatedTime >= 1) {
					lanimLayout.getLayoutParams().height = needHeight;
					lanimLayout.requestLayout();
				} else {
					lanimLayout.getLayoutParams().height = (int) (needHeight * interpolatedTime);
					lanimLayout.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				animLayout.setVisibility(View.VISIBLE);
				animLayout.clearAnimation();
				Animation appearAnimEnable = AnimationUtils.loadAnimation(
						mContext, R.anim.appear_anim);
				appearAnimEnable
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								lanimLayout.setVisibility(View.VISIBLE);
								lanimLayout.setLayoutParams(new AbsListView.LayoutParams(
										AbsListView.LayoutParams.MATCH_PARENT, needHeight));
								lanimLayout.requestLayout();
								callback.run();
							}
						});
				animLayout.startAnimation(appearAnimEnable);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		// fillBefore keeps the row at its 1 dp start size until the first frame runs.
		anim.setFillBefore(true);
		anim.setFillEnabled(true);
		anim.setAnimationListener(al);
		anim.setDuration(250L);
		lanimLayout.startAnimation(anim);
	}

	/**
	 * isTopCategoryEnabled is always false here, so only enabledSize decides. With 2 enabled and 3
	 * disabled: position 0 is the selected header, 1 and 2 map to -2 and -1 (enabled), 3 maps to 0
	 * (other header), and 4 maps to 1 (disabled). With no enabled items, 0 is the other header and
	 * every later position is disabled.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = SECTION_HEADER_OTHER;
		int enabledSize = mEnabledList.size();
		boolean isTopCategoryEnabled = false;
		if (position == 0) {
			viewType = (enabledSize > 0 || isTopCategoryEnabled) ? SECTION_HEADER_SELECTED
					: SECTION_HEADER_OTHER;
		} else {
			if (enabledSize > 0 || isTopCategoryEnabled) {
				position--;
			}

			if (isTopCategoryEnabled) {
				position--;
			}

			position -= enabledSize;

			if (position == 0) {
				viewType = SECTION_HEADER_OTHER;
			} else {
				if (position < 0) {
					viewType = SECTION_ENABLED;
				} else {
					viewType = SECTION_DISABLED;
				}
			}
		}
		return viewType;
	}

	/**
	 * Returns locations for moved element in dragndrop.
	 */
	@Override
	public int[] getStartAndEndMovedElement() {
		// Returns [0, enabled count + 1]: the selected header and the other header, which bound
		// the draggable rows. Three enabled give [0, 4]; an empty enabled list leaves [0, 0].
		int[] pos = new int[2];
		if (mEnabledList.size() != 0) {
			pos[0] = 0;
			pos[1] = pos[0] + mEnabledList.size() + 1;
		}
		return pos;
	}

	/**
	 * Views of one row; cbActive is set only on disabled rows, and ivIcon only on enabled ones.
	 */
	static class CategoryHolder {
		LinearLayout llayout;
		RelativeLayout layout;
		ImageView cbActive;
		TextView tvTitle;
		ImageView btnRemove;
		ImageView ivIcon;
		TextView tvFeeds;
		Item item;
	}

	/**
	 * States move from NORMAL to LOADING on click, to REMOVED on a successful reply, to ADDED once
	 * the item is in the other list, and back to NORMAL after the grow animation; an error reply
	 * goes from LOADING back to NORMAL.
	 */
	private class Item {

		public static final int ITEM_STATE_NORMAL = 0;
		public static final int ITEM_STATE_ADDED = 1;
		public static final int ITEM_STATE_REMOVED = 2;
		public static final int ITEM_STATE_LOADING = 3;

		ICategoryElement category;
		int state = ITEM_STATE_NORMAL;
		volatile boolean animationShow = false;

		/**
		 * Uses the default feed list, not the enabled one; an empty list gives an empty string.
		 */
		String getFeedsString() {
			int count = 0;
			StringBuilder sb = new StringBuilder();
			boolean start = true;
			List<FeedElement> feedsList = category.getDeafultFeedList();
			String feedsInCatStr = "";

			// at most three feed titles are listed
			for (FeedElement feed : feedsList) {
				if (count == 3) {
					break;
				}
				if (!start) {
					sb.append(", ");
				}
				start = false;
				sb.append(feed.getTitle());
				count++;
			}
			feedsInCatStr = sb.toString();
			return feedsInCatStr;
		}

		/**
		 * Picks a word form by count: 1 uses the _1_source string, 2 to 4 use _3_source, and 0 or
		 * 5 and up use _2_source; 3 feeds give prefix + "3 " + the _3_source text.
		 */
		String getEnabledFeedsCountString() {
			int enabledCount = category
					.getFeedList(FeedElement.Enabled.TRUE).size();
			StringBuilder sb = new StringBuilder();
			Resources res = mContext.getResources();
			sb.append(res
					.getString(R.string.str_selected_feeds_prefix));
			sb.append(enabledCount).append(" ");

			if (enabledCount == 1) {
				sb.append(res
						.getString(R.string.str_selected_feeds_1_source));
			} else if (enabledCount > 1 && enabledCount < 5) {
				sb.append(res
						.getString(R.string.str_selected_feeds_3_source));
			} else if (enabledCount == 0 || enabledCount >= 5) {
				sb.append(res
						.getString(R.string.str_selected_feeds_2_source));
			}
			return sb.toString();
		}

	}
}
