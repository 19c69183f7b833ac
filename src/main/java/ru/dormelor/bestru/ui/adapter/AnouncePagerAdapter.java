/*
 * Builds each page from a pooled or newly inflated layout holding a left and a right announce. It
 * binds titles, descriptions, source, relative date and a resized preview image, with text sizes
 * chosen from the font setting. The final page shows the adapter's external state (loader, end
 * text or refresh button) instead of announces. Tapping an announce plays a flip animation and
 * then opens FullNewsActivity for a result, passing the announce id, its list index, category,
 * feed and captcha flag.
 */
package ru.dormelor.bestru.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.dormelor.bestru.data.category.FeedElement;
import ru.dormelor.bestru.data.category.IAnounceElement;
import ru.dormelor.bestru.data.category.ICategoryElement;
import ru.dormelor.bestru.loader.Constants;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.view.BestImageView;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.Logger;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.ViewUtil;

/**
 * The context passed in must be an Activity, because the constructor casts it.
 */
public class AnouncePagerAdapter extends AbsAnouncePagerAdapter implements Constants {

    //simple volley image listener
    private class DefaultImageListener implements com.android.volley.toolbox.ImageLoader.ImageListener {

        private ImageView imageView;
        public DefaultImageListener(ImageView iv) {
            imageView = iv;
        }

        @Override
        public void onErrorResponse(VolleyError error) {}

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response.getBitmap() != null) {
                imageView.setImageBitmap(response.getBitmap());
            }
        }

    }

    /**
     * Overwritten in initPage for font settings 1–3 (7, 6 or 5 lines). Other settings keep
     * whatever the last page used.
     */
    private int maxAnnounceLines = 6;

    private int mDisplayWidth;
    private final Activity mActivity;

    private RequestQueue mReguest;
    private Settings mSettings;

    //размер шрифта заголовка новости
    private int scaleTitleSizeDefault;
    //размер шрифта описания новости
    private int scaleDescSizeDefault;
    //смещение для размера шрифтов
    private int scaleTextSizeOffset;

    /**
     * Creates new adapter instance
     *
     * @param context
     * @param cat
     * @param feed
     * @param countVisiblePages
     */
    public AnouncePagerAdapter(Context context, ICategoryElement cat, FeedElement feed,
                               int countVisiblePages) {
        super(context, cat, feed, countVisiblePages);

        // A non-Activity context fails here with a ClassCastException.
        mActivity = (Activity) context;

        mDisplayWidth = ViewUtil.getDisplayWidth(mActivity);

        mSettings = new Settings(mActivity);

        // getDimension returns pixels, so these values and the offset are all in px.
        scaleTitleSizeDefault = (int) mActivity.getResources().getDimension(R.dimen.anounce_elem_text_title_size);
        scaleDescSizeDefault = (int) mActivity.getResources().getDimension(R.dimen.anounce_elem_text_description_size);
        // Converts 2sp to pixels; at a scale of 2 this gives 4px, added to or subtracted from the
        // default sizes.
        scaleTextSizeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, mActivity.getResources().getDisplayMetrics());
    }

    /**
     * Binds every page, cached or new, so a reused view always shows data for its new position.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        long before = System.currentTimeMillis();

        // Valid positions are 0..getCount()-1; anything else throws.
        if (position < 0 || position >= getCount()) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // Page 3 starts at announce index 6 and also shows index 7.
        int adjPosition = position << 1; //multiply by 2 to find anounce index

        // True only for the first page of a feed whose key is "vkontakte", and only while the
        // captcha flag is set.
        boolean isNeedCaptchaPage = mVkIsNeedCaptchaItem && ((adjPosition == 0) && ("vkontakte".equals(getFeed().getKey())));

        // A pooled page is used whenever one is still alive; inflation happens only on a cache
        // miss.
        View baseView = this.fetchFromCache();
        if (baseView == null) {
            baseView = this.getView(container, isNeedCaptchaPage);
        }

        // Runs on cached views too, which is why initPage resets the image and text settings.
        initNewsAnounce(baseView, adjPosition);

        // Now just add PageView to ViewPager and return it
        ((ViewGroup) container).addView(baseView, 0);
        // Logs how many milliseconds it took to build this page.
        Logger.logVerbose(TAG, "cat " + (mCategory != null ? mCategory.getKey() : "") +
                " " + (mFeedElement != null ? mFeedElement.mFeedKey : ";67") + " time on one page "
                + (System.currentTimeMillis() - before));
        return baseView;
    }

    private View getView(View container, boolean isShowVkCaptcha) {
        View baseView = mInflater.inflate(R.layout.page_view_anounce, null);

        return baseView;
    }

    /**
     * Binds the two announces starting at position to the page views.
     */
    private void initNewsAnounce(View baseView, int position) {
        // position is the even list index computed by instantiateItem.
        IAnounceElement leftElem = getAnounce(position);
        IAnounceElement rightElem = null;

        // Detects the final page for both list parities. With 10 announces, page index 8 gives
        // 10-1 == 9, so it is last. With 9 announces, index 6 gives 9-2 == 7, so it is last. Index
        // 6 of 10 matches neither test.
        boolean isLastElement = ((mAnnouncesList.size() - 1 == position + 1) || (mAnnouncesList.size() - 2 == position + 1));

        // With an odd count, the last left announce can have no partner.
        if (position + 1 < mAnnouncesList.size()) {
            rightElem = getAnounce(position + 1);
        }

        //ищем элементы
        final RelativeLayout commonRelative = ((RelativeLayout) baseView.findViewById(R.id.page_view_anounce_main_lay));
        //левая новость
        final TextView textTitleLeft = ((TextView) baseView.findViewById(R.id.page_view_anounce1_tv_title));
        final TextView textAnounceLeft = ((TextView) baseView.findViewById(R.id.page_view_anounce1_tv_anounce));
        final TextView textDateBackLeft = ((TextView) baseView.findViewById(R.id.page_view_anounce1_tv_date_title));
        final TextView textSourceTitleLeft = ((TextView) baseView.findViewById(R.id.page_view_anounce1_tv_source_title));
        final BestImageView pictureLeft = ((BestImageView) baseView.findViewById(R.id.page_view_anounce1_iv_picture));
        //правая новость
        final TextView textTitle = ((TextView) baseView.findViewById(R.id.page_view_anounce2_tv_title));
        final TextView textAnounceRight = ((TextView) baseView.findViewById(R.id.page_view_anounce2_tv_anounce));
        final TextView textDateBackRight = ((TextView) baseView.findViewById(R.id.page_view_anounce2_tv_date_title));
        final TextView textSourceTitleRight = ((TextView) baseView.findViewById(R.id.page_view_anounce2_tv_source_title));
        final BestImageView pictureRight = ((BestImageView) baseView.findViewById(R.id.page_view_anounce2_iv_picture));
        //лоадер
        ImageView imgLoading = (ImageView) baseView.findViewById(R.id.imgLoading);
        //надпись конец
        TextView textEndAnnounces = (TextView)baseView.findViewById(R.id.textEndAnnounces);
        //кнопка для перезапуска обновления новостей
        Button btnRefresh = (Button)baseView.findViewById(R.id.btnRefresh);

        // Rebinds the shared loading views to this page, so state changes apply here.
        initLoading(commonRelative, imgLoading, textEndAnnounces, btnRefresh);

        // Every page except the final one shows its announces.
        if(!isLastElement) {
            setInnerState(STATE_SHOW_ANNOUNCES);
            if (leftElem != null) {
                // Each side gets its own listener holding its list index, so the two halves open
                // different announces.
                setOnClickToViews(new OnAnnounceClick(position, mFeedElement, mCategory),
                        textTitleLeft, textAnounceLeft, textDateBackLeft, textSourceTitleLeft, pictureLeft);

                initPage(leftElem, position, textTitleLeft, textAnounceLeft,
                        textSourceTitleLeft, textDateBackLeft, pictureLeft);
            }

            if (rightElem != null) {
                setOnClickToViews(new OnAnnounceClick(position + 1, mFeedElement, mCategory),
                        textTitle, textAnounceRight, textDateBackRight, textSourceTitleRight, pictureRight);

                initPage(rightElem, position + 1, textTitle, textAnounceRight,
                        textSourceTitleRight, textDateBackRight, pictureRight);
            }
        }
        else{
            // The final page shows the state stored through setState instead of its announces.
            setInnerState(getState());
        }
    }

    /**
     * Binds one announce into one half of the page.
     */
    private void initPage(IAnounceElement anounce, int position, TextView textTitle, TextView textAnounce,
                          TextView textSourceTitle, TextView textDateBack, ImageView picture){
        textTitle.setText(anounce.getTitle());

        //установка размеров текста
        int newsFontSizeType = mSettings.getFontSize();
        // Settings 1, 2 and 3 give smaller, default and larger text. Any other value leaves the
        // sizes from the previous binding.
        switch(newsFontSizeType){
            case 1:
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTitleSizeDefault - scaleTextSizeOffset);
                textAnounce.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDescSizeDefault - scaleTextSizeOffset);
                maxAnnounceLines = 7;
                break;
            case 2:
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTitleSizeDefault);
                textAnounce.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDescSizeDefault);
                maxAnnounceLines = 6;
                break;
            case 3:
                textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTitleSizeDefault + scaleTextSizeOffset);
                textAnounce.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDescSizeDefault + scaleTextSizeOffset);
                maxAnnounceLines = 5;
                break;
        }

        // Fixing the title at three lines keeps both halves aligned whatever the title length.
        textTitle.setLines(3);
        textTitle.setMaxLines(3);

        textSourceTitle.setMaxLines(1);

        // The placeholder is reset first because the view may come from the page cache.
        picture.setImageResource(R.drawable.no_photo);

        // An empty image URL hides the picture and shows the description text instead.
        if (anounce.getMainImageSmall().length() > 0) {
            picture.setVisibility(View.VISIBLE);

            // Asks for an image half the display width wide and as tall as the anounce_image_size
            // dimension.
            String anounceImageUrl = "http://img.newsportal.example?url=" + Uri.encode(anounce.getMainImageSmall()) + "&w="
                    + Math.round(mDisplayWidth / 2) + "&h=" + Math.round(mActivity.getResources()
                    .getDimension(R.dimen.anounce_image_size));

            // Uses the static loader with the announce options: no_photo is shown while loading,
            // and the image fades in when it arrives.
            this.imageLoader.displayImage(anounceImageUrl, picture,
                    mImageLoadOptionsAnounce, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Failures are only logged; the stub image stays in place.
                    Logger.logVerbose("imageurl", "onLoadingFailed : " + s);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // The description and its line count are set only in this branch, where no picture
            // takes up the space.
            picture.setVisibility(View.GONE);

            textAnounce.setText(anounce.getAnounce());
            // Line count comes from the font switch above; e.g. the large font allows 5 lines.
            textAnounce.setLines(maxAnnounceLines);
            textAnounce.setMaxLines(maxAnnounceLines);
        }

        // Source title and date are set only when a feed is present.
        if (mFeedElement != null) {
            String sourceTitle = mFeedElement.getTitle();
            if (sourceTitle != null)
                textSourceTitle.setText(sourceTitle);

            // The publication date is in seconds and is multiplied by 1000 to get milliseconds.
            textDateBack.setText(DateUtil.dateBack(anounce.getPublicationDate().longValue() * 1000L));
        }
    }

    @Override
    public void clear() {
        // Does not call notifyDataSetChanged; the caller decides when the pager refreshes.
        this.mCategory = null;
        this.mFeedElement = null;
        mAnnouncesList.clear();
    }

    /**
     * Holds the list index, feed and category that were current when the page was bound.
     */
    class OnAnnounceClick implements View.OnClickListener {
        private int position;
        private FeedElement feed;
        private ICategoryElement category;

        public OnAnnounceClick(int position, FeedElement feed, ICategoryElement category) {
            this.position = position;
            this.feed = feed;
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            // The activity starts only after the flip animation runs the callback.
            AnimationManager.INSTANCE.flipit(v, new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(mActivity, FullNewsActivity.class);
                    // The id is read from the list at click time, using the stored index.
                    i.putExtra("announce_id", mAnnouncesList.get(position).getId());
                    i.putExtra("position", position);
                    i.putExtra("category", category);
                    i.putExtra("feed", feed);
                    i.putExtra("vkNeedCaptcha", mVkIsNeedCaptchaItem);
                    // Opens the full article for a result with request code 1001.
                    mActivity.startActivityForResult(i, 1001);
                }

            });
        }
    }
}
