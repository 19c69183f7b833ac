/*
 * Shows one post inside the full-news pager and keeps its like, bookmark and comment controls in
 * step with the shared models. The post arrives as a serialized argument and is read again in
 * onCreate. onCreateView fills the title, source and WebView and sets the button icons. Listeners
 * on the comments, comments-meta and like models are registered in onResume and removed in
 * onPause. onPageSelected requests meta and comments until a comments result with data has
 * arrived. The results are written back into mPostData and the comments adapter, and the icons are
 * redrawn from them.
 */
package anews.com.views.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import anews.com.R;
import anews.com.model.DBHelperFactory;
import anews.com.model.comments.CommentsInfo;
import anews.com.model.comments.CommentsMetaInfo;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.comments.dto.CommentsData;
import anews.com.model.comments.dto.CommentsMetaData;
import anews.com.model.comments.dto.CommentsState;
import anews.com.model.likes.LikeInfo;
import anews.com.model.likes.dto.LikeData;
import anews.com.model.news.FullNewsHelperInfo;
import anews.com.model.news.dto.PostData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppUtils;
import anews.com.utils.CustomTabUtils;
import anews.com.utils.StaticUIHelper;
import anews.com.views.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One post of the full news: its text, like and bookmark buttons, its comments and the field to
 * add one. Comments and the liked state load when the page is selected.
 */
public class FullNewsPagerFragment extends AbsFullNewsFragment implements View.OnClickListener {

    /**
     * Read again from the arguments in onCreate. setLiked and setLikeCount change this copy, and
     * the like icon is drawn from it.
     */
    private PostData mPostData;
    /**
     * These models come from getModel() when the fragment object is created, so the listeners
     * registered in onResume watch the same objects that the requests go to.
     */
    private CommentsInfo mCommentsInfo = getModel().getCommentsInfo();
    private CommentsMetaInfo mCommentsMetaInfo = getModel().getCommentsMetaInfo();
    private LikeInfo mLikeInfo = getModel().getLikeInfo();
    /**
     * Set true on the first comments result that carries data, which stops onPageSelected from
     * requesting again. An error leaves it false, so the next selection of the page retries.
     */
    private boolean mIsCommentsLoaded;

    private ImageView mBtnLike;
    private ImageView mBtnBookmark;
    private ImageView mBtnSendComment;
    private TextView mTextViewCommentsCount;
    private EditText mEditTextComment;
    private CommentsAdapter mCommentsAdapter;

    public static FullNewsPagerFragment newInstance(PostData postData) {
        Bundle args = new Bundle();
        args.putSerializable(FullNewsActivity.ARG_POST_DATA, postData);
        FullNewsPagerFragment fragment = new FullNewsPagerFragment();
        fragment.setArguments(args);
        // Set directly as well as through the arguments; onCreate then overwrites it with the copy
        // from the arguments.
        fragment.mPostData = postData;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment keeps only its arguments, so the post is restored from
        // ARG_POST_DATA here.
        mPostData = (PostData) getArguments().getSerializable(FullNewsActivity.ARG_POST_DATA);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_news_pager_item_new, container, false);
        ((TextView) view.findViewById(R.id.text_view_title)).setText(mPostData.getTitle());
        ((TextView) view.findViewById(R.id.text_view_source)).setText(mPostData.getFeedTitle());
        ((WebView) view.findViewById(R.id.web_view)).loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null);

        mBtnLike = view.findViewById(R.id.btn_like);
        mBtnBookmark = view.findViewById(R.id.btn_bookmark);
        mTextViewCommentsCount = view.findViewById(R.id.tv_comments_count);
        mEditTextComment = view.findViewById(R.id.edit_text_add_comment);
        mBtnLike.setOnClickListener(this);
        mBtnBookmark.setOnClickListener(this);
        mBtnSendComment = view.findViewById(R.id.btn_send_comment);
        mBtnSendComment.setOnClickListener(this);
        mEditTextComment.addTextChangedListener(mCommentTextWatcher);
        // Called once here so the send button starts disabled and gray while the field is empty.
        updateSendButton();

        RecyclerView recyclerView = view.findViewById(R.id.comments_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCommentsAdapter = new CommentsAdapter();
        recyclerView.setAdapter(mCommentsAdapter);

        // The icons first reflect the post as passed in; the meta listener and the like listener
        // later update the like icon.
        updateLike();
        updateBookmark();
        return view;
    }

    private String buildHtml() {
        FullNewsHelperInfo helper = getModel().getFullNewsHelperInfo();
        // The summary is used when the content is null or empty; if both are missing, the null
        // becomes "" further down.
        String content = TextUtils.isEmpty(mPostData.getContent()) ? mPostData.getSummary() : mPostData.getContent();
        // The text-size setting's offset: below normal is small, above it enlarged.
        float textSize = StaticUIHelper.getTextSizePx();
        // Only the sign of the setting matters: -2 picks the small CSS, 0 the normal CSS and 3 the
        // enlarged CSS.
        String cssSize = textSize < 0 ? helper.getCssSmall() : textSize > 0 ? helper.getCssEnlarged() : helper.getCssNormal();
        // The page is assembled in a fixed order: HTML header, static CSS, theme CSS, size CSS,
        // CSS footer, post content, HTML footer.
        return helper.getHtmlCssHeader() + helper.getCssStatic() + helper.getCssTheme() + cssSize
                + helper.getCssFooter() + (content == null ? "" : content) + helper.getHtmlFooter();
    }

    @Override
    public void onResume() {
        // All three listeners are registered before super.onResume and removed again in onPause.
        registerModelListener(mCommentsInfo, mCommentsListener);
        registerModelListener(mCommentsMetaInfo, mCommentsMetaListener);
        registerModelListener(mLikeInfo, mLikeListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCommentsInfo.removeListener(mCommentsListener, true);
        mCommentsMetaInfo.removeListener(mCommentsMetaListener, true);
        mLikeInfo.removeListener(mLikeListener, true);
    }

    @Override
    public void onPageSelected() {
        if (!mIsCommentsLoaded) {
            // Both requests are keyed by the post id: meta supplies the liked state and comments
            // fill the list. The requests start only when the activity reports that this page is
            // selected, not when the pager merely creates it.
            mCommentsMetaInfo.getPostsMeta(mPostData.getId());
            mCommentsInfo.getPostsAllComments(mPostData.getId());
        }
    }

    /**
     * Returns the adapter's current list, which each showComments call replaces.
     */
    public List<CommentData> getComments() {
        return mCommentsAdapter.mComments;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_like) {
            // A user who is not signed in gets a toast. An already liked post does nothing, since
            // there is no unlike.
            if (!AppUtils.isAuthorized()) {
                getApp().showToast(R.string.str_like_not_auth, false);
            } else if (!mPostData.isLiked()) {
                mLikeInfo.like(mPostData.getId());
            }
        } else if (id == R.id.btn_bookmark) {
            // The bookmark state is read from the database on each tap and toggled. updateBookmark
            // then reads the database again to set the icon.
            if (DBHelperFactory.getHelper().getBookmarksDataDao().isInBookmarks(mPostData.getId())) {
                getModel().getBookmarksInfo().deleteBookmarks(mPostData.getId());
            } else {
                getModel().getBookmarksInfo().addBookmarks(mPostData);
            }
            updateBookmark();
        } else if (id == R.id.btn_send_comment) {
            sendComment();
        }
    }

    /**
     * A comment needs a signed-in user and some text besides spaces; with none the send button
     * stays off and nothing is sent.
     */
    private void sendComment() {
        // The text is trimmed, so a field of only spaces counts as empty, and the trimmed text is
        // what gets sent.
        String message = mEditTextComment.getText().toString().trim();
        if (message.length() == 0) {
            return;
        }
        if (!AppUtils.isAuthorized()) {
            getApp().showToast(R.string.str_comments_not_auth, false);
        } else {
            // The field is not cleared here; the comments listener clears it when the state is
            // ADD_COMMENTS.
            mCommentsInfo.addNewComment(mPostData.getId(), message);
        }
    }

    private void updateSendButton() {
        // For example, "  " trims to length 0, giving a disabled gray button, while "hi" gives an
        // enabled red one.
        boolean hasText = mEditTextComment.getText().toString().trim().length() > 0;
        mBtnSendComment.setEnabled(hasText);
        mBtnSendComment.setImageResource(hasText ? R.drawable.ic_send_24dp_red : R.drawable.ic_send_24dp_gray);
    }

    private TextWatcher mCommentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so the button follows the text as it is typed or cleared.
            updateSendButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateLike() {
        // Only the icon reflects the liked state; the like count is not shown here.
        mBtnLike.setImageResource(mPostData.isLiked() ? R.drawable.ic_like_red : R.drawable.ic_like_gray_light);
    }

    /**
     * Reads the bookmark from the database, so the icon shows the stored state rather than a
     * cached flag.
     */
    private void updateBookmark() {
        boolean inBookmarks = DBHelperFactory.getHelper().getBookmarksDataDao().isInBookmarks(mPostData.getId());
        mBtnBookmark.setImageResource(inBookmarks ? R.drawable.ic_bookmark_red : R.drawable.ic_bookmark_gray_light);
    }

    private void showComments(CommentsData data) {
        // The comments are copied into a new list owned by the adapter. The count text uses the
        // data's count, not the size of that list.
        mCommentsAdapter.mComments = new ArrayList<>(data.getComments());
        mCommentsAdapter.notifyDataSetChanged();
        mTextViewCommentsCount.setText(String.valueOf(data.getCommentsCount()));
    }

    /**
     * The original opens in a custom tab, or in WebActivity where no browser offers custom tabs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_open_full_in_web) {
            // A null package means no browser that supports custom tabs was found. The cast
            // requires the host activity to be FullNewsActivity.
            if (CustomTabUtils.getPackageNameToUse(getActivity()) != null) {
                ((FullNewsActivity) getActivity()).showPostInCustomTabs(mPostData);
            } else {
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra(WebActivity.WEB_URL, mPostData.getLink()));
            }
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            // The share intent is built from the post title and the post id as a string.
            startActivity(Intent.createChooser(AppUtils.getShareNews(mPostData.getTitle(), String.valueOf(mPostData.getId())),
                    getString(R.string.share_title)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ModelBase.Listener mCommentsListener = new ModelBase.Listener<CommentsData, CommentsState>() {
        @Override
        public void onStateChanged(ModelData<CommentsData, CommentsState> modelData) {
            // States that arrive while updating or without data are ignored. An ADD_COMMENTS state
            // shows the refreshed list and then empties the input field.
            if (!mCommentsInfo.isUpdating() && modelData != null && modelData.getData() != null) {
                mIsCommentsLoaded = true;
                showComments(modelData.getData());
                if (modelData.getState() == CommentsState.ADD_COMMENTS) {
                    mEditTextComment.setText(null);
                }
            }
        }

        @Override
        public void onError(ModelError error) {
            // A message id of 0 means there is no text to show, so no toast appears.
            if (error != null && error.getMessageId() != 0) {
                getApp().showToast(error.getMessageId(), false);
            }
        }
    };

    private ModelBase.Listener mCommentsMetaListener = new ModelBase.Listener<CommentsMetaData, Void>() {
        @Override
        public void onStateChanged(ModelData<CommentsMetaData, Void> modelData) {
            if (!mCommentsMetaInfo.isUpdating() && modelData != null && modelData.getData() != null) {
                // The liked flag from the server overrides the local one, and the icon is redrawn.
                mPostData.setLiked(modelData.getData().isLiked());
                updateLike();
            }
        }

        @Override
        public void onError(ModelError error) {
        }
    };

    private ModelBase.Listener mLikeListener = new ModelBase.Listener<LikeData, Void>() {
        @Override
        public void onStateChanged(ModelData<LikeData, Void> modelData) {
            // Only a positive like result changes anything. The count is raised locally by one,
            // for example from 41 to 42, instead of being reloaded.
            if (!mLikeInfo.isUpdating() && modelData != null && modelData.getData() != null
                    && modelData.getData().isLiked()) {
                mPostData.setLiked(true);
                mPostData.setLikeCount(mPostData.getLikeCount() + 1);
                updateLike();
            }
        }

        @Override
        public void onError(ModelError error) {
        }
    };

    /**
     * A static class, so it holds no reference to the fragment. Each bind sets the author name and
     * the comment text.
     */
    private static class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CommentData> mComments = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_comments_comment, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentData comment = mComments.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_comment_author)).setText(comment.getUser().getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_comment)).setText(comment.getText());
        }

        @Override
        public int getItemCount() {
            return mComments.size();
        }
    }
}
