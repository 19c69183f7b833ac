/*
 * Binds a news post cursor to list rows, each showing a title, a relative publication date and a
 * picture chosen by fallback. The caller hands over the cursor with setData and, for the fallback
 * picture, calls setFeed. For every row, getView moves the shared cursor to the row's position and
 * initPage reads that row from it. The post's own image is shown plainly; without one, the source
 * icon is blurred and darkened. Without either, the feed's icon is blurred once, and that bitmap
 * is kept in blurBitmap for every later row.
 */
package ru.dormelor.bestru.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anews.com.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.ui.view.BestImageView;
import ru.dormelor.bestru.utill.Blur;
import ru.dormelor.bestru.utill.DateUtil;
import ru.dormelor.bestru.utill.Settings;

public class FullNewsListAdapter extends BaseAdapter
{

	private Context             context;
	
	private Settings            mSettings;
	
	private DateUtil            dateutil;
	
	/**
	 * Cached blurred, darkened feed icon used as the last-resort picture; filled by the
	 * mImageLoadOptionsAnnounceBlur pre-processor and read directly by initPage.
	 */
	private Bitmap              blurBitmap;
	
	private DisplayImageOptions mImageLoadOptionsAnnounce;
	private DisplayImageOptions mImageLoadOptionsAnnounceBlur;
	private DisplayImageOptions mImageLoadOptionsAnnounceAlwaysBlur;
	
	private ImageLoader         imageLoader;
	
	private String              mEmptyImageUrl;
	
	private int scaleTitleSizeDefault = 0;
	/**
	 * Two scaled pixels converted to raw pixels; e.g. at a display scale of 2 this is 4, so small
	 * and large titles differ from the default by 4 px.
	 */
	private int scaleTextSizeOffset = 0;
	
	public FullNewsListAdapter(Context context) 
	{
		super();
		
		this.context = context; 
		
		dateutil  = new DateUtil(context);
		
		mSettings = new Settings(context);
		
		// The dimension is read in pixels, which is why getView sets text sizes with
		// COMPLEX_UNIT_PX.
		scaleTitleSizeDefault = (int) context.getResources().getDimension(R.dimen.announce_elem_listview_item_title_size);
		scaleTextSizeOffset   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, context.getResources().getDisplayMetrics());
		
		// Must run after context is set, since the options read an animation duration from its
		// resources.
		initImageOptions();
		imageLoader = ImageLoader.getInstance();
		
	}
	
	private void initImageOptions()
	{
		// The three option sets are identical except for the pre-processor, which decides whether
		// and how the loaded bitmap is blurred.
		int speedAnim = context.getResources().getInteger(R.integer.animation_image_loader);
		
		this.mImageLoadOptionsAnnounce = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.showImageForEmptyUri(R.drawable.no_photo)
		.showStubImage(R.drawable.no_photo)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new FadeInBitmapDisplayer(speedAnim))
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		this.mImageLoadOptionsAnnounceBlur = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.showImageForEmptyUri(R.drawable.no_photo)
		.showStubImage(R.drawable.no_photo)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new FadeInBitmapDisplayer(speedAnim))
		.displayer(new SimpleBitmapDisplayer())
		.preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap image) 
			{
				if(image != null)
				{
					// the blurred and darkened bitmap is built once and reused
					Bitmap blurT = blurBitmap;
					// Once the cache is filled, the incoming image is ignored and the first
					// blurred result is returned for every later load with these options.
					if(blurT == null)
					{
						blurT = Blur.fastblur(context, image, 15);
						if(blurT == null)
						{
							return null;
						}
						Canvas canvas = new Canvas(blurT);
						// Draws translucent black over the blur in place, so white row text stays
						// readable on it.
						canvas.drawColor(0x99000000);
						blurBitmap = blurT;
					}
					return blurBitmap;
				}
				return null;
			}
		})
		.build();
		
		this.mImageLoadOptionsAnnounceAlwaysBlur = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.showImageForEmptyUri(R.drawable.no_photo)
		.showStubImage(R.drawable.no_photo)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new FadeInBitmapDisplayer(speedAnim))
		.displayer(new SimpleBitmapDisplayer())
		.preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap image) 
			{
				if(image != null)
				{
					// Unlike the cached variant, each source icon is blurred separately because
					// icons differ per post.
					Bitmap blurT = Blur.fastblur(context, image, 15);
					if(blurT != null)
					{
						Canvas canvas = new Canvas(blurT);
						canvas.drawColor(0x99000000);
						return blurT;
					}
					
				}
				return null;
			}
		})
		.build();
		
	}


	
	private PostCursor announcelist;
	
	/**
	 * The cursor is kept, not copied, so moving it elsewhere changes what getItem returns.
	 */
	public void setData(PostCursor announceList)
	{
		announcelist = announceList;
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		return (announcelist == null)?0:announcelist.getCount();
	}

	@Override
	public PostCursor getItem(int pos) {
		
		// Returns the single shared cursor, repositioned; callers must read the row before asking
		// for another position.
		announcelist.moveToPosition(pos);
		return announcelist;
		
		
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, not database ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		FullNewsHolder holder;
		if (convertView == null) 
		{
			holder = new FullNewsHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_fullnews_list_item, parent, false);
			holder.imageIv   = (BestImageView)convertView.findViewById(R.id.page_view_full_news_list_item_iv_picture);
			holder.titleTv   = (TextView)convertView.findViewById(R.id.page_view_full_news_list_item_tv_title);
			holder.sourceTv  = (TextView)convertView.findViewById(R.id.page_view_full_news_list_item_tv_source);
			holder.dateBackTv = (TextView) convertView.findViewById(R.id.page_view_full_news_list_item_tv_date_title);
			
			// Font size is applied only when a row is first inflated; recycled rows keep the size
			// they were created with. Values other than 1, 2 or 3 leave the layout's default size.
			int newsFontSizeType = mSettings.getFontSize();
			
			switch (newsFontSizeType) {
			case 1:
				holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scaleTitleSizeDefault - scaleTextSizeOffset) );
				break;
			case 2:
				holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scaleTitleSizeDefault) );
				break;
			case 3:
				holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (scaleTitleSizeDefault + scaleTextSizeOffset) );
				break;
			}
			convertView.setTag(holder);
		} 
		else { holder = (FullNewsHolder) convertView.getTag(); }

		// Positions the shared cursor on this row before initPage reads its columns.
		PostCursor item = getItem(position);
		
    	initPage(item, holder, position);
    	
		return convertView;
	}
	
	private void initPage(PostCursor announce, FullNewsHolder holder, int position)
	{
		
    	final TextView titleTv = holder.titleTv;
    	
		titleTv.setText(announce.getTitle());
		// Posted so it runs after layout, when the measured height is known.
		titleTv.post(new Runnable() {
			@Override
			public void run() {
				// Fits as many whole lines as the view height allows; e.g. height 100 with padding
				// 10 and 10 and line height 25 gives 80 / 25 = 3 lines.
				int h = titleTv.getMeasuredHeight() - titleTv.getPaddingTop() - titleTv.getPaddingBottom();
				int countLines = h/titleTv.getLineHeight(); 
				titleTv.setMaxLines( (countLines > 0)?countLines:0 );
			}
		});
		
		String imgUrl    = announce.getImageUrl();
		String imgSource = announce.getSourceIcon();
	
		if(imgUrl != null && imgUrl.length() > 0 ) 
		{
			
			// The source name is hidden when the post has its own picture and shown over blurred
			// icons otherwise.
			holder.sourceTv.setVisibility(View.INVISIBLE);
			// Asks the image server for a copy sized to the row's width and height dimensions,
			// rounded to whole pixels.
			imgUrl = "http://img.feedpics.example?url=http://img.feedpics.example/media/" + announce.getImageUrl()+ "&w=" + Math.round(context.getResources().getDimension(R.dimen.full_news_list_item_width))+ "&h=" + Math.round(context.getResources().getDimension(R.dimen.full_news_list_item_height));
			imageLoader.displayImage(imgUrl, holder.imageIv, mImageLoadOptionsAnnounce);
			
		}
		else if(imgSource != null && imgSource.length() > 0)
		{
			holder.sourceTv.setVisibility(View.VISIBLE);
			holder.sourceTv.setText(announce.getSourceTitle());
			imgSource = "http://img.feedpics.example/media/" + imgSource; 
			imageLoader.displayImage(imgSource, holder.imageIv, mImageLoadOptionsAnnounceAlwaysBlur);
		}
		else
		{
			holder.sourceTv.setVisibility(View.VISIBLE);
			holder.sourceTv.setText(announce.getSourceTitle());
			// The first row with no image or source icon starts a load that fills blurBitmap;
			// later rows reuse it without loading.
			if(blurBitmap == null)
			{
				// bundled asset icons are loaded directly, feed icons from the image server
				imgUrl = (mEmptyImageUrl != null && mEmptyImageUrl.startsWith("assets://"))
						? mEmptyImageUrl
						: "http://img.feedpics.example/media/" + mEmptyImageUrl;
				imageLoader.displayImage(imgUrl, holder.imageIv, mImageLoadOptionsAnnounceBlur);
			}
			else
			{
				holder.imageIv.setImageBitmap(blurBitmap);
			}
		}
		
		// The publication date is multiplied by 1000, so the cursor's value is taken as seconds
		// and passed on as milliseconds.
		holder.dateBackTv.setText(dateutil.dateBack(announce.getPublicationDate() * 1000));

		
	}
	
	static class FullNewsHolder 
	{
		RelativeLayout commonRelative;
		BestImageView  imageIv;
		TextView       titleTv;
		TextView       sourceTv;
		TextView       dateBackTv;
	}
	
	/**
	 * A null feed leaves the previous icon in place. Three social feed ids map to bundled asset
	 * icons; any other feed uses its own icon path.
	 */
	public void setFeed(Feed curFeed)
	{
		if(curFeed != null)
		{
			if("facebook".equals(curFeed.getId()))
			{
				mEmptyImageUrl = "assets://social_feed_icons/facebook.png";
			}
			else if("vk-oauth".equals(curFeed.getId()))
			{
				mEmptyImageUrl = "assets://social_feed_icons/vkontakte.png";
			}
			else if("twitter".equals(curFeed.getId()))
			{
				mEmptyImageUrl = "assets://social_feed_icons/twitter.png";
			}
			else
			{
				mEmptyImageUrl = curFeed.getIcon();
			}
		}
	}
    
}
