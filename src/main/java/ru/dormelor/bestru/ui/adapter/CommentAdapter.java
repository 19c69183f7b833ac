/*
 * Feeds a ListView with news comments and shows them one page at a time. addNewComments merges
 * each batch into the stored list, drops duplicates, sorts the list by ascending timestamp and
 * recomputes the page count from the estimated total. openNextPage opens one more page. getCount
 * exposes the opened pages times the portion size, capped by how many comments are loaded. Banned
 * comments use a second row layout, whose holder shows the ban reasons built from localized
 * strings loaded in the constructor.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.dormelor.bestru.social.comment.NewsComment;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.Settings;

public class CommentAdapter extends BaseAdapter {
    /**
     * Two row layouts are used, so getViewTypeCount returns 2 and every view type must be either 0
     * or 1.
     */
    private static final int VIEW_TYPES_COUNT = 2;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_BANNED = 1;

    /**
     * Chosen from the font-size setting in the constructor and applied in dip units by
     * populateView.
     */
    private final float mTextSizePx;
    private final LayoutInflater mLayoutInflater;
    /**
     * Sorted by ascending timestamp after each addNewComments call, so index 0 holds the oldest
     * comment.
     */
    List<NewsComment> mComments;
    /**
     * Comments per page; calcPages divides by it, so a zero portion size throws
     * ArithmeticException there.
     */
    private final int mPortionSize;
    private int mCommentsEstimatedCount;
    /**
     * Computed by calcPages; openNextPage never raises mOpenedPage beyond it.
     */
    private int mPageCount;
    private int mOpenedPage;
    /**
     * When false, getCount reports 0, so the list shows nothing while the data stays loaded.
     */
    private boolean show = true;
    private DisplayImageOptions options;
    private Settings mSettings;

    private String callToExtremism;
    private String obsceneWords;
    private String flud;
    private String offtop;
    private String spam;
    private String capsLock;
    private String discussAdministration;

    public CommentAdapter(Context context, int portionSize, int newsFontSize) {

        mLayoutInflater = LayoutInflater.from(context);
        mComments = new ArrayList<NewsComment>();
        mPortionSize = portionSize;
        mOpenedPage=0;
        // Setting 1 gives 14, 2 gives 18 and 3 gives 21; any other value falls back to 14.
        switch (newsFontSize){
            case 1:
                mTextSizePx = 14;
                break;
            case 2:
                mTextSizePx = 18;
                break;
            case 3:
                mTextSizePx = 21;
                break;
            default:
                mTextSizePx = 14;
                break;
        }
        // The avatar drawable is shown while loading, on failure and when the avatar URI is empty.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .showImageOnLoading(R.drawable.avatar)
                .build();
        mSettings = new Settings(context);
        initBanedStrings(context);
    }

    private void initBanedStrings(Context context){
        callToExtremism = context.getString(R.string.str_call_to_extremism);
        obsceneWords = context.getString(R.string.str_obscene_words);
        flud = context.getString(R.string.str_flud);
        offtop = context.getString(R.string.str_offtop);
        spam = context.getString(R.string.str_spam);
        capsLock = context.getString(R.string.str_caps_lock);
        discussAdministration = context.getString(R.string.str_discuss_administration);
    }
    /**
     * Only stores the total; the page count is recomputed on the next addNewComments or delete.
     */
    public void setEstimatedCount(int comments) {
        mCommentsEstimatedCount = comments;
    }

    public int getEstimatedCount(){
        return mCommentsEstimatedCount;
    }

    private void calcPages(){
        // Integer division already floors the result. Example: an estimate of 45 with portions of
        // 20 gives 45/20 = 2, plus 1 makes 3, and the remainder of 5 adds one more for 4; an
        // estimate of 40 gives 2 + 1 = 3 and has no remainder.
        mPageCount=((int) Math.floor((getEstimatedCount()/mPortionSize)))+1;
        if ((getEstimatedCount()%mPortionSize)>0){
            mPageCount++;
        }
    }

    /**
     * Opens one more page only while fewer comments are shown than the estimate says exist. It
     * does not notify the list, so the caller must call notifyDataSetChanged.
     */
    public void openNextPage() {
        int countComments = getEstimatedCount();
        int currentSize = getCount();
        int ccount = countComments - currentSize;
        if (ccount > 0 && getCount() < getEstimatedCount()){
            if (mOpenedPage<mPageCount) mOpenedPage++;
        }
    }

    public List<NewsComment> getItems() {
        return mComments;
    }

    @Override
    public int getCount() {
        if(!show) return 0;

        // Example: two opened pages of 20 with 30 comments loaded gives min(40, 30) = 30.
        int size = mOpenedPage * mPortionSize;
        if (mComments.size()<=size) size= mComments.size();

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // getView only asks for positions below getCount, which never exceeds mComments.size(), so
        // getItem returns a comment there.
        return getItem(position).isBanned() ?  VIEW_TYPE_BANNED : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    @Override
    public NewsComment getItem(int position) {
        // Returns null for positions at or past the loaded size instead of throwing.
        if(position < mComments.size()){
            return  mComments.get(position);
        }else{
            return null;
        }
    }

    public NewsComment getOldestComment(){
        if (mComments.size()>0){
            return mComments.get(0);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Leaves the opened page and the estimate untouched; the next non-empty addNewComments reopens
     * page 1 because the list is then empty.
     */
    public void clear(){
        mComments.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first comment with this id and lowers the estimate by one, but does not
     * notify the list; a null id throws NullPointerException.
     */
    public boolean delete(String id) {
        int count = mComments.size();
        for (int i=0; i<count; i++){
            NewsComment iComment = mComments.get(i);
            if (id.equals(iComment.getId())){
                mComments.remove(iComment);
                mCommentsEstimatedCount--;
                calcPages();
                return true;
            }
        }
        return false;
    }

    public void showComments(boolean show){
        this.show = show;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are inflated per view type and the holder is bound to that layout; reporting two
        // view types lets the list hand back recycled rows of the matching type.
        if (view == null) {
            if(getItemViewType(position) == VIEW_TYPE_NORMAL){
                view = mLayoutInflater.inflate(R.layout.list_row_comment, parent, false);

            }else{
                view = mLayoutInflater.inflate(R.layout.list_row_comment_banned, parent, false);
            }
            CommentHolder holder = new CommentHolder(view, getItemViewType(position));
            view.setTag(holder);
        }
        CommentHolder holder = (CommentHolder) view.getTag();
        NewsComment comment = getItem(position);
        // A null comment leaves the recycled row with its previous contents.
        if (comment != null) {
            holder.populateView(comment, getItemViewType(position));
        }
        return view;
    }

    public void addNewComments(List<NewsComment> newComments) {
        // The first non-empty batch arriving into an empty list opens page 1 so that something is
        // visible.
        if (newComments.size() > 0 && mComments.size() == 0){
            mOpenedPage = 1;
        }
        int i = 0;
        // Removes duplicates from the caller's list in place, using the comments' equals. i
        // advances only when an element is kept, because a removal shifts the next element into
        // slot i.
        while (i < newComments.size()){
            NewsComment iComment = newComments.get(i);
            if (mComments.contains(iComment)){
                newComments.remove(iComment);
            }else{
                i++;
            }
        }
        mComments.addAll(newComments);
        // Keeps the list in ascending timestamp order after merging. Equal timestamps compare as
        // 0.
        Collections.sort(mComments, new Comparator<NewsComment>() {
            @Override
            public int compare(NewsComment lhs, NewsComment rhs) {
                return lhs.getTimestamp() > rhs.getTimestamp() ? 1
                        : (lhs.getTimestamp() < rhs.getTimestamp() ? -1 : 0);
            }
        });
        // The merged list may change the page count, and notifyDataSetChanged redraws the list
        // with the new data.
        calcPages();
        notifyDataSetChanged();
    }

    public CharSequence getCommentTextById(String commentId) {
        for (NewsComment iComment : mComments){
            if (iComment.getId().equals(commentId)){
                return iComment.getText();
            }
        }
        // An unknown id yields an empty string rather than null.
        return "";
    }

    /**
     * Updates only the first comment with this id, and notifies the list only when a match is
     * found.
     */
    public void changeItem(String commentId, String message) {
        for (NewsComment iComment : mComments){
            if (iComment.getId().equals(commentId)){
                iComment.setText(message);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * An inner class, so it can read the adapter's settings, image options and text size.
     */
    public class CommentHolder {
        TextView textTv;
        TextView authorTv;
        TextView dateBackTv;
        ImageView avatarIv;
        /**
         * Set, together with commentId, when populateView binds a comment whose isMy() is true.
         */
        public boolean isMy = false;
        public String commentId;
        TextView comentReasonTextView;

        public CommentHolder(View view, int type) {
            avatarIv = (ImageView) view.findViewById(R.id.comment_iv_avatar);
            textTv = (TextView) view.findViewById(R.id.comment_tv_text);
            authorTv = (TextView) view.findViewById(R.id.comment_tv_author);
            dateBackTv = (TextView) view.findViewById(R.id.comment_tv_dateback);
            // Theme 2 selects the dark background; any other theme uses the light one.
            if(mSettings.getFullNewsTheme() == 2){
                view.setBackgroundResource(R.drawable.bg_item_comment_selected_dark);
            }else{
                view.setBackgroundResource(R.drawable.bg_item_comment_selected);
            }
            // Only the banned layout has a reason view; normal rows take the configured font color
            // instead.
            if(type == VIEW_TYPE_BANNED){
                comentReasonTextView  = (TextView) view.findViewById(R.id.comment_banned_reason);
            }else{
                textTv.setTextColor(mSettings.getFullNewsCurrentFontColor());
            }
        }

        public void populateView(NewsComment comment, int type) {
            ImageLoader.getInstance().displayImage(comment.getAvatar(), avatarIv, options);
            // The text size is reapplied on every bind because holders are reused across rows.
            textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizePx);
            textTv.setText(comment.getText().trim());
            authorTv.setText(comment.getFirstName() + " " + comment.getLastName());
            dateBackTv.setText(DateUtil.timestampToDate(comment.getTimestamp()));
            if (comment.isMy()){
                isMy = true;
                commentId = comment.getId();
            }

            if(type == VIEW_TYPE_BANNED){
                // With no reasons, the reason line is hidden instead of showing empty parentheses.
                if(comment.getBanReasons().isEmpty()){
                    comentReasonTextView.setVisibility(View.GONE);
                }else{
                    comentReasonTextView.setVisibility(View.VISIBLE);
                    comentReasonTextView.setText(Html.fromHtml(getBanReasonText(comment.getBanReasons())));
                }
            }
        }

        /**
         * Joins localized reason strings with <br /> inside parentheses, for Html.fromHtml.
         * Example: reasons [2, 5] give "(" + flud + "<br />" + capsLock + ")". Ids 1 to 6 map to
         * their own strings, and any other id maps to callToExtremism.
         */
        public String getBanReasonText(List<Integer> reasons){
            String value = new String("(");
            for (int i=0; i<reasons.size(); i++){
                int reasonId = reasons.get(i);
                switch (reasonId){
                    case 1:
                        value += obsceneWords;
                        break;
                    case 2:
                        value += flud;
                        break;
                    case 3:
                        value += offtop;
                        break;
                    case 4:
                        value += spam;
                        break;
                    case 5:
                        value += capsLock;
                        break;
                    case 6:
                        value += discussAdministration;
                        break;
                    default:
                        value += callToExtremism;
                }
                if(i<reasons.size() - 1){
                    value +="<br />";
                }
            }
            value+=")";
            return value;
        }
    }
}
