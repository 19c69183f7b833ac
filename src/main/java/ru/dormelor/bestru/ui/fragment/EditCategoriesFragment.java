/*
 * Shows a grid of news categories and social feeds that the user switches on or off, and lets them
 * continue only once at least three items are enabled. onCreateView builds the adapter and button,
 * and setCategories later feeds it the list. A tap runs an animation and then updateStatus. A
 * plain category is toggled in place and broadcast through CategoryManager. A social feed either
 * starts a login flow or goes through updateSocialFeed. After every category toggle,
 * initVisibleBtnNext recounts the enabled items and refreshes the continue button.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import anews.com.R;

import com.facebook.Session;

import java.util.List;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.data.category.IEditItem;
import ru.dormelor.bestru.data.user.User;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.social.twitter.TwitterActivity;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.social.vkontakte.VkontakteActivity;
import ru.dormelor.bestru.ui.AnouncesActivity;
import ru.dormelor.bestru.ui.adapter.PictureEditCategoriesAdapter;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.ViewUtil;

/**
 * Fragment editing categories
 */
public class EditCategoriesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, Constants {

    /**
     * Smallest number of enabled items that makes the continue button active.
     */
    private static final int SELECTED_CATEGORIES_MIN = 3;
    /**
     * Name passed with every CategoryManager operation sent from here.
     */
    private static final String BROADCAST_NAME = "EditCategoryFragment";
    
    private GridView mGridView;    
    private Resources mRes;
    private User mUser;
    private boolean mSelected = false;
    private PictureEditCategoriesAdapter mEditCategoriesAdapter;
    private List<ICategoryElement> mCategories;
    private Button btnNext;
    private View root;
    private Session.StatusCallback mFbCallback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
     
	// Column width is the display width minus twice the padding dimension, split into three
	// columns. For example, a 1080-pixel display with 60 pixels of padding gives columns 340
	// pixels wide.
	root = inflater.inflate(R.layout.fragment_edit_categories, null);

	mGridView = (GridView) root.findViewById(R.id.fragment_edit_categories_grid_view_categories);

	mRes = getActivity().getResources();
		
	int gridViewPadding = (int) (mRes.getDimension(R.dimen.fragment_edit_categories_rlay_padding) * 2);

	int gridColumnWidth = (ViewUtil.getDisplayWidth(getActivity())-gridViewPadding)/3;
		
	ViewUtil.getPixels(TypedValue.COMPLEX_UNIT_DIP,mRes.getDimension(R.dimen.next_btn_height));

	mUser = User.getInstance(getActivity());
		
	btnNext = (Button)root.findViewById(R.id.fragment_edit_categories_btn_continue);
	btnNext.setOnClickListener(this);
	// Starts disabled; initVisibleBtnNext turns it on once enough items are enabled.
	btnNext.setEnabled(false);
	    	
	mEditCategoriesAdapter = new PictureEditCategoriesAdapter(getActivity(), gridColumnWidth);
	mGridView.setAdapter(mEditCategoriesAdapter);
	mEditCategoriesAdapter.notifyDataSetChanged();

	initVisibleBtnNext();		
   
	mGridView.setVisibility(View.VISIBLE);
	mGridView.setColumnWidth(gridColumnWidth);
	mGridView.setOnItemClickListener(this);
		
	return root;
    }

    /**
     * Must be called after onCreateView, because it uses the adapter and button created there.
     */
    public void setCategories(List<ICategoryElement> list){
	mCategories = list;

	mEditCategoriesAdapter.setCategories(list);
	mEditCategoriesAdapter.notifyDataSetChanged();
	initVisibleBtnNext();
    }
	
    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);		
    }
    
    public void setFbCallback(Session.StatusCallback fbCallback){
	mFbCallback = fbCallback;
    }
	
    /**
     * fnKey must be present in the adapter's social feed map, or the lookup below fails. The feed
     * is enabled first, then operations 6 and 7 are sent with the social category and feed, and
     * finally the grid is redrawn.
     */
    public void updateSocialFeed(String fnKey, boolean status){
	mEditCategoriesAdapter.setEnabledSocialFeed(fnKey, status);
	FeedElement socialFeed = mEditCategoriesAdapter.getSocialFeedsMap().get(fnKey).getFeed();
	Intent data = new Intent();
	data.putExtra("CATEGORY", mEditCategoriesAdapter.getSocialCategory());
	data.putExtra("FEED", socialFeed);
					    
	CategoryManager.sendOperation(getActivity(), 6, BROADCAST_NAME, data);
	CategoryManager.sendOperation(getActivity(), 7, BROADCAST_NAME, data);
	mEditCategoriesAdapter.notifyDataSetChanged();
	mSelected = false;				
    }
	
    /**
     * Counts enabled, non-null items and returns early once the count reaches the minimum, so the
     * label becomes the continue text. Otherwise it shows how many more items are needed. For
     * example, with one enabled item, left is 2, and the plural themes string is added to the
     * formatted prompt.
     */
    void initVisibleBtnNext(){
		
	int size = mEditCategoriesAdapter.getItems().size();	
	int counter = 0;
		
	for (int i = 0; i < size; i++){			
	    IEditItem editItem1 = mEditCategoriesAdapter.getItems().get(i);
	    if (editItem1 != null){
		if (editItem1.isEnabled()){
		    counter++;
		}	
	    }
	    if (counter >= SELECTED_CATEGORIES_MIN){
		btnNext.setText(mRes.getString(R.string.str_continue));
		btnNext.setEnabled(true);
				   
		return;
	    }
	}
			
	   
	if (counter < SELECTED_CATEGORIES_MIN){
	    int left = SELECTED_CATEGORIES_MIN-counter;
	    String str = String.format(mRes.getString(R.string.str_left_select), left) + " " + ((left > 1)? mRes.getString(R.string.str_themes_many): mRes.getString(R.string.str_themes_one));
	    btnNext.setText(str);
	}
		
	btnNext.setEnabled(false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

	final IEditItem editItem = mEditCategoriesAdapter.getItem(position);		

	// A feed tile always responds to a tap; other tiles respond only while mSelected is false.
	if (editItem.isFeed() || !mSelected){
	    // the last item opens the full list
	    if (!mEditCategoriesAdapter.isOpenedAllItems() && position == mEditCategoriesAdapter.getCount() - 1) {
		mEditCategoriesAdapter.openAllItems();
		mEditCategoriesAdapter.notifyDataSetChanged();
	    } else {
		// The status change runs only after the rotation animation completes.
		AnimationManager.INSTANCE.animate(view,
			AnimationManager.AnimationStyle.rotationX,
			new Runnable() {
			    @Override
			    public void run() {
				updateStatus(view, editItem);
			    }
			}
			);
	    }
	}
    }
		
    /**
     * The new status is the opposite of the item's current state.
     */
    private void updateStatus(View view, IEditItem editItem){
	boolean status = !editItem.isEnabled();
	
	if (editItem.isFeed()){
	    FeedElement socialFeed = editItem.getFeed();
	    String fnKey = socialFeed.getKey();
	    // Turning on a feed whose network is not yet authorised starts that network's login
	    // instead of toggling it. Turning a feed off, or turning on an authorised one, goes
	    // straight to updateSocialFeed.
	    if (status && !mUser.isAuth(fnKey)){
				
		if ("facebook".equals(fnKey)){
		  
		    Session.openActiveSession(getActivity(), true, mFbCallback,FacebookUtil.getPermissions());
				    
				    
		} else if ("twitter".equals(fnKey)){
		    TwitterManager managerTwitter = new TwitterManager();
		    if (!managerTwitter.login(getActivity())){
			final Intent intent = new Intent(getActivity(), TwitterActivity.class);
			// Request code 5 comes back to the host activity's onActivityResult.
			getActivity().startActivityForResult(intent, 5);	
		    }
		    
		} else if ("vkontakte".equals(fnKey)){
		    Logger.logVerbose("onItemClickLog", "VKONTAKTE " + status);
		    final Intent intent = new Intent(getActivity(), VkontakteActivity.class);
		    // Request code 6 comes back to the host activity's onActivityResult.
		    getActivity().startActivityForResult(intent, 6);
		}
			
	    } else {
		updateSocialFeed(fnKey, status);
	    }
	} else {
	    ICategoryElement category = editItem.getCategory();		    
		    	
	    // The edit item and its category are both updated so that they stay in agreement before
	    // the change is broadcast.
	    editItem.setEnabled(status);
	    category.setEnabled(status);
				
	    Intent intent = new Intent();
	    intent.putExtra("CATEGORY", category);
	    CategoryManager.sendOperation(getActivity(), 6, BROADCAST_NAME, intent);
				
	    // The tapped view's tag must be a CategoryHolder; its colours are set directly instead of
	    // redrawing the whole grid.
	    PictureEditCategoriesAdapter.CategoryHolder viewHolder = (PictureEditCategoriesAdapter.CategoryHolder)view.getTag();
				
	    if (editItem.isEnabled()) {
		viewHolder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_active));
		viewHolder.ivCheck.setVisibility(View.VISIBLE);
	    } else {
		viewHolder.layout.setBackgroundColor(mRes.getColor(R.color.edit_list_category_item_inactive));
		viewHolder.ivCheck.setVisibility(View.GONE);
	    }				
				
	    initVisibleBtnNext();
	    mSelected = false;
			
	}
    }
			
    @Override
    public void onClick(View v) {
	switch (v.getId()) {

	case R.id.fragment_edit_categories_btn_continue:			
	      
	    // Clears the first-start flag, closes this activity, and opens the announces screen marked
	    // as a first start.
	    User user = User.getInstance(getActivity());			        	       
	    user.setFirstStart(false);
	    getActivity().finish();					
				
	    mUser.setFirstStart(false);
				
	    final Intent intentHome = new Intent(getActivity(), AnouncesActivity.class);
	    intentHome.putExtra("firstStart", true);
	    startActivity(intentHome);
				
	    break;
	default:
	    break;
	}
    }
	
	
}
