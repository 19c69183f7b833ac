/*
 * Runs the comment area of a full-news screen. It wires the send form, the comment ListView with
 * its update footer, and the header buttons. Loads and sends go to one of three helpers chosen by
 * the post's feed id ("facebook", "vk-oauth", or anything else for the app's own news); edits and
 * deletes always go through NewsCommentHelper. Network work runs on a shared single-thread
 * executor or a new thread, and each listener posts its view changes back through mHandler.
 * setData and initCommentsList must run before any load, and setLikeProcessor before facebook or
 * meta loads, because getPost, the adapter and the like processor are used without null checks.
 * Load results end in commentUIRefresh, which compares the server count with the loaded items to
 * set the "load more" state.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import anews.com.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.social.comment.CommentDeleteListener;
import ru.dormelor.bestru.social.comment.CommentLoadListener;
import ru.dormelor.bestru.social.comment.CommentSendListener;
import ru.dormelor.bestru.social.comment.FacebookCommentHelper;
import ru.dormelor.bestru.social.comment.NewsComment;
import ru.dormelor.bestru.social.comment.NewsCommentHelper;
import ru.dormelor.bestru.social.comment.VkontakteCommentHelper;
import ru.dormelor.bestru.social.facebook.FqlModel;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.adapter.CommentAdapter;
import ru.dormelor.bestru.ui.view.EditCommentDialog;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CommentsManager;
import ru.dormelor.bestru.utill.FacebookUtil;
import ru.dormelor.bestru.utill.InternetStatus;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.http.CountedTextUtil;

/**
 * Class that processes every action with comments
 */
public class CommentsProcessor {

    /**
     * Page size handed to the adapter and to facebook and own-news requests; the vk paths pass the
     * literal 30 on their own.
     */
    private static final int COMMENTS_LIMIT = 30;

    /**
     * Static, so every processor in the process shares it and their loads run one at a time in
     * submission order; the init methods replace it under a lock if it has been shut down.
     */
    public static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Read only through getPost, which moves the cursor to mPosition first, because the cursor can
     * hold many rows and may have been moved elsewhere.
     */
    private PostCursor mPost;

    private Feed mFeed;

    /**
     * Row index of this processor's post inside mPost.
     */
    private int mPosition;

    private FragmentActivity mActivity;

    // Root view that owns all news content
    private View mRoot;

    private View mContentView;

    private Settings mSettings;

    /**
     * Created in the constructor without a Looper argument, so it is bound to the constructing
     * thread's looper; listeners use it to get back to that thread before touching views.
     */
    private Handler mHandler;

    private EditText mEditComment;

    private ListView mLvContainer;

    /**
     * Read from settings once, in the constructor, and passed to the adapter by initCommentsList,
     * so a later font change needs a new adapter.
     */
    private int mNewsFontSize;

    private Button mHideComments;

    private TextView tabletSendFormCommentsCounttextView;

    /**
     * helper for working with comments on standard news
     */
    private NewsCommentHelper mNewsCommentHelper;

    private CommentAdapter mCommentAdapter;

    private View mLikesLayout;

    private View mCommentLayout;

    private Button mBtnShowComment;

    private Button mBtnCommentSend;

    private LinearLayout followLayout;

    /**
     * True while the input form is meant to be open; set by showCommentMessageLayout and by the
     * text watcher, and cleared by the layout listener when it closes the form after the keyboard
     * hides.
     */
    private boolean showComment = false;

    /**
     * Lets the text watcher enable the send button only on the change from blank to non-blank
     * text, not on every keystroke.
     */
    private boolean mIsSendCommentBtnRed = false;

    /**
     * True when the server reports more comments than the adapter holds; set by commentUIRefresh
     * and checked by the "more" click and by changeCommentsLayoutVisibility.
     */
    private boolean mCommentLoadMore = false;

    /**
     * Passed unchanged to every FacebookCommentHelper this class builds.
     */
    private boolean pendingPublishReauthorization = false;

    /**
     * Set from outside through setLoadMoreComments; for a facebook load that is not after a send,
     * true makes the request start from the oldest loaded comment's timestamp.
     */
    private boolean mLoadMoreComments = false;

    /**
     * Text of this and the following string fields is fetched once in initResourceStrings and
     * reused by the toasts and the "more" button.
     */
    private String mStrCommentCompleted;

    private String mStrCommentDeleteError;

    private String mStrCommentDeleteCompleted;

    private String mStrCommentSendError;

    private String mStrOfflineWarning;

    private String mStrCommentLoadMore;

    private String mStrOfComments;

    private String mStrOf;

    private Button mBtnCommentMore;

    private View mViewLineCommentMoreHeader;

    private TextView fragmenCommentsTitle;

    /**
     * Hidden again, with the send button restored, whenever a send or edit callback finishes, on
     * success or error.
     */
    private ProgressBar mPreloadCommentSend;

    /**
     * Tablet-only control: setTableCommentListener gives it a click handler and
     * changeBtnShowCommentsVisibility shows or hides it with the show-comment button.
     */
    private View tabletOptionsLayout;

    /**
     * Lives in the update footer; its click opens the input form the same way the show-comment
     * button does.
     */
    private TextView emptyCommentsView;

    private InternetStatus mInetStatus;

    /**
     * Current comments count on server, not only loaded
     */
    int mCommentsOnServer;

    /**
     * Trims the typed text and dispatches it by feed id: vk posts use mVkCommentHelper, facebook
     * posts only a helper built by an earlier facebook load, and all other posts use
     * mNewsCommentHelper. The outcome arrives in mCommentSendListener.
     */
    private View.OnClickListener mBtnCommentSendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String message = mEditComment.getText().toString();
            message = message.trim();

            // commentsInitForDefaultNews builds this helper on the executor, so a send can come
            // before that task ran; building it here lets the own-news branch below proceed.
            if (mNewsCommentHelper == null && mActivity != null) {
                mNewsCommentHelper = new NewsCommentHelper(mActivity);
            }

            // Returns before the button is disabled, so with no post the click changes nothing.
            if (getPost() == null) {
                return;
            }

            if (getPost().getfeedId() != null && getPost().getfeedId().equals("vk-oauth")) {
                mVkCommentHelper.postComment(message, mPost, mCommentSendListener);
            } else if (getPost().getfeedId() != null && getPost().getfeedId().equals("facebook")) {
                // mFbCommentHelper exists only after a facebook load has built one from its
                // FqlModel; with none the click returns and the send button stays enabled.
                if (mFbCommentHelper == null) {
                    return;
                }
                mFbCommentHelper.sendComment(getPost().getId(), message, mCommentSendListener);
            } else if (mNewsCommentHelper != null) {
                PostCursor post = getPost();
                String postId = post.getId();
                Analytics.trackEvent(mActivity, null, "Full news actions", "Send comment", post.getTitle(),
                        Analytics.buildEmptyParams(mActivity));

                mNewsCommentHelper.sendComment(postId, message, mCommentSendListener);
            }

            // The button stays disabled against repeated taps until mCommentSendListener enables
            // it again in either outcome.
            hideKeyboard();
            mBtnCommentSend.setEnabled(false);
        }
    };

    private View.OnFocusChangeListener mEditCommentFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cursor is drawn only while the field has focus, so it disappears when clearFocus
            // runs after a send.
            if (hasFocus) {
                mEditComment.setCursorVisible(true);
            } else {
                mEditComment.setCursorVisible(false);
            }
        }
    };

    /**
     * Enables the send button only for non-blank text. Example: typing two spaces trims to "", so
     * the button stays disabled; typing "a" then sets the flag and enables it once; further
     * letters skip the branch because the flag is already set.
     */
    private TextWatcher mChangeButtonColorTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String message = "" + s;
            // delete all spaces if user try to push them spacebar
            message = message.trim();

            if (message.length() == 0) {
                mIsSendCommentBtnRed = false;
                mBtnCommentSend.setEnabled(false);
            } else {
                if (!mIsSendCommentBtnRed && message.length() > 0) {
                    // Marks the form as open, so the layout listener may close it when the
                    // keyboard later hides.
                    showComment = true;
                    mIsSendCommentBtnRed = true;
                    mBtnCommentSend.setEnabled(true);
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // Manager for facebook actions
    private FacebookCommentHelper mFbCommentHelper;

    private View bottomUpdateFooter;

    private ProgressBar bottomProgress;

    private ImageButton bottomUpdateButton;

    private LikeProcessor likeProcessor;

    private View updateButtonDevider;

    /**
     * On the first use the rules dialog appears, and the form opens only if the user accepts it,
     * which also records that the rules were shown; later clicks open the form directly.
     */
    private View.OnClickListener showCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
                if (!mSettings.isCommentRulesShowed()) {
                    showCommentRules(new CommentsManager.CommentsDialogListener() {

                        @Override
                        public void onCommentsAppearClick() {
                            mSettings.setCommentRulesShowed();
                            prepareToShowComments();
                        }
                    });
                } else {
                    prepareToShowComments();
                }
        }

        private void prepareToShowComments() {
            // Both branches open the input form; when comments are hidden the stored setting is
            // first flipped and the activity is told to show them in nearby fragments. The cast
            // requires mActivity to be a FullNewsActivity.
            if (CommentsManager.isCommentsHidden(mActivity)) {
                // Change comments visibility. Now they will be displayed
                CommentsManager.changeCommentsVisibility(mActivity);
                // Show comments in the nearby fragments
                ((FullNewsActivity) mActivity).hideCommentsNearlyFragments(true);
                // Show the comment input layout
                showCommentMessageLayout();
            } else {
                // Just show the comment input layout
                showCommentMessageLayout();
            }
        }
    };

    /**
     * Detects the soft keyboard from the height gap between the window's root view and mRoot, in
     * pixels. Example: 1920 against 1900 gives 20, under 150, so the keyboard counts as closed;
     * 1920 against 1100 gives 820, so it counts as open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Remembers the previous pass so the form closes only on a change from keyboard open to
        // closed, not on every layout pass while it stays closed.
        boolean keyboardIsVisible = false;

        @Override
        public void onGlobalLayout() {
            // A small height difference means the soft keyboard is closed
            int heightDiff = mRoot.getRootView().getHeight() - mRoot.getHeight();
            if (heightDiff < 150) {
                // All three must hold: keyboard open on the last pass, form flagged open, and the
                // input layout on screen; then the likes bar returns in place of the form and the
                // follow bar.
                if (keyboardIsVisible
                        && showComment
                        && mCommentLayout.getVisibility() == View.VISIBLE) {
                    mLikesLayout.setVisibility(View.VISIBLE);

                    mCommentLayout.setVisibility(View.GONE);
                    followLayout.setVisibility(View.GONE);

                    showComment = false;
                }
                keyboardIsVisible = false;
            } else {
                keyboardIsVisible = true;
            }
        }
    };

    /**
     * Default listener for full loads; it replaces the list count, label and "more" state from
     * each result.
     */
    private CommentLoadListener mCommentLoadInitListener = new CommentLoadListener() {

        @Override
        public void onError(String response) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A server count of 0 makes commentUIRefresh find no remaining
                            // comments, so the "more" flag is cleared and the header controls come
                            // back.
                            commentUIRefresh(0);
                        }
                    });
                }
            });
        }

        @Override
        public void onComplete(final List<NewsComment> comments, final int commentsOnServer) {
            final Runnable refresh = new Runnable() {

                @Override
                public void run() {
                    // Count goes to the title first, then the adapter learns the estimate before
                    // receiving the new comments.
                    changeComentsCount(commentsOnServer);
                    mCommentAdapter.setEstimatedCount(commentsOnServer);
                    mCommentAdapter.addNewComments(comments);

                    boolean visibilityFlag = !CommentsManager.isCommentsHidden(mActivity);
                    mCommentAdapter.showComments(visibilityFlag);

                    commentUIRefresh(commentsOnServer);
                }

            };
            // loadMeta calls onComplete from a runnable already on mHandler, so it runs inline
            // there; helper callbacks from worker threads are posted instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refresh.run();
            } else {
                mHandler.post(refresh);
            }

        }
    };

    private View.OnClickListener mCommentLoadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only acts when the server has more than is loaded and the list is not empty; the
            // header controls are hidden while the older page loads.
            if (mCommentLoadMore) {
                if (mCommentAdapter.getCount() > 0) {
                    showCommentPreload();
                    NewsComment oldestComment = mCommentAdapter.getOldestComment();
                    if (oldestComment != null) {
                        // The adapter opens its next page before the request, and the request
                        // starts from the oldest loaded comment's timestamp.
                        mCommentAdapter.openNextPage();
                        commentLoadFromTime(oldestComment);
                    }

                }
            }
        }

    };

    private View.OnClickListener mHideCommentsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
                // Flips the stored visibility first, then reads it back; the activity gets true
                // when comments are now shown.
                CommentsManager.changeCommentsVisibility(mActivity);
                boolean isHidden = CommentsManager.isCommentsHidden(mActivity);
                ((FullNewsActivity) mActivity).hideCommentsNearlyFragments(!isHidden);
        }
    };

    /**
     * Used after a successful send. It discards the returned list and reloads from scratch through
     * commentsInit with mCommentLoadInitListener, so that listener sets the final list and count.
     */
    private CommentLoadListener mCommentLoadAfterSendListener = new CommentLoadListener() {

        @Override
        public void onError(String response) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // On error the send button comes back usable and the spinner goes away before
                    // the error toast.
                    mBtnCommentSend.setEnabled(true);
                    mBtnCommentSend.setVisibility(View.VISIBLE);
                    mPreloadCommentSend.setVisibility(View.GONE);

                    Toast toast = Toast.makeText(mActivity, mStrCommentSendError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        }

        @Override
        public void onComplete(List<NewsComment> comments, int pagesCount) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideKeyboard();
                    commentsInit(false, mCommentLoadInitListener);
                }
            });

        }
    };

    /**
     * Receives the outcome of a send from any of the three helpers; both outcomes restore the send
     * button and hide the spinner.
     */
    private CommentSendListener mCommentSendListener = new CommentSendListener() {

        @Override
        public void onError(final String response) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mBtnCommentSend.setVisibility(View.VISIBLE);
                    mBtnCommentSend.setEnabled(true);
                    mPreloadCommentSend.setVisibility(View.GONE);

                    Toast toast = Toast.makeText(mActivity, mStrOfflineWarning, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

        @Override
        public void onComplete() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    commentCompletedToast();
                    mBtnCommentSend.setVisibility(View.VISIBLE);
                    mBtnCommentSend.setEnabled(true);
                    mPreloadCommentSend.setVisibility(View.GONE);

                    // Clearing the text fires the text watcher, which resets mIsSendCommentBtnRed
                    // and disables the send button again, so the enable above holds only until
                    // this line.
                    mEditComment.setText("");

                    mEditComment.clearFocus();

                    // afterSend is true, so for facebook posts the reload uses the newest
                    // comment's timestamp; its result goes to mCommentLoadAfterSendListener.
                    commentsInit(true, mCommentLoadAfterSendListener);
                }
            });
        }
    };

    /**
     * On success removes the comment locally and lowers the server count by one instead of
     * reloading.
     */
    private CommentDeleteListener mCommentDeleteListener = new CommentDeleteListener() {

        @Override
        public void onError(String response) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(mActivity, mStrCommentDeleteError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        }

        @Override
        public void onDeleted(final String commentId) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(mActivity, mStrCommentDeleteCompleted, Toast.LENGTH_SHORT);
                    toast.show();

                    mCommentAdapter.delete(commentId);
                    mCommentAdapter.notifyDataSetChanged();

                    // Pre-decrement updates the field before the call. Example: 5 becomes 4 and
                    // the title is relabelled; 1 becomes 0, which hides the tablet counter and
                    // shows the plain title.
                    changeComentsCount(--mCommentsOnServer);
                }
            });

        }
    };

    /**
     * Builds edit and delete entries only for the user's own comments, and not on facebook or
     * twitter posts.
     */
    private View.OnCreateContextMenuListener mCommentCreateContext = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // For posts whose category id is 0, -5, -3 or -2 no menu entries are added.
            if (getPost().getCategoryId() == 0 || getPost().getCategoryId() == -5
                    || getPost().getCategoryId() == -3 || getPost().getCategoryId() == -2) {
                return;
            }

            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // List positions include header views. Example: with one header, list position 3 maps
            // to adapter item 2; positions inside the header range get no menu.
            if (info.position >= mLvContainer.getHeaderViewsCount()) {
                final int position = info.position - mLvContainer.getHeaderViewsCount();

                NewsComment comment = mCommentAdapter.getItem(position);

                // A null item here means the position has no comment, such as the footer, and gets
                // no menu.
                if (comment == null) {
                    return;
                }

                if (comment.isMy()) {
                    if (!"facebook".equals(getPost().getfeedId())
                            && !"twitter".equals(getPost().getfeedId())) {
                        menu.add(0, R.id.item_menu_comment_delete, 0, mActivity
                                .getString(R.string.str_comment_delete));
                        menu.add(0, R.id.item_menu_comment_edit, 1, mActivity
                                .getString(R.string.str_comment_edit));
                    }
                }

            }
        }
    };

    /**
     * Finds the views in root and contentView, inflates the update footer, attaches every listener
     * and builds the settings, handler and vk helper. It must run on a thread with a Looper
     * because of new Handler().
     */
    public CommentsProcessor(View root, FragmentActivity activity, View contentView) {
        mRoot = root;
        mActivity = activity;
        mInetStatus = new InternetStatus(activity);

        mLvContainer = (ListView) root.findViewById(R.id.fragment_news_lv_container);
        mLikesLayout = root.findViewById(R.id.send_form_container_likes);
        mCommentLayout = root.findViewById(R.id.send_form_container_comment);
        mEditComment = (EditText) root.findViewById(R.id.send_form_edit_comment);
        mEditComment.clearFocus();

        mContentView = contentView;

        bottomUpdateFooter = activity.getLayoutInflater().inflate(R.layout.layout_update_footer, null);
        bottomProgress = (ProgressBar) bottomUpdateFooter.findViewById(R.id.bottom_refresh_progressbar);
        bottomUpdateButton = (ImageButton) bottomUpdateFooter
                .findViewById(R.id.comments_empty_layout_update_button);
        updateButtonDevider = bottomUpdateFooter.findViewById(R.id.update_button_devider);
        mBtnShowComment = (Button) mLikesLayout.findViewById(R.id.send_form_btn_show_comment);
        mBtnCommentSend = (Button) root.findViewById(R.id.send_form_btn_comment_send);
        // Starts disabled; the text watcher enables it once non-blank text appears.
        mBtnCommentSend.setEnabled(false);
        followLayout = (LinearLayout) root.findViewById(R.id.send_form_container_follow);

        mBtnShowComment.setBackgroundResource(R.drawable.btn_comment);

        mEditComment.setOnFocusChangeListener(mEditCommentFocusChangeListener);
        mEditComment.addTextChangedListener(mChangeButtonColorTextWatcher);

        // The "more" button, divider, title and hide button are found in contentView, not in root
        // like the send form.
        mBtnCommentMore = (Button) mContentView.findViewById(R.id.fragment_news_btn_comment_more);
        mViewLineCommentMoreHeader = mContentView
                .findViewById(R.id.fragment_news_v_line_comment_more_header);
        fragmenCommentsTitle = (TextView) mContentView.findViewById(R.id.fragment_comments_title);
        mHideComments = (Button) mContentView.findViewById(R.id.fragment_news_btn_hide_comments);
        tabletSendFormCommentsCounttextView = (TextView) root.findViewById(R.id.tablet_comments_count_text_view);
        mPreloadCommentSend = (ProgressBar) root.findViewById(R.id.send_form_preload_comment_send);
        tabletOptionsLayout = root.findViewById(R.id.tablet_options_layout);
        emptyCommentsView = (TextView) bottomUpdateFooter.findViewById(R.id.comments_empty_text_view);
        // Added here, before initCommentsList sets the adapter; on older Android versions a
        // ListView takes footer views only before setAdapter.
        mLvContainer.addFooterView(bottomUpdateFooter);
        mBtnShowComment.setOnClickListener(showCommentClickListener);
        emptyCommentsView.setOnClickListener(showCommentClickListener);

        mSettings = new Settings(activity);

        // The footer gets the current full-news theme colour from settings once, at construction.
        bottomUpdateFooter.setBackgroundColor(mSettings.getFullNewsCurrentThemeColor());

        mEditComment.setBackgroundResource(R.drawable.background_fb_comment_edit);

        Resources res = activity.getResources();
        // Getting all strings
        initResourceStrings(res);

        mHandler = new Handler();

        // Built here so vk sends work before any vk load; commentsInitForSocial later replaces it
        // with a new instance.
        mVkCommentHelper = new VkontakteCommentHelper(mActivity);

        mNewsFontSize = mSettings.getFontSize();

        bottomUpdateButton.setOnClickListener(updateCommentsclicklistener);

        mBtnCommentMore.setOnClickListener(mCommentLoadMoreClickListener);
        mHideComments.setOnClickListener(mHideCommentsClickListener);

        // With the item click below, a plain tap on a row opens the same edit and delete menu as a
        // long press.
        mActivity.registerForContextMenu(mLvContainer);
        mLvContainer.setOnCreateContextMenuListener(mCommentCreateContext);
        mLvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLvContainer.showContextMenuForChild(view);
            }
        });
        mBtnCommentSend.setOnClickListener(mBtnCommentSendListener);
    }

    private void initResourceStrings(Resources res) {
        // These strings come from the activity's resources once, so later toasts only reuse the
        // fields.
        mStrOfflineWarning = res.getString(R.string.str_offline_warning);

        mStrCommentCompleted = res.getString(R.string.str_comment_completed);

        mStrCommentDeleteError = res.getString(R.string.str_delete_comment_error);
        mStrCommentDeleteCompleted = res.getString(R.string.str_delete_comment_completed);
        mStrCommentSendError = res.getString(R.string.str_send_comment_error);
        mStrCommentLoadMore = res.getString(R.string.str_load_more);
        mStrOfComments = res.getString(R.string.str_of_comments);
        mStrOf = res.getString(R.string.str_of);
    }

    /**
     * Sets a post that hosts by processor for displaying comments
     * 
     * @param post
     *            - {@link PostCursor} object that include parsed post
     * @param feed
     *            - {@link Feed} object source of the post
     * @param position
     *            - position of current post in PostCursor object(for move cursor to this position)
     */
    public void setData(PostCursor post, Feed feed, int position) {
        // Only stores the values; getPost moves the cursor to the row when it is read.
        this.mPost = post;
        this.mFeed = feed;
        this.mPosition = position;
    }

    /**
     * Swaps the likes and follow bars for the input form, focuses the edit field and asks the
     * input method to show the keyboard; showComment lets the layout listener close the form
     * later.
     */
    private void showCommentMessageLayout() {
        mLikesLayout.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
        mCommentLayout.setVisibility(View.VISIBLE);

        mEditComment.setSelected(true);
        mEditComment.setFocusable(true);
        mEditComment.requestFocus();

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditComment, InputMethodManager.SHOW_IMPLICIT);

        mEditComment.requestFocus();
        showComment = true;
    }

    /**
     * The footer shows only when comments are not hidden and the post accepts comments. Inside it,
     * true shows the spinner and false shows the update button, divider and empty text; INVISIBLE
     * keeps their space so the footer does not change size.
     */
    public void showCommentsUpdateProgress(final boolean showProgress) {
        if (CommentsManager.isCommentsHidden(mActivity)) {
            bottomUpdateFooter.setVisibility(View.GONE);
        } else {
            if (getPost() != null && getPost().isCanPostComment()) {
                bottomUpdateFooter.setVisibility(View.VISIBLE);
                bottomProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

                updateButtonDevider.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
                bottomUpdateButton.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
                emptyCommentsView.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
            } else {
                bottomUpdateFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses showCommentPreload; the "more" button returns only if the adapter has items, and
     * commentUIRefresh may hide it again afterwards.
     */
    private void hideCommentPreload() {
        if (mCommentAdapter.getCount() > 0) {
            mBtnCommentMore.setVisibility(View.VISIBLE);
        } else {
            mBtnCommentMore.setVisibility(View.GONE);
        }

        mViewLineCommentMoreHeader.setVisibility(View.VISIBLE);
        fragmenCommentsTitle.setVisibility(View.VISIBLE);
        mHideComments.setVisibility(View.VISIBLE);
        mEditComment.setEnabled(true);
    }

    /**
     * Hides the header controls and disables typing while a load runs; hideCommentPreload brings
     * them back.
     */
    private void showCommentPreload() {
        mViewLineCommentMoreHeader.setVisibility(View.GONE);
        fragmenCommentsTitle.setVisibility(View.GONE);

        mBtnCommentMore.setVisibility(View.GONE);
        mHideComments.setVisibility(View.GONE);
        mEditComment.setEnabled(false);
    }

    private void showCommentRules(CommentsManager.CommentsDialogListener listener) {
        RulesCommentDialogFragment rulesCommentDialogFragment = RulesCommentDialogFragment
                .newInstance(listener);
        // Shown through the support fragment manager under the tag "rules"; the listener fires
        // only when the user agrees.
        rulesCommentDialogFragment.show(mActivity.getSupportFragmentManager(), "rules");
    }

    /**
     * Setups {@link ListView} with comments of current post, sets the correct comments adapter
     */
    public void initCommentsList() {
        // Builds a new adapter on each call, so comments already loaded are dropped.
        mCommentAdapter = new CommentAdapter(mActivity, COMMENTS_LIMIT, mNewsFontSize);

        mLvContainer.setAdapter(mCommentAdapter);
    }

    /**
     * Stores the server count and labels both the title and the tablet counter by passing three
     * string resources and the count to CountedTextUtil; zero or a negative count hides the tablet
     * counter and shows the plain title.
     */
    private void changeComentsCount(int commentsCount) {
        mCommentsOnServer = commentsCount;
        if (commentsCount > 0) {
            tabletSendFormCommentsCounttextView.setVisibility(View.VISIBLE);

            fragmenCommentsTitle.setText(CountedTextUtil.getCountedText(mActivity,
                    R.string.str_tablet_comments_count, R.string.str_tablet_comments_count1,
                    R.string.str_tablet_comments_count2, commentsCount));
            tabletSendFormCommentsCounttextView.setText(CountedTextUtil.getCountedText(mActivity,
                    R.string.str_tablet_comments_count, R.string.str_tablet_comments_count1,
                    R.string.str_tablet_comments_count2, commentsCount));
        } else {
            tabletSendFormCommentsCounttextView.setVisibility(View.INVISIBLE);
            fragmenCommentsTitle.setText(mActivity.getString(R.string.str_comments_title));
        }
    }

    /**
     * Shows or hide all comments layout depending of {@code isVisible} flag
     * 
     * @param isVisible
     *            - {@code True} if all comments have to shown, {@code False} - if all comments have
     *            to hidden
     */
    public void changeCommentsLayoutVisibility(boolean isVisible) {
        // When showing, the "more" button returns only if more comments remain; in both cases the
        // adapter gets the flag and the footer is reset without a spinner.
        if (isVisible) {
            if (mCommentLoadMore) {
                mBtnCommentMore.setVisibility(View.VISIBLE);
            }
            mHideComments.setText(mActivity.getString(R.string.str_hide_comments));
        } else {

            mBtnCommentMore.setVisibility(View.GONE);
            mHideComments.setText(mActivity.getString(R.string.str_show_comments));
        }

        mCommentAdapter.showComments(isVisible);
        showCommentsUpdateProgress(false);
    }

    /**
     * Loads the page older than fromComment on a new thread, not the shared executor; the result
     * goes to mCommentLoadInitListener. Offline, the header is restored at once and a warning
     * toast shows.
     */
    private void commentLoadFromTime(final NewsComment fromComment) {
        if (mInetStatus.isOnline()) {
            new Thread() {
                @Override
                public void run() {
                    String feedId = getPost().getfeedId();
                    if ("facebook".equals(feedId)) {
                        // The facebook request starts from the oldest comment's timestamp with a
                        // zero end time and the page limit, and a new helper is built from the
                        // result.
                        FqlModel mFqlModel = FacebookUtil.getFbPostModel(getPost().getId(), null, fromComment
                                .getTimestamp(), 0L, COMMENTS_LIMIT);
                        mFbCommentHelper = new FacebookCommentHelper(mFqlModel,
                                pendingPublishReauthorization, mActivity);
                        mFbCommentHelper.loadComments(mCommentLoadInitListener);
                    } else if ("vk-oauth".equals(feedId)) {
                        // vk uses an offset and a count. Example: with an estimate of 100 and 30
                        // loaded, offset 30 and count 60; with an estimate of 25, offset 0 and
                        // count 55.
                        mVkCommentHelper.loadComments(getPost(), mCommentAdapter.getEstimatedCount() > 30 ? mCommentAdapter
                                .getCount() : 0, mCommentAdapter.getCount() + 30, mCommentLoadInitListener);
                    } else {
                        mNewsCommentHelper.loadComments(getPost().getId(), getPost().getEtag(), fromComment
                                .getTimestamp(), COMMENTS_LIMIT, mCommentLoadInitListener);
                    }
                }

            }.start();
        } else {
            hideCommentPreload();
            Toast.makeText(mActivity, mStrOfflineWarning, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses mRoot's window token, so it works whichever view holds focus in that window.
        imm.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
    }

    /**
     * The argument is the server's comment count. Example: 45 on the server and 30 loaded gives 15
     * more, so the flag is set and the button shows the load-more text; 30 against 30 gives 0 and
     * hides the button.
     */
    private void commentUIRefresh(int pagesCount) {
        int more = pagesCount - mCommentAdapter.getItems().size();

        if (more > 0) {
            mCommentLoadMore = true;
        } else {
            mCommentLoadMore = false;
        }

        hideCommentPreload();
        showCommentsUpdateProgress(false);

        boolean visibilityFlag = !CommentsManager.isCommentsHidden(mActivity);

        changeCommentsLayoutVisibility(visibilityFlag);

        // With an empty adapter the button keeps the visibility changeCommentsLayoutVisibility
        // gave it.
        if (mCommentAdapter.getCount() > 0) {

            // A surplus of loaded items over the server count is treated like zero.
            if (more < 0) {
                more = 0;
            }
            if (more == 0) {
                mBtnCommentMore.setVisibility(View.GONE);
            } else {
                mBtnCommentMore.setVisibility(View.VISIBLE);
            }
        }

        if (more > 0) {
            mBtnCommentMore.setText("" + mStrCommentLoadMore);
        }

    }

    public void commentDelete(final String commentId) {
        // A feed that is set but not enabled blocks the action with a follow prompt; a null feed
        // lets it pass.
        if (mFeed != null && !mFeed.getEnabled().isEnabled()) {
            Toast toast = Toast.makeText(mActivity, R.string.str_you_need_follow_text, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // Always uses the own-news helper; the context menu offers delete only outside facebook
        // and twitter posts.
        mNewsCommentHelper.deleteComment(getPost().getId(), commentId, mCommentDeleteListener);
    }

    /**
     * Opens a dialog seeded with the comment's current text; a confirmed edit is sent through the
     * own-news helper and, on success, changes the row in place without reloading or changing the
     * count.
     */
    public void commentEdit(final String commentId) {

        if (mFeed != null && !mFeed.getEnabled().isEnabled()) {
            Toast toast = Toast.makeText(mActivity, R.string.str_you_need_follow_text, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        String commentText = (String) mCommentAdapter.getCommentTextById(commentId);

        final EditCommentDialog editCommentDialog = new EditCommentDialog(mActivity, commentText) {
            @Override
            public void onYes(final String text) {
                mNewsCommentHelper.editComments(getPost().getId(), commentId, text, new CommentSendListener() {

                    @Override
                    public void onError(final String response) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mBtnCommentSend.setEnabled(true);
                                mBtnCommentSend.setVisibility(View.VISIBLE);
                                mPreloadCommentSend.setVisibility(View.GONE);

                                Toast toast = Toast.makeText(mActivity, mStrOfflineWarning,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                commentCompletedToast();
                                mBtnCommentSend.setEnabled(true);
                                mBtnCommentSend.setVisibility(View.VISIBLE);
                                mPreloadCommentSend.setVisibility(View.GONE);

                                mEditComment.setText("");

                                mEditComment.clearFocus();

                                // Updates only the matching adapter row with the new text.
                                mCommentAdapter.changeItem(commentId, text);
                            }
                        });
                    }
                });
            }
        };

        // The keyboard is forced on before the dialog opens so its text field can be typed into at
        // once.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditComment, InputMethodManager.SHOW_IMPLICIT);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        editCommentDialog.show();
    }

    private void commentCompletedToast() {
        Toast toast = Toast.makeText(mActivity, mStrCommentCompleted, Toast.LENGTH_SHORT);
        toast.show();
    }

    private VkontakteCommentHelper mVkCommentHelper;

    /**
     * Loads facebook or vk comments on the shared executor; the result goes to listener. Offline,
     * the header and footer are reset at once and listener is never called.
     */
    private void commentsInitForSocial(final boolean afterSend, final CommentLoadListener listener,
            final boolean showPreload) {
        if (mInetStatus.isOnline()) {
            if (showPreload) {
                showCommentPreload();
            }
            // The shutdown check, the replacement and the submit happen under one lock, so two
            // callers cannot both replace a shut executor.
            synchronized (mExecutor) {
                if (mExecutor.isShutdown())
                    mExecutor = Executors.newSingleThreadExecutor();
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        String feedId = getPost().getfeedId();

                        if ("facebook".equals(feedId)) {
                            long currentTime = 0;
                            long fromTime = 0;

                            // Если нужно добавить в начало, перед вызовом
                            // надо проверить на пустоту списка коментов
                            if (!mCommentAdapter.isEmpty()) {
                                // After a send, the first item's timestamp is sent as the current
                                // time; otherwise, with mLoadMoreComments set, the last item's
                                // timestamp is sent as the start. With an empty list both stay 0.
                                if (afterSend) {
                                    NewsComment item = mCommentAdapter.getItem(0);
                                    if (item != null) {
                                        // выставляем тайстамп самого
                                        // нового коммента
                                        currentTime = item.getTimestamp();
                                    }
                                } else {
                                    if (mLoadMoreComments) {
                                        NewsComment item = mCommentAdapter.getItem(mCommentAdapter.getCount() - 1);
                                        if (item != null) {
                                            // выставляем тайстамп самого
                                            // старого коммента
                                            fromTime = item.getTimestamp();
                                        }
                                    }
                                }
                            }

                            FqlModel mFqlModel = FacebookUtil.getFbPostModel(getPost().getId(), null, fromTime,
                                    currentTime, COMMENTS_LIMIT);
                            // A null model skips both the like update and the comment load, and the
                            // listener gets an error in that case.
                            if (mFqlModel != null) {
                                // updateLikes runs on the executor thread; only the button state
                                // change is posted to the UI thread.
                                getLikeProcessor().updateLikes(mFqlModel.getLike().isUserLikes(),
                                        mFqlModel.getLike().getLikesCount());
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        getLikeProcessor().setLikeButtonState();
                                    }
                                });

                                mFbCommentHelper = new FacebookCommentHelper(mFqlModel,
                                        pendingPublishReauthorization, mActivity);
                                mFbCommentHelper.loadComments(listener);
                            } else {
                                listener.onError(null);
                            }
                        } else if ("vk-oauth".equals(feedId)) {
                            // A new vk helper loads the first 30 comments from offset 0 and
                            // replaces the one built in the constructor.
                            mVkCommentHelper = new VkontakteCommentHelper(mActivity);
                            mVkCommentHelper.loadComments(getPost(), 0, 30, listener);
                        }
                    }
                });
            }
        } else {
            hideCommentPreload();
            showCommentsUpdateProgress(false);
        }
    }

    /**
     * Shows the footer spinner, then routes by feed id with the header preload on; a null feed id
     * takes the own-news path.
     */
    public void commentsInit(final boolean afterSend, final CommentLoadListener listener) {
        String feedId = getPost().getfeedId();
        showCommentsUpdateProgress(true);

        if (feedId != null && ("facebook".equals(feedId) || "vk-oauth".equals(feedId))) {
            commentsInitForSocial(afterSend, listener, true);
        } else {
            commentsInitForDefaultNews(afterSend, listener, true);
        }
    }

    /**
     * Own-news load on the shared executor: a new helper is built there, the online check runs
     * there, and the first page is requested from timestamp 0 with the page limit. Offline, only
     * the header is restored and listener is not called.
     */
    private void commentsInitForDefaultNews(final boolean afterSend, final CommentLoadListener listener,
            final boolean showPreload) {
        if (showPreload) {
            showCommentPreload();
        }
        // Create thread for comments initialization
        synchronized (mExecutor) {
            if (mExecutor.isShutdown())
                mExecutor = Executors.newSingleThreadExecutor();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    mNewsCommentHelper = new NewsCommentHelper(mActivity);
                    if (mInetStatus.isOnline()) {
                        mNewsCommentHelper.loadComments(getPost().getId(), getPost().getEtag(), 0,
                                COMMENTS_LIMIT, listener);
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                hideCommentPreload();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Bound to the footer's update button.
     */
    private View.OnClickListener updateCommentsclicklistener = new View.OnClickListener() {
        public void onClick(View v) {
            updateComments();
        }
    };

    /**
     * Updates comments to the list state, doesn't delete old comments
     */
    private void updateComments() {
        // Refreshes without the header preload, and the listener below adds the result to the
        // comments already in the adapter.
        String feedId = getPost().getfeedId();

        showCommentsUpdateProgress(true);

        CommentLoadListener listener = new CommentLoadListener() {

            @Override
            public void onError(String response) {
                // On error only the footer spinner is turned off.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showCommentsUpdateProgress(false);
                    }
                });
            }

            @Override
            public void onComplete(final List<NewsComment> comments, final int commentsCount) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        changeComentsCount(commentsCount);
                        mCommentAdapter.addNewComments(comments);
                        // With more than one item the list jumps to its end so the newest
                        // additions come into view.
                        if (mCommentAdapter.getCount() > 1) {
                            mLvContainer.setSelection(mCommentAdapter.getCount());
                        }

                        showCommentsUpdateProgress(false);
                    }

                });
            }
        };

        if (feedId != null && ("facebook".equals(feedId) || "vk-oauth".equals(feedId))) {
            commentsInitForSocial(false, listener, false);
        } else {
            commentsInitForDefaultNews(false, listener, false);
        }
    }

    /**
     * Sets listener for opening/showing all comments fragments on tablet orientation
     * 
     * @param activity
     *            - {@link Activity} that owns this class object
     */
    public void setTableCommentListener(final Activity activity) {
        // A tap turns comments on if they are hidden and tells the activity to show them nearby;
        // in both cases the list jumps to its end when it holds more than one comment.
        tabletOptionsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommentsManager.isCommentsHidden(activity)) {
                    // Change comments visibility. Now they will be displayed
                    CommentsManager.changeCommentsVisibility(activity);
                    // Show comments in the nearby fragments
                    ((FullNewsActivity) activity).hideCommentsNearlyFragments(true);

                    if (mCommentAdapter.getCount() > 1) {
                        mLvContainer.setSelection(mCommentAdapter.getCount());
                    }
                } else {
                    if (mCommentAdapter.getCount() > 1) {
                        mLvContainer.setSelection(mCommentAdapter.getCount());
                    }
                }

            }
        });
    }

    /**
     * Loads all meta info of the current post
     */
    public void loadMeta(final boolean afterSend, final CommentLoadListener listener) {
        // Social feeds take the same path as commentsInit. For own news one request returns likes,
        // count and comments; likes go to the like processor and comments to
        // mCommentLoadInitListener.
        String feedId = getPost().getfeedId();

        showCommentsUpdateProgress(true);

        if (feedId != null && ("facebook".equals(feedId) || "vk-oauth".equals(feedId))) {
            commentsInitForSocial(afterSend, listener, true);
        } else {
            // Here the header preload shows only for a load after a send, unlike commentsInit.
            if (afterSend) {
                showCommentPreload();
            }
            // Create thread for comments initialization
            synchronized (mExecutor) {
                if (mExecutor.isShutdown())
                    mExecutor = Executors.newSingleThreadExecutor();
                // The Thread object is submitted to the executor as a Runnable, so the executor's
                // worker runs its run method.
                Thread command = new Thread() {
                    @Override
                    public void run() {
                        mNewsCommentHelper = new NewsCommentHelper(mActivity);
                        if (mInetStatus.isOnline()) {
                            mNewsCommentHelper.loadMeta(getPost().getId(),
                                    new NewsCommentHelper.MetaListener() {

                                        @Override
                                        public void onLoadMeta(final boolean isLiked, final int likesCount,
                                                final int commentsCount,
                                                final ArrayList<NewsComment> comments) {
                                            mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    getLikeProcessor().updateLikes(isLiked, likesCount);
                                                    // Reads the field directly; it is the same object
                                                    // getLikeProcessor returns.
                                                    likeProcessor.setLikeButtonState();
                                                    // Already on the UI thread here, so the init
                                                    // listener runs its refresh inline.
                                                    mCommentLoadInitListener.onComplete(comments,
                                                            commentsCount);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onError(String message) {
                                            // On error the header and footer are reset and the
                                            // offline warning is shown.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideCommentPreload();
                                                    showCommentsUpdateProgress(false);
                                                    Toast.makeText(mActivity, mStrOfflineWarning,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideCommentPreload();
                                }
                            });
                        }
                    }
                };
                command.setPriority(Thread.MIN_PRIORITY);
                mExecutor.execute(command);
            }
        }
    }

    /**
     * Exposes the keyboard-tracking listener; it acts only after it is added to a
     * ViewTreeObserver.
     */
    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener() {
        return onGlobalLayoutListener;
    }

    public CommentLoadListener getCommentLoadInitListener() {
        return mCommentLoadInitListener;
    }

    /**
     * Read only by facebook loads that are not after a send.
     */
    public void setLoadMoreComments(boolean list) {
        mLoadMoreComments = list;
    }

    /**
     * The phone button and the tablet options layout always get the same visibility.
     */
    public void changeBtnShowCommentsVisibility(int visibility) {
        mBtnShowComment.setVisibility(visibility);
        tabletOptionsLayout.setVisibility(visibility);
    }

    public LikeProcessor getLikeProcessor() {
        return likeProcessor;
    }

    public void setLikeProcessor(LikeProcessor likeProcessor) {
        this.likeProcessor = likeProcessor;
    }

    /**
     * Gets current comments post
     * 
     * @return {@link PostCursor} object of current comments post
     */
    public PostCursor getPost() {
        // Moving the cursor on each read makes every caller see the row at mPosition; before
        // setData this returns null.
        if (mPost != null) {
            mPost.moveToPosition(mPosition);
        }
        return mPost;
    }

    /**
     * Counts adapter items; initCommentsList must have created the adapter first.
     */
    public int getCommentsCount() {
        return mCommentAdapter.getCount();
    }
}
