/*
 * Builds the pages of a horizontal pager of top news from a shared PostCursor of announces, plus
 * one last page that shows a loading view. On landscape tablets pages come in groups of four, and
 * each page whose index leaves remainder 1 when divided by four stacks two items. getCount,
 * instantiateItem and getPagePosition all apply this same page-to-item mapping, and getPageWidth
 * sizes the pages so each group fills about two screen widths. Tapping an item logs an analytics
 * event, moves the shared cursor to the stored index and opens FullNewsActivity for a result.
 */
package ru.dormelor.bestru.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.view.BestImageView;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.ViewUtil;

public class HeaderPageAdapter extends AbsAnnouncePagerAdapter implements View.OnClickListener{
    /**
     * Screen width in pixels, read once in the constructor; it scales the requested image width in
     * both image URL builders.
     */
    private int mDisplayWidth;

    private Camera.Size mImageSize;
    
    public static final String TAG = HeaderPageAdapter.class.getSimpleName();
    private DateUtil dateutil;
    
    public HeaderPageAdapter(FragmentActivity context, Category cat,int pageCount) {
        super(context, cat, null,pageCount);
        mDisplayWidth = ViewUtil.getDisplayWidth(context);
        // mColumnCount is read from an integer resource, so it can differ by device configuration;
        // getCount and getPageWidth both depend on it.
        mColumnCount = context.getResources().getInteger(R.integer.header_column_count);
        dateutil = new DateUtil(context);
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        // Valid indexes run from 0 to getCount() - 1, and the last of them is the loading page.
        if (position < 0 || position >= getCount()) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View layout;
        // The last index is always the loading page that getCount adds after the item pages.
        if (position == getCount() - 1) {
            layout = mInflater.inflate(R.layout.page_view_announce_loading, container, false);
            initLoadingPage(layout);
        } else {
            // On tablets in landscape every fourth page holds two news items
            int positionNews = position;
            if (AppUtil.isTabletLayout(mContext) && AppUtil.isLandscapeLayout(mContext)) {
                // Adds one item for each two-item page already passed: page 0 maps to item 0, page
                // 1 to items 1 and 2, page 2 to item 3, page 5 to items 6 and 7, and page 6 to
                // item 8.
                positionNews = position + ((position + 2) / 4);
            }
            if (AppUtil.isTabletLayout(mContext) && AppUtil.isLandscapeLayout(mContext) && (position % 4 == 1)) {
                layout = mInflater.inflate(R.layout.page_view_top_announce_up_down, container, false);

                ViewGroup LayUp = (ViewGroup) layout.findViewById(R.id.page_view_top_announce_container_up);
                ViewGroup LayDown = (ViewGroup) layout.findViewById(R.id.page_view_top_announce_container_down);

                View layoutUp = mInflater.inflate(R.layout.page_view_announce_with_image, LayUp, true);
                initNewsAnnounce(layoutUp, positionNews);

                View layoutDown = mInflater.inflate(R.layout.page_view_announce_with_image, LayDown, true);
                // The lower half shows the next cursor item, which is why positionNews skips one
                // item for every page like this.
                initNewsAnnounce(layoutDown, positionNews + 1);

            } else {
                layout = mInflater.inflate(R.layout.page_view_header, container, false);
                // From here on the position argument is a cursor index, not a page index.
                instantiateItem(container, layout, positionNews);
            }

        }
        // Index 0 inserts the page as the container's first child; the same view is returned as
        // the key object for this page.
        container.addView(layout, 0);
        return layout;

    }

    /**
     * Binds a single-item header page, passed as routeItem, to the cursor item at index position.
     */
    public void instantiateItem(View viewInflater, Object routeItem, int position) {
        ViewGroup view = (ViewGroup) routeItem;
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.list_row_header_lay_container);
        ImageView dateBackImage = (ImageView) view
                .findViewById(R.id.page_view_announce1_iv_date_icon);

        TextView titleTextView = (TextView) view.findViewById(R.id.list_row_header_tv_title);
        TextView dateTv = (TextView) view.findViewById(R.id.list_row_header_tv_date);

        TextView sourceTextView = (TextView) view.findViewById(R.id.list_row_header_tv_source);

        ImageView announceImageView = (ImageView) view
                .findViewById(R.id.list_row_header_iv_icon);
        BestImageView leftImgLoading = (BestImageView) view
                .findViewById(R.id.list_row_header_iv_loading);
        View bigImgLoading=view.findViewById(R.id.imgLoading);
        // While fakeLoading is set, only the big loading indicator is shown and the cursor is not
        // touched, so the texts keep their layout defaults.
        if(fakeLoading.get()){
            bigImgLoading.setVisibility(View.VISIBLE);
        }else{
            bigImgLoading.setVisibility(View.INVISIBLE);
            PostCursor announce = mAnnouncesList;
            // The cursor is shared, so it must be moved here before any getter reads this item.
            announce.moveToPosition(position);
    
            // Header titles use one and a half times the common font size, in pixels.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize() * 1.5f);
    
            titleTextView.setText(announce.getTitle());
            sourceTextView.setText(announce.getSourceTitle());
            String announceImageUrl = announce.getImageUrl();
    
            if (mSettings.isShowImages() && announceImageUrl != null
                    && announceImageUrl.length() > 0) {
                announceImageView.setVisibility(View.VISIBLE);
                // The requested image is as wide as this item's page on screen. The cursor index
                // is mapped back to its page, and that page's width fraction is multiplied by the
                // display width and rounded: a 1000-pixel display and a 0.66 page ask for 660
                // pixels. The height is the top_height dimension.
                announceImageUrl = "http://img.news-app.example?url=http://img.news-app.example/media/"
                        + announce.getImageUrl() + "&w=" + Math.round(mDisplayWidth * getPageWidth(getPagePosition(position)))
                        + "&h=" + Math.round(mContext.getResources().getDimension(R.dimen.top_height));
    
                // Read items load with the grey display options, and unread ones with the normal
                // options.
                if (!announce.isReaded()) {
                    imageLoader.displayImage(announceImageUrl, announceImageView,
                            mImageLoadOptionsAnnounce);
    
                } else {
                    imageLoader.displayImage(announceImageUrl, announceImageView,
                            mImageLoadOptionsAnnounceGrey);
                }
    
            } else {
                announceImageView.setVisibility(View.INVISIBLE);
            }
    
            // The tag carries the cursor index that onClick moves back to; the container is the
            // one view whose clicks onClick handles.
            layout.setTag(new TopItem(position, announce.getfeedId()));
            layout.setOnClickListener(this);
    
            showDateBack(!mFeedItem.isLoading(), leftImgLoading, dateTv, dateBackImage);
            long date1 = announce.getPublicationDate();
            // The stored publication date is multiplied by 1000 before dateBack formats it.
            dateTv.setText(dateutil.dateBack((long) date1 * 1000));
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Only the header container carries a TopItem tag; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.list_row_header_lay_container: {

                TopItem item = (TopItem) v.getTag();
                Analytics.trackEvent(mContext, "active_category", "Announce", "Open feed",
                        mContext.getString(R.string.str_top_title),
                        Analytics.buildParamsForActiveCategory(mContext, null));

                Intent intent = new Intent(mContext, FullNewsActivity.class);
                // Other pages may have moved the shared cursor since binding, so it is moved back
                // to the tagged index before the id is read.
                mAnnouncesList.moveToPosition(item.position);
                intent.putExtra("announce_id", mAnnouncesList.getId());
                intent.putExtra("position", item.position);
                intent.putExtra("feed", mFeedElement);
                mContext.startActivityForResult(intent, 10);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Click tag for a header page: the cursor index of its item and that item's feed id.
     */
    class TopItem {
        public int position;
        public String feedId;

        public TopItem(int position, String feedId) {
            this.position = position;
            this.feedId = feedId;
        }
    }

    private void initNewsAnnounce(View page, int position) {
        // getAnnounce comes from the base adapter; when it returns null, the page stays as
        // inflated and gets no click listener.
        PostCursor ln = getAnnounce(position);

        ImageView dateBackImage = (ImageView) page
                .findViewById(R.id.page_view_announce1_iv_date_icon);

        TextView titleTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_title2);
        TextView announceTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_announce);
        TextView dateBackTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_date_title);
        TextView sourceTitleTv = (TextView) page
                .findViewById(R.id.page_view_announce1_tv_source_title);
        BestImageView imageIv = (BestImageView) page.findViewById(R.id.page_view_announce1_iv_picture);
        BestImageView imgLoadingIv = (BestImageView) page.findViewById(R.id.page_view_announce1_iv_loading);

        if (ln != null) {
            // The five views passed below share one listener, bound to this cursor index and the
            // adapter's feed.
            OnAnnounceClick onAnnounceClick = new OnAnnounceClick(position, mFeedElement);
            setOnClickToViews(onAnnounceClick, titleTv, announceTv, dateBackTv, sourceTitleTv,
                    imageIv);
            initPage(ln, position, page, titleTv, announceTv, sourceTitleTv, dateBackTv, imgLoadingIv,imageIv,dateBackImage);
        }

    }

    /**
     * Fills one half of a two-item page from item ln: text sizes and colors, either the picture or
     * the announce text, the source title and the relative date.
     */
    private void initPage(PostCursor ln, int position, View view1, TextView titleTv,
            TextView announceTv, TextView sourceTitleTv, TextView dateBackTv, ImageView imgLoading,ImageView iconTv,ImageView dateBackImage) {
        titleTv.setText(ln.getTitle());
        titleTv.setMaxLines(3);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());

        announceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());

        boolean showImages = false;

        Resources res = mContext.getResources();

        String announceImageUrl = ln.getImageUrl();
        // An image is shown only when the item has a non-empty URL and the settings allow images.
        if ((announceImageUrl != null && announceImageUrl.length() > 0)) {
            showImages = true;
        }

        if (!mSettings.isShowImages()) {
            showImages = false;
        }

        // A read item on a tablet with a picture keeps the unread colors. A read item on a tablet
        // without a picture keeps the unread title color but takes the read colors for the rest. A
        // read item elsewhere takes all read colors, and an unread item takes the unread colors.
        if (ln.isReaded() && AppUtil.isTabletLayout(mContext) && showImages) {
            titleTv.setTextColor(res.getColor(R.color.announce_text_title));
            announceTv.setTextColor(res.getColor(R.color.title_announce));
            sourceTitleTv.setTextColor(res.getColor(R.color.announce_source));
            view1.setBackgroundColor(res.getColor(R.color.announce_background));
        } else {
            if (ln.isReaded() && AppUtil.isTabletLayout(mContext) && !showImages) {
                titleTv.setTextColor(res.getColor(R.color.announce_text_title));
                announceTv.setTextColor(res.getColor(R.color.title_announce_readed));
                sourceTitleTv.setTextColor(res.getColor(R.color.announce_source_readed));
                view1.setBackgroundColor(res.getColor(R.color.announce_background_readed));
            } else {
                if (ln.isReaded()) {
                    titleTv.setTextColor(res.getColor(R.color.announce_text_title_readed));
                    announceTv.setTextColor(res.getColor(R.color.title_announce_readed));
                    sourceTitleTv.setTextColor(res.getColor(R.color.announce_source_readed));
                    view1.setBackgroundColor(res.getColor(R.color.announce_background_readed));
                } else {
                    titleTv.setTextColor(res.getColor(R.color.announce_text_title));
                    announceTv.setTextColor(res.getColor(R.color.title_announce));
                    sourceTitleTv.setTextColor(res.getColor(R.color.announce_source));
                    view1.setBackgroundColor(res.getColor(R.color.announce_background));
                }
            }

        }

        sourceTitleTv.setMaxLines(1);
        // The placeholder is set first, so the view shows it until a load replaces it, and also
        // whenever imageMustBeShowed is false.
        iconTv.setImageResource(R.drawable.no_photo);
        if (showImages) {

            iconTv.setVisibility(View.VISIBLE);
            // Picture and announce text take turns: one is shown while the other is GONE.
            announceTv.setVisibility(View.GONE);

            // imageMustBeShowed comes from the base adapter; when it is false, no image URL is
            // requested.
            if (imageMustBeShowed) {

                if (AppUtil.isTabletLayout(mContext)) {
                    announceImageUrl = "http://img.news-app.example?url=http://img.news-app.example/media/"
                            + ln.getImageUrl()
                            + "&w="
                            + Math.round(res.getDimension(R.dimen.announce_image_size))
                            + "&h="
                            + Math.round(res.getDimension(R.dimen.announce_image_size_height));
                } else {
                    // mDisplayWidth / 2 is integer division, so the half width is truncated before
                    // rounding: a 1081-pixel screen asks for 540.
                    announceImageUrl = "http://img.news-app.example?url=http://img.news-app.example/media/"
                            + ln.getImageUrl() + "&w=" + Math.round(mDisplayWidth / 2) + "&h="
                            + Math.round(res.getDimension(R.dimen.announce_image_size));

                }

                if (!ln.isReaded()) {
                    imageLoader.displayImage(announceImageUrl, iconTv,
                            mImageLoadOptionsAnnounce);

                } else {
                    imageLoader.displayImage(announceImageUrl, iconTv,
                            mImageLoadOptionsAnnounceGrey);
                }

            }

        } else {

            iconTv.setVisibility(View.GONE);
            announceTv.setVisibility(View.VISIBLE);

            announceTv.setText(ln.getAnnounce());

            // Fits the whole number of lines into the current height; before layout the height can
            // be 0, so a count below 1 is not applied, and a line height of 0 would throw.
            int lineHeight = announceTv.getLineHeight();
            int height = announceTv.getHeight();
            int paddingTop = (int) announceTv.getPaddingTop();
            int paddingBottom = (int) announceTv.getPaddingBottom();
            // For example, a 200-pixel view with 10-pixel top and bottom padding and 30-pixel
            // lines gets 6 lines.
            int linesCount = (height - paddingTop - paddingBottom) / lineHeight;
            if (linesCount > 0) {
                announceTv.setLines(linesCount);
            }
        }
        
        Feed feed;
        if(mFeedElement != null && !"favorites_feed".equals(mFeedElement.getId())){
            feed = mFeedElement;
        }else{
            feed = Feed.getFeed(mContext, ln.getfeedId());
        }

        String sourceTitle = ln.getSourceTitle();
        // An empty source title leaves the text from the layout in place.
        if (!TextUtils.isEmpty(sourceTitle)) {
            sourceTitleTv.setText(sourceTitle);
        }
        
        showDateBack(!mFeedItem.isLoading(), imgLoading, dateBackTv, dateBackImage);
        long date1 = ln.getPublicationDate();
        dateBackTv.setText(dateutil.dateBack((long) date1 * 1000));

    }

    /**
     * Click listener for one half of a two-item page; it keeps the cursor index and the feed from
     * bind time.
     */
    class OnAnnounceClick implements View.OnClickListener {
        private int position;
        private Feed feed;
        public OnAnnounceClick(int pos, Feed feed) {
            position = pos;
            this.feed = feed;
        }

        @Override
        public void onClick(View v) {

            Analytics.trackEvent(mContext, "active_category", "Announce", "Open feed",
                    mContext.getString(R.string.str_top_title),
                    Analytics.buildParamsForActiveCategory(mContext, feed));

            // The activity starts only once flipit runs the Runnable, and the cursor is moved
            // inside it, right before the id is read.
            AnimationManager.INSTANCE.flipit(v, new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(mContext, FullNewsActivity.class);
                    PostCursor ln = mAnnouncesList;
                    mAnnouncesList.moveToPosition(position);
                    intent.putExtra("announce_id", ln.getId());
                    intent.putExtra("position", position);
                    intent.putExtra("feed", feed);
                    intent.putExtra("vkNeedCaptcha", false);
                    mContext.startActivityForResult(intent, 10);
                }
            });

        }

    }

    @Override
    public float getPageWidth(int position) {

        float width = 1f;
        if (AppUtil.isTabletLayout(mContext) && AppUtil.isLandscapeLayout(mContext)) {
            // The first pages on a landscape tablet are special-cased: page 0 is 0.65 and page 1
            // is 0.32 of a screen wide, 0.97 together. Other indexes up to mColumnCount fall
            // through to the pattern below.
            if (position <= mColumnCount) {
                switch (position) {
                    case 0:
                        return 0.65000004f;
                    case 1:
                        return 0.32f;
                    default:
                        break;
                }
            }
            // Later pages repeat in fours: 0.66 and 0.34 for the first two, then 0.5 each, so each
            // group fills two screen widths; for example, page 5 is 0.34 wide and page 6 is 0.5.
            switch ((position + 4) % 4) {
                case 0:
                    width = 0.66f;
                    break;
                case 1:
                    width = 0.34f;

                    break;
                default:
                    width = 0.5f;
            }
        } else {
            // Other layouts divide the base width evenly among mColumnCount columns, and the first
            // mColumnCount pages are 0.02 narrower. With a base width of 1 and two columns, pages
            // 0 and 1 are 0.48 wide and later pages 0.5.
            if (position < mColumnCount) {
                width = (super.getPageWidth(position) * (1f / mColumnCount) - 0.02f);
            } else {
                width = (super.getPageWidth(position) * (1f / mColumnCount));
            }
        }
        return width;
    }

    /**
     * Converts a cursor index back to its page index; on landscape tablets every four pages hold
     * five items.
     */
    private int getPagePosition(int newsPosition) {
        if (AppUtil.isTabletLayout(mContext) && AppUtil.isLandscapeLayout(mContext)) {
            // Items 1 and 2 both map to page 1, item 3 to page 2, and items 6 and 7 to page 5.
            return newsPosition - (newsPosition + 3) / 5;
        }
        return newsPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
       
    }

    @Override
    public int getCount() {
        int count = 0;
        // Without a cursor, only the loading page is counted.
        if (mAnnouncesList == null) {
            count = 0;
        } else {
            if (fakeLoading.get()) {
                // While fakeLoading is set, the count is fixed at mColumnCount + 1, and the
                // loading page then makes it mColumnCount + 2.
                count = mColumnCount + 1;
            } else if (AppUtil.isTabletLayout(mContext) && AppUtil.isLandscapeLayout(mContext)) {
                // Every four pages show five items, because every fourth page shows two items.
                // Example: 9 items give 7 pages.
                int countTopItems = mAnnouncesList.getCount() - (mAnnouncesList.getCount() + 2) / 5;
                count = countTopItems;
            } else {
                count = mAnnouncesList.getCount();
            }
        }

        // The extra page is the loading page that instantiateItem builds for the last index, so 9
        // items on a landscape tablet give 8 pages.
        return count + 1;

    }

    public Camera.Size getImageSize() {
        return mImageSize;
    }

    public void setImageSize(Camera.Size mImageSize) {
        this.mImageSize = mImageSize;
    }

}
