/*
 * Lists three fixed social networks on a profile screen, each drawn as a row whose layout depends
 * on whether the user is logged in to that network. getItemViewType asks User.isAuth for the item
 * key, so the list hands back recycled rows of the matching type, and each row's button carries
 * its position as a tag. onClick reads that tag to find the item: disconnect logs out on a
 * background thread, records the key in mAttemptsLoginKeys and refreshes the list on the UI
 * thread, while connect starts the Twitter or VK login flow through the host activity.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import anews.com.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.dormelor.bestru.data.social.SocialItem;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.social.vkontakte.VkontakteActivity;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.Logger;

public class ProfileSocialAdapter extends BaseAdapter implements
		View.OnClickListener, FacebookUtil.FbAuthCheckCompleteListener, Constants {

	public static final String TAG = ProfileSocialAdapter.class.getSimpleName();

	/**
	 * Two row layouts, logged in and not logged in, so the ListView keeps a separate recycle pool
	 * for each.
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	private static final int VIEW_TYPE_LOGINED = 0;
	private static final int VIEW_TYPE_NOT_LOGINED = 1;

	private List<SocialItem> mItems;
	private Context mContext;
	private final LayoutInflater mLayoutInflater;
	private User mUser;

	private SherlockFragmentActivity mActivity;
	/**
	 * Keys of networks logged out from this screen; callers read them through
	 * getAttemptsLoginKeys.
	 */
	private ArrayList<String> mAttemptsLoginKeys;

	public ProfileSocialAdapter(SherlockFragmentActivity activity,
			Context context) {
		// The list is wrapped in a synchronized view, so single calls to it are locked.
		mItems = Collections.synchronizedList(new LinkedList<SocialItem>());

		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

		mUser = User.getInstance(context);
		mActivity = activity;

		// The keys are the same strings later passed to User.isAuth and User.logout.
		List<SocialItem> tmpList = new LinkedList<SocialItem>();
		mAttemptsLoginKeys = new ArrayList<String>();
		tmpList.add(new SocialItem("facebook", "Facebook",
				SocialItem.SocialType.FACEBOOK));
		tmpList.add(new SocialItem("twitter", "Twitter", SocialItem.SocialType.TWITTER));
		tmpList.add(new SocialItem("vkontakte", "Вконтакте",
				SocialItem.SocialType.VKONTAKTE));

		mItems.addAll(tmpList);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SocialItem getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return isAuth(position) ? VIEW_TYPE_LOGINED : VIEW_TYPE_NOT_LOGINED;
	}

	public boolean isAuth(int position) {
		// The login state is read fresh on every call, so once a logout changes it, the next
		// refresh switches that row's layout.
		return mUser.isAuth(mItems.get(position).getKey());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.logVerbose("ProfileGetView", "position " + position);
		SocialItem item = getItem(position);
		View ret;
		SocialHolder holder;
		ret = convertView;

		int viewType = getItemViewType(position);

		// Init views for listView item
		if (ret == null) {
			holder = new SocialHolder();
			switch (viewType) {
			case VIEW_TYPE_LOGINED:
				ret = mLayoutInflater.inflate(
						R.layout.list_row_profile_social_logined, null);
				holder.tvTitle = (TextView) ret
						.findViewById(R.id.list_row_profile_social_logined_tv_title);
				holder.btnDisconnect = (Button) ret
						.findViewById(R.id.list_row_profile_social_logined_btn_exit);
				break;
			case VIEW_TYPE_NOT_LOGINED:
				ret = mLayoutInflater.inflate(
						R.layout.list_row_profile_social_not_logined, null);
				holder.tvTitle = (TextView) ret
						.findViewById(R.id.list_row_profile_social_not_logined_tv_title);
				holder.btnConnect = (Button) ret
						.findViewById(R.id.list_row_profile_social_not_logined_btn_connect);
				break;
			}
			ret.setTag(holder);
		}

		holder = (SocialHolder) ret.getTag();
		holder.tvTitle.setText(item.getTitle());

		switch (viewType) {
		case VIEW_TYPE_LOGINED:
			// The button stores its row position so that the shared onClick can find the matching
			// item.
			holder.btnDisconnect.setTag(position);
			holder.btnDisconnect.setOnClickListener(this);
			break;
		case VIEW_TYPE_NOT_LOGINED:
			holder.btnConnect.setTag(position);
			holder.btnConnect.setOnClickListener(this);
			break;
		}

		return ret;
	}

	class SocialHolder {
		TextView tvTitle;
		Button btnDisconnect;
		Button btnConnect;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id: the exit button disconnects and the connect button
		// logs in.
		switch (v.getId()) {
		case R.id.list_row_profile_social_logined_btn_exit:
			final Integer disconnectPosition = (Integer) v.getTag();
			final SocialItem disconnectItem = mItems.get(disconnectPosition);
			// Logout runs off the UI thread, and notifyAdapter then posts the refresh back to the
			// UI thread.
			new Thread() {

				public void run() {
					switch (disconnectItem.getType()) {
					case FACEBOOK:
						Logger.logVerbose("logoutOnClick", "FACEBOOK");
						new Thread() {

							public void run() {
								mUser.logout("facebook");
								synchronized (mAttemptsLoginKeys) {
									mAttemptsLoginKeys.add("facebook");
								}
								notifyAdapter();
							}
						}.start(); 
						break;
					case TWITTER:
						Logger.logVerbose("logoutOnClick", "TWITTER");
						mUser.logout("twitter");
						synchronized (mAttemptsLoginKeys) {
							mAttemptsLoginKeys.add("twitter");
						}
						notifyAdapter();
						break;
					case VKONTAKTE:
						Logger.logVerbose("logoutOnClick", "VKONTAKTE");
						mUser.logout("vkontakte");
						synchronized (mAttemptsLoginKeys) {
							mAttemptsLoginKeys.add("vkontakte");
						}
						notifyAdapter();
						break;
					}
				}
			}.start();
			break;
		case R.id.list_row_profile_social_not_logined_btn_connect:
			final Integer connectPosition = (Integer) v.getTag();
			final SocialItem connectItem = mItems.get(connectPosition);

			switch (connectItem.getType()) {
			case TWITTER:
				TwitterManager managerTwitter = new TwitterManager();
				// If TwitterManager.login returns false, TwitterActivity is started with request
				// code 5, and the host activity receives the result.
				if (!managerTwitter.login(getActivity())) {
					Intent intent = new Intent(getActivity(),
							TwitterActivity.class);
					getActivity().startActivityForResult(intent, 5);
				}
				break;
			case VKONTAKTE:
				Intent intent = new Intent(getActivity(),
						VkontakteActivity.class);
				// Request code 6 lets the host activity tell the VK result apart from the Twitter
				// one.
				getActivity().startActivityForResult(intent, 6);
				break;
			}
			break;
		}
	}

	@Override
	public void onFbAuthComplete() {
		
	}

	@Override
	public void onFbAuthError() {
		
	}

	public ArrayList<String> getAttemptsLoginKeys() {
		return mAttemptsLoginKeys;
	}

	/**
	 * notifyDataSetChanged has to run on the UI thread, so the call is posted there because logout
	 * calls this from background threads.
	 */
	public void notifyAdapter() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public SherlockFragmentActivity getActivity() {
		return mActivity;
	}

}
