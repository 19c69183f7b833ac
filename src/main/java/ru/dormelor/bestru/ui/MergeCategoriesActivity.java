/*
 * Shows the category list for reordering and keeps it in step with CategoryManager. Each time the
 * screen resumes, it blanks the list, starts a preloader animation and sends CategoryManager an
 * operation tagged with TAG. mReceiver listens for local broadcasts whose action is TAG, stops the
 * animation and fills the drag-sort adapter. Drags go through drop to the adapter's move. Typing
 * in the search field swaps the list over to SearchAdapter and filters it, and clearing the field
 * swaps back and reloads. Leaving by back or home returns RESULT_OK and raises
 * AnouncesActivity.isChanged when the adapter reports a change.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import anews.com.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import ru.dormelor.bestru.data.category.CategoryManager;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.adapter.MergeCategoriesAdapter;
import ru.dormelor.bestru.ui.adapter.OnRemoveListener;
import ru.dormelor.bestru.ui.adapter.SearchAdapter;
import ru.dormelor.bestru.ui.adapter.SectionController;
import ru.dormelor.bestru.utill.Logger;

public class MergeCategoriesActivity extends SherlockFragmentActivity
        implements Constants,
        OnRemoveListener,
        DragSortListView.DropListener, TextWatcher {

    /**
     * TAG has two jobs: it is the action mReceiver is registered for and the action and tag that
     * refreshList sends, so those uses must stay identical.
     */
    private static final String TAG = MergeCategoriesActivity.class.getSimpleName();

    private View mButtonCleanSearchText;
    private EditText mSearch;
    private MergeCategoriesAdapter mEditCategoriesAdapter;
    private DragSortListView mCategoriesListView;
    private SearchAdapter mSearchAdapter;
    /**
     * Records which adapter is on the list, so adapters are swapped only when the text goes from
     * empty to non-empty or back, not on every keystroke.
     */
    private boolean isSearhAdapter;
    public static final int REQUEST_CODE_FEED_CHANGES = 1;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_catalog);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeButtonEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.actionbar_icon);
        ab.setLogo(icon);
        ab.setTitle(R.string.str_activity_title_catalog);
        mCategoriesListView = (DragSortListView) findViewById(R.id.activity_feeds_catalog_lv);
        loadingImg = (ImageView) findViewById(R.id.activity_category_loading_img);
        // startAnimation casts this background to AnimationDrawable, so the preloader resource set
        // here has to stay an animation drawable.
        loadingImg.setBackgroundResource(R.drawable.preloader);
        mSearchAdapter = new SearchAdapter(this);
        mSearch = (EditText) findViewById(R.id.activity_feeds_catalog_et_search);
        mSearch.addTextChangedListener(this);
        mButtonCleanSearchText = findViewById(R.id.activity_edit_category_btn_clear_search);
        mButtonCleanSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearch.setText("");

            }
        });
        mEditCategoriesAdapter = new MergeCategoriesAdapter(this);
        mCategoriesListView.setAdapter(mEditCategoriesAdapter);
        // A float view manager is set before any data arrives, and mReceiver builds a new one once
        // the categories are loaded.
        SectionController controller = new SectionController(mCategoriesListView, mEditCategoriesAdapter);
        mCategoriesListView.setFloatViewManager(controller);
        // The receiver is registered for the whole life of the activity and unregistered only in
        // onDestroy, so replies that arrive while the activity is paused are still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(TAG));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEditCategoriesAdapter.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void startAnimation() {
        // The background is read again on every start rather than cached, because stopAnimation
        // uses whatever drawable this call stored.
        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
        loadingImg.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    private void stopAnimation() {
        loadingAnimation.stop();
        // The image is hidden with GONE, so the list takes the space the preloader used.
        loadingImg.setVisibility(View.GONE);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The category list travels as a serializable extra under "CATEGORIES"; the cast is
            // unchecked and relies on the sender putting a List of ICategoryElement there.
            List<ICategoryElement> listCategories = (List<ICategoryElement>) intent
                    .getSerializableExtra("CATEGORIES");
            // stopAnimation uses the loadingAnimation that refreshList stored through
            // startAnimation, and refreshList runs in onResume.
            stopAnimation();
            mEditCategoriesAdapter.setItems(listCategories);
            mEditCategoriesAdapter.notifyDataSetChanged();
            // Multiple choice mode and the drop listener are set only here, after data has
            // arrived, so the rows cannot be dragged before the first load.
            mCategoriesListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
            mCategoriesListView.setDropListener(MergeCategoriesActivity.this);
            SectionController controller = new SectionController(mCategoriesListView, mEditCategoriesAdapter);
            mCategoriesListView.setFloatViewManager(controller);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads every time the screen comes back to the foreground, including on return
        // from another activity.
        refreshList();
    }

    public void refreshList() {
        mEditCategoriesAdapter.setItems(null);
        mEditCategoriesAdapter.notifyDataSetChanged();
        startAnimation();
        Intent data = new Intent(TAG);
        data.putExtra("WITH_TOP", false);
        data.putExtra("ONLY_ENABLED", false);
        data.putExtra("UPDATE_FROMSERVER", true);
        // TAG is passed as the tag of operation 3, and only broadcasts whose action equals TAG
        // reach mReceiver.
        CategoryManager.sendOperation(this, 3, TAG, data);
    }

    @Override
    public void drop(int from, int to) {
        Logger.logVerbose("dropCategoryLog", "drop from " + from + " to " + to);
        // move reports whether the adapter changed its order, and only then are check marks and
        // the view updated. For example, a drop from 2 to 5 calls moveCheckState(2, 5) so the
        // checked marks move with their rows.
        if (mEditCategoriesAdapter.move(from, to)) {
            mCategoriesListView.moveCheckState(from, to);
            mEditCategoriesAdapter.notifyDataSetChanged();
            mCategoriesListView.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with search text only clears the field, and onTextChanged then
        // swaps the edit adapter back in. A back press on an empty field finishes the screen.
        if (mSearch.getText().length() == 0) {
            completeEditing();
        } else {
            mSearch.setText("");
        }
    }

    private void completeEditing() {
        Intent data = new Intent();
        // The static flag is only ever set to true here and is never reset, so a change recorded
        // earlier stays recorded.
        if (mEditCategoriesAdapter.isChanged()) {
            AnouncesActivity.isChanged = true;
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                completeEditing();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 reloads from here; onResume reloads as well.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_FEED_CHANGES)) {
            refreshList();

        }
    }

    @Override
    public void onRemove(int position) {
        // position is a list position, and it is handed straight to the drag-sort list's own
        // removal.
        mCategoriesListView.removeItem(position);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charStr, int start, int before, int count) {
        if (charStr.length() > 0) {
            if (!isSearhAdapter) {
                isSearhAdapter = true;
                mCategoriesListView.setAdapter(mSearchAdapter);
                mCategoriesListView.setTextFilterEnabled(true);
                mButtonCleanSearchText.setVisibility(View.VISIBLE);
            }
            // The filter runs on every non-empty change, including the one that first swapped the
            // adapter in.
            mSearchAdapter.getFilter().filter(charStr);
        } else {
            if (isSearhAdapter) {
                mButtonCleanSearchText.setVisibility(View.INVISIBLE);
                mCategoriesListView.setTextFilterEnabled(false);
                isSearhAdapter = false;
                // The edit adapter is put back before the keyboard is hidden, and the token comes
                // from the list's window.
                mCategoriesListView.setAdapter(mEditCategoriesAdapter);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mCategoriesListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // This runs on every change to empty text, including setText("") from the clear button
            // or from onBackPressed, and each time it fetches the categories again.
            refreshList();
        }
    }
}
