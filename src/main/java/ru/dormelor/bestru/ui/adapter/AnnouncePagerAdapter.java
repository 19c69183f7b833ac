/*
 * Supplies pages of news announces to a ViewPager: one page per row of the PostCursor
 * mAnnouncesList, plus a trailing loading page. The constructor resolves colors and image sizes
 * once. instantiateItem picks one of four layout variants from two things: whether the position
 * falls among the first mColumnCount pages, and whether an image is shown. It reuses a view that
 * caching() stored under the matching key, or inflates a new one, and binds it through
 * AnnounceHolder. When the cursor is empty, the position is past its end or fakeLoading is set, it
 * returns a loading page bound by LoadingPageHolder instead. A click on an announce flips the view
 * and then opens FullNewsActivity for that position.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import anews.com.R;

import ru.dormelor.bestru.data.Category;
import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.ui.FullNewsActivity;
import ru.dormelor.bestru.ui.view.BestImageView;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.AnimationManager;
import ru.dormelor.bestru.utill.AppUtil;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.ViewUtil;

/**
 * Адаптер пейджера с новостями<br>
 * 
 */

public class AnnouncePagerAdapter extends AbsAnnouncePagerAdapter {

	public final static String TAG = AnnouncePagerAdapter.class.getSimpleName();
	/**
	 * Cache keys. caching() and instantiateItem use the same key for the same position range and
	 * layout, so a stored view is only reused on a page of its own kind. The two plain-layout keys
	 * are written as literals inside those methods.
	 */
	private final static String START_LOADING_PAGE_CASHE = "start_loading_page_cashe";
	private final static String LOADING_PAGE_CASHE = "loading_page_cashe";
	private final static String START_IMAGE_CASHE = "start_image_cashe";
	private final static String IMAGE_CASHE = "image_cashe";
	private DateUtil dateutil;
	private int mDisplayWidth;
	private int announceTextTitle ;
	private int titleAnnounce ;
	private int annoucesSource;
	private int announceBackground ;
	private int titleAnnounceReaded ;
	private int announceSourceReaded ;
	private int announceBackgroundReaded ;
	private int announceTextTitleReaded ;
	private int announceImageSize ;
	private int announceImageWidth ;
	private int announceImageSizeHeight ;
	private int spec ;
	private static final int CACHE_LIST_SIZE = 11;

	// constructor

	/**
	 * Конструктор страницы
	 * 
	 * @param context
	 *            контекст
	 * @param cat
	 *            категория
	 * @param feedElement
	 *            источник новостей
	 * @param selectedElement
	 *            количество видимых страниц
	 * @param fromPreview
	 *            не используется
	 */
	public AnnouncePagerAdapter(FragmentActivity context, Category cat, Feed feedElement, int selectedElement, boolean fromPreview) {
		super(context, cat, feedElement, selectedElement);
		mDisplayWidth = ViewUtil.getDisplayWidth(mContext);
		mColumnCount = mContext.getResources().getInteger(R.integer.announce_column_count);
		dateutil = new DateUtil(mContext);
		Resources r = context.getResources();
		// получаем значения из ресурсов
		announceTextTitle = r.getColor(R.color.announce_text_title);
		titleAnnounce = r.getColor(R.color.title_announce);
		annoucesSource = r.getColor(R.color.announce_source);
		announceBackground = r.getColor(R.color.announce_background);
		titleAnnounceReaded = r.getColor(R.color.title_announce_readed);
		announceSourceReaded = r.getColor(R.color.announce_source_readed);
		announceBackgroundReaded = r.getColor(R.color.announce_background_readed);
		announceTextTitleReaded = r.getColor(R.color.announce_text_title_readed);
		announceImageSize = Math.round(r.getDimension(R.dimen.announce_image_size));
		// Integer division happens before rounding, so a 1081 px display gives 540.
		announceImageWidth = Math.round(mDisplayWidth/2);
		announceImageSizeHeight = Math.round(r.getDimension(R.dimen.announce_image_size_height));
		// Tablet pages share the display width between columns and are then shrunk by 1.5. For
		// example, 1200 px and 3 columns gives 1200/3 = 400, and 400/1.5 = 266 px. Phones use a
		// fixed dimension resource instead.
		int dimen = 0;
		if(AppUtil.isTabletLayout(context)){
			dimen = (int)(mDisplayWidth/mColumnCount/1.5f);
		}
		else{
			dimen = mContext.getResources().getDimensionPixelSize(R.dimen.announce_elem_size);
		}
		spec = View.MeasureSpec.makeMeasureSpec(dimen, View.MeasureSpec.EXACTLY);
	}

	/**
	 * Вызывается перед показом страницы загрузки
	 */
	protected void preinitState() {
	}

	/**
	 * Кэширование вьюшек
	 */
	@Override
	protected void caching(int pos, Object obj) {
		// The view id tells loading pages from announce pages, and the picture-layout root id
		// tells image pages from plain ones. The position decides start versus regular cache,
		// mirroring the choice made in instantiateItem.
		View v = (View) obj;
		// сохраним в кэш список загруженных вью
		switch (v.getId()) {
		case R.id.root_announce_loading:
			if (pos < mColumnCount)
				addToCache(v, LOADING_PAGE_CASHE);
			else
				addToCache(v, START_LOADING_PAGE_CASHE);
			break;
		default:
			if (pos < mColumnCount) {
				if (v.getId() == R.id.page_view_announce_root_with_image)
					addToCache(v, START_IMAGE_CASHE);
				else
					addToCache(v, "start_cache");
			} else {
				if (v.getId() == R.id.page_view_announce_root_with_image)
					addToCache(v, IMAGE_CASHE);
				else
					addToCache(v, "default_cash");
			}
			break;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// проверим задействуем ли мы default представление или нужно загрузить кэш
		int size = mAnnouncesList.getCount();
		View page = null;
		// A loading page is used when there are no news yet, when the position is the extra page
		// past the last row, or while fakeLoading is set.
		boolean needLoad = (size<=0) || (position>=size) || fakeLoading.get();
		if (!needLoad){
			PostCursor announce = getAnnounce(position);
			//информация для дополнительной отрисовки страниц
			String imgUr = announce.getImageUrl();
			 // Requires a non-null, non-empty image URL. Together with the images setting, this
			 // chooses the picture layout.
			 boolean mustBeShowImg =
			 (imgUr!=null)&&(
					 (imgUr+"").length()>0);
			boolean mustBeShown = mSettings.isShowImages() && mustBeShowImg;
			// Если мы находимся на стартовой странице, то возьмем из кэша специальные объекты
			if (position < mColumnCount) {
				if (mustBeShown) { 
					page = fetchFromCache(START_IMAGE_CASHE); 
					
				} else 
					page = fetchFromCache("start_cache");
				
			} else {
				if (mustBeShown)
					page = (View) fetchFromCache(IMAGE_CASHE);
				else
					page = (View) fetchFromCache("default_cash");
			}
			
			
			// On a cache miss, inflate the layout that matches mustBeShown. Its root id later
			// sends the view back to the right cache in caching().
			if(page==null){
				if(mustBeShown)
					page = mInflater.inflate(R.layout.page_view_announce_with_image, container, false);
				else 
					page = mInflater.inflate(R.layout.page_view_announce, container, false);		
			}
			initNewsAnnounce(page, position, announce);
		}else {
			L.d("instantiateItem (size <= 0) = "+(size<=0)+" (position >= getCount() - 1 ) = "+(position >= getCount() - 1)+" (position>=size) = "+(position>=size));
			L.d("instantiateItem position = "+position+" getCount() - 1 = "+(getCount() - 1));
			preinitState();
			// Loading pages follow the same split by position as announce pages, using the two
			// loading keys.
			if (position < mColumnCount)
				page = (View) fetchFromCache(LOADING_PAGE_CASHE);
			else
				page = (View) fetchFromCache(START_LOADING_PAGE_CASHE);

			LoadingPageHolder holder = null;
			// A freshly inflated loading view gets its holder as tag. A cached one already carries
			// it from an earlier call.
			if (page == null) {
				page = mInflater.inflate(R.layout.page_view_announce_loading, container, false);
				holder = new LoadingPageHolder(page);
				page.setTag(holder);
			} else
				holder = (LoadingPageHolder) page.getTag();

			holder.populateView();
		}
		// The page is attached here, and the same view object is returned as the pager's key for
		// it.
		container.addView(page, 0);
		return page;
	}

	private void initNewsAnnounce(View page, int position, PostCursor announce) {
		// The holder is kept in the view tag, so a recycled view skips the findViewById lookups.
		// Only announce views reach this method.
		AnnounceHolder holder = (AnnounceHolder) (page.getTag() != null ? page.getTag() : null);
		// если еще не создавался
		if (holder == null) {
			holder = new AnnounceHolder(page);
			page.setTag(holder);
		}
		if (announce != null) {
			// A new listener is made on each bind, so a recycled view opens the position it now
			// shows, not the one it showed before.
			setOnClickToViews(new OnAnnounceClick(position, mFeedElement), page);
			holder.populateView(announce, position);
		}
	}

	/**
	 * Холдер для страницы с анонсом <br>
	 * реализует отображение анонса на странице
	 * 
	 */
	private class AnnounceHolder {

		private View page;
		private TextView titleTv;
		private TextView announceTv;
		private ImageView dateBackImage;
		private TextView dateBackTv;
		private TextView sourceTitleTv;
		private BestImageView imageIv;
		private BestImageView imgLoadingIv;
		private RelativeLayout ll;
		private View mPageViewAnnounceShadow;
		private View announceShadow;
		
		private String fourSlash = "\n\n\n\n";
		private String threeSlash = "\n\n\n";
		private String twoSlash = "\n\n";
		private String oneSlash = "\n";
		private final Map<TextView, Runnable> pendingTexts = new HashMap<TextView, Runnable>();
		
		/**
		 * The picture layout is recognised by the presence of its image view. In that layout the
		 * announce text is hidden, and the title is limited to 4 lines on tablets or fixed at 3 on
		 * phones. The plain layout gets a 4-line title and font sizes from getFontSize and
		 * getDescriptionFontSize.
		 */
		public AnnounceHolder(View page) {
			super();
			this.page = page;
			dateBackImage = (ImageView) page.findViewById(R.id.page_view_announce1_iv_date_icon);
			titleTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_title2);
			announceTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_announce);
			dateBackTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_date_title);
			sourceTitleTv = (TextView) page.findViewById(R.id.page_view_announce1_tv_source_title);
			imageIv = (BestImageView) page.findViewById(R.id.page_view_announce1_iv_picture);
			imgLoadingIv = (BestImageView) page.findViewById(R.id.page_view_announce1_iv_loading);
			ll = (RelativeLayout) page.findViewById(R.id.page_view_announce_data_cont);
			mPageViewAnnounceShadow = page.findViewById(R.id.page_view_announce_shadow);
			
			
			// в разметке с картинкой текст анонса не показывается
			if (imageIv != null) {
				announceTv.setVisibility(View.GONE);
				if (AppUtil.isTabletLayout(mContext)) {
					titleTv.setMaxLines(4);
					
				} else
					titleTv.setLines(3);
				
			} else {
				
				titleTv.setLines(4);
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getFontSize());
				announceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDescriptionFontSize());
					
				
			}
			
		}

		public void populateView(PostCursor announce, int position) {

			// While the feed item is loading, texts are set at once. Otherwise each text is posted
			// with a short delay (5, 10, 15 or 20 ms).
			boolean loading = mFeedItem.isLoading();

			String title = announce.getTitle();
			setText(titleTv,title,5,loading);
			// подгоняем количество строк анонса под высоту поля
			int measuredHeight = announceTv.getMeasuredHeight();
			if(measuredHeight==0)
				announceTv.setLines(10);
			else{
				measuredHeight-=(announceTv.getPaddingTop()+announceTv.getPaddingBottom());
				int linesCount = measuredHeight/announceTv.getLineHeight();
				if(linesCount>0)
					announceTv.setLines(linesCount);
			}
			// цвета зависят от того, прочитана ли новость, и от разметки
			if(announce.isReaded() && AppUtil.isTabletLayout(mContext) && imageIv!=null){
				titleTv.setTextColor(announceTextTitle);
				announceTv.setTextColor(titleAnnounce);
				sourceTitleTv.setTextColor(annoucesSource);
				page.setBackgroundColor(announceBackground);
			}else if(announce.isReaded() && AppUtil.isTabletLayout(mContext) && imageIv==null){
				titleTv.setTextColor(announceTextTitle);
				announceTv.setTextColor(titleAnnounceReaded);
				sourceTitleTv.setTextColor(announceSourceReaded);
				page.setBackgroundColor(announceBackgroundReaded);
			}else if(announce.isReaded()){
				titleTv.setTextColor(announceTextTitleReaded);
				announceTv.setTextColor(titleAnnounceReaded);
				sourceTitleTv.setTextColor(announceSourceReaded);
				page.setBackgroundColor(announceBackgroundReaded);
			}else{
				titleTv.setTextColor(announceTextTitle);
				announceTv.setTextColor(titleAnnounce);
				sourceTitleTv.setTextColor(annoucesSource);
				page.setBackgroundColor(announceBackground);
			}
			
			if (imageIv != null) {
				// The placeholder is set first, so a recycled view does not show the previous
				// picture while the new one loads.
				imageIv.setImageResource(R.drawable.no_photo);
				if(AppUtil.isTabletLayout(mContext)&& ll!=null){
						ll.setGravity(Gravity.BOTTOM);
						mPageViewAnnounceShadow.setVisibility(View.VISIBLE);
				}
				if (imageMustBeShowed) {
					String imgUrl;
					// The image path is wrapped in a resizing request. Its width is
					// announceImageSize on tablets and half the display width on phones; its
					// height is always announceImageSizeHeight. Read news load with the grey
					// display options.
					if(AppUtil.isTabletLayout(mContext)){
				        String img = "http://img.portal.example/media/"+announce.getImageUrl();
						imgUrl = "http://img.portal.example?url="+img+"&w="+announceImageSize+"&h="+announceImageSizeHeight;	
					}else{
						String img = "http://img.portal.example/media/"+announce.getImageUrl();
					    imgUrl = "http://img.portal.example?url="+img+"&w="+announceImageWidth+"&h="+announceImageSizeHeight;				
					}
					if(announce.isReaded()){
						imageLoader.displayImage(imgUrl, imageIv, mImageLoadOptionsAnnounceGrey);
					}else{
						imageLoader.displayImage(imgUrl, imageIv, mImageLoadOptionsAnnounce);	
					}
					
				}
			} else {
				if(AppUtil.isTabletLayout(mContext)&& announceShadow!=null){
					announceShadow.setVisibility(View.INVISIBLE);
				}
				
				String announceStr = announce.getAnnounce();
				// An empty or null announce clears the text, so a recycled view does not keep the
				// previous announce.
				if(announceStr!= null && !announceStr.isEmpty()){							
					setAnnounceText(announceTv, announceStr, 10, loading);											
				}else
					announceTv.setText("");
					
				if(AppUtil.isTabletLayout(mContext)){
					ll.setGravity(Gravity.TOP);
				}
			}
			Feed feed = null;
			// No source title is written for the favorites feed or when there is no feed.
			if (mFeedElement != null && !"favorites_feed".equals(mFeedElement.getId()))
				feed = mFeedElement;
			if (feed != null) {
				String sourceTitle = feed.getTitle();
				if (sourceTitle != null) {
					setText(sourceTitleTv,sourceTitle,15,loading);
				}
			}

			
			// The date is shown only while the feed item is not loading.
			showDateBack(!mFeedItem.isLoading(), imgLoadingIv, dateBackTv, dateBackImage);
			// Publication time is stored in seconds. Multiplying by the long 1000L gives
			// milliseconds without int overflow.
			String dateBack = dateutil.dateBack(announce.getPublicationDate() * 1000L);
			
			setText(dateBackTv," " + dateBack,20,loading);

			
		}

		/**
		 * pendingTexts holds at most one delayed runnable per view. put returns the runnable it
		 * replaces, which is removed from the view's queue before the new one is posted. This
		 * keeps an older delayed text from landing after a newer bind. The loading branch cancels
		 * any pending text and writes directly.
		 */
		private void setText(TextView view, String title, int time, boolean loading) {
			
			if(loading){
				view.removeCallbacks(pendingTexts.remove(view));
				view.setText(title);
			}else{
				Runnable pending = new Runnable() {
					
					@Override
					public void run() {
						view.setText(title);
					}
				};
				view.removeCallbacks(pendingTexts.put(view, pending));
				view.postDelayed(pending, time);
				
			}
		}
		
		/**
		 * The announce is cut to its first 500 characters: 800 chars gives 500, 120 gives all 120.
		 * It is then placed after the newline prefix from appendSlash, either at once or after a
		 * delay, with the same per-view cancellation as setText.
		 */
		private void setAnnounceText(final TextView view, final String announce, int time, boolean loading) {
			
			if(loading){
				view.removeCallbacks(pendingTexts.remove(view));
				StringBuilder stringBuilder = appendSlash();
				stringBuilder.append(announce.substring(0, Math.min(500, announce.length())));
				view.setText(stringBuilder.toString());
			}else{
				Runnable pending = new Runnable() {
					
					@Override
					public void run() {
						StringBuilder stringBuilder = appendSlash();
						stringBuilder.append(announce.substring(0, Math.min(500, announce.length())));
						view.setText(stringBuilder.toString());
						
					}
				};
				view.removeCallbacks(pendingTexts.put(view, pending));
				view.postDelayed(pending, time);
				
			}
		}
		
		/**
		 * Builds one newline per title line: 1, 2 or 3 lines give that many. Any other count,
		 * including 0 before the title is laid out, gives four.
		 */
		private StringBuilder appendSlash() {
			StringBuilder stringBuilder = new StringBuilder();
			switch (titleTv.getLineCount()) {
			case 1:
				stringBuilder.append(oneSlash);
				break;
			case 2:
				stringBuilder.append(twoSlash);
				break;

			case 3:
				stringBuilder.append(threeSlash);
				break;

			default:
				stringBuilder.append(fourSlash);
				break;
			}
			return stringBuilder;
		}

	}

	/**
	 * Keeps the position and feed captured at bind time for use when the click happens.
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
			// The analytics event is sent right away. The activity opens only after the flip
			// animation runs its callback.
			Analytics.trackEvent(mContext, "active_category", "Announce", "Open feed",
					feed != null ? feed.getTitle() : null,
							Analytics.buildParamsForActiveCategory(mContext, feed));
			AnimationManager.INSTANCE.flipit(v, new Runnable() {
				@Override
				public void run() {
					openFullNews(position, feed);
				}
			});
		}

	}

	private void openFullNews(int position, Feed feed) {
		Intent i = new Intent(mContext, FullNewsActivity.class);
		PostCursor announceElement = mAnnouncesList;
		// The cursor is checked again at click time, since it can hold fewer rows than when the
		// page was bound. It is then moved to the position so getId returns that row. The activity
		// is started with request code 10.
		if (announceElement.getCount() > position) {
			announceElement.moveToPosition(position);
			i.putExtra("announce_id", announceElement.getId());
			i.putExtra("position", position);
			i.putExtra("feed", feed);
			i.putExtra("vkNeedCaptcha", false);
			mContext.startActivityForResult(i, 10);
		}
	}
	/**
	 * Looks up the loading page's views once. populateView passes the current feed item state and
	 * these views to initLastPage, which decides what the page shows.
	 */
	private class LoadingPageHolder {
		private ImageView loadingImg;
		private RelativeLayout loadingImgBg;
		private TextView textFinish;
		private ImageView refresh;

		public LoadingPageHolder(View view) {
			loadingImg = (ImageView) view.findViewById(R.id.imgLoading);
			loadingImgBg = (RelativeLayout) view.findViewById(R.id.imgLoadingBg);
			textFinish = (TextView) view.findViewById(R.id.textEndAnnounces);
			refresh = (ImageView) view.findViewById(R.id.btnRefresh);
		}

		public void populateView() {
			int state = mFeedItem.getState();
			initLastPage(state, loadingImg, textFinish, refresh, loadingImgBg);
		}
	}

	/**
	 * Возвращает количество страниц: новости плюс страница загрузки. Пока новости не получены,
	 * устанавливается стандартное для разметки количество
	 */
	@Override
	public int getCount() {
		// Normally one page per news item plus the loading page, e.g. 20 news give 21 pages. While
		// fakeLoading is set, or while state is 1 with no rows, mColumnCount + 1 placeholder pages
		// are reported instead, e.g. 4 for 3 columns.
		if (mAnnouncesList == null)
			return 0;
		else {
			// количество реальных новостей и одна дополнительная страница загрузки
			int size = mAnnouncesList.getCount();
			int state = mFeedItem.getState();
			return (!fakeLoading.get() && (state != 1 || size != 0) ? size + 1 : mColumnCount + 1);		
		}
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes 1/mColumnCount of the pager, and the first mColumnCount pages take 0.01
		// less. For example, with 2 columns and a base width of 1, the first two pages get 0.49
		// and later ones 0.5.
		if (position < mColumnCount)
			return super.getPageWidth(position) * (1f / mColumnCount) - 0.01f;
		else
			return super.getPageWidth(position) * (1f / mColumnCount);
	}

	
	
}
