/*
 * Feeds a news list view in which an optional image carousel sits above rows of news items. When
 * slides exist, row 0 is the carousel and every later position maps to newsList at position minus
 * one; each news row picks one of five layouts from its type. getView inflates a layout and its
 * holder, or reuses the holder kept in the view's tag, then binds the row's data. The carousel row
 * builds a ViewPager each time it is bound and starts one timer that moves it on every three
 * seconds until setAdded(false) is called. Clicks on news rows and on slide images open a detail
 * activity with the item's id and title.
 */
package cn.ralvirel.yggk.main.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapUtil;
import cn.ralvirel.yggk.controller.util.bitmaputil.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsItemFrontPageAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Both lists are read on every count and bind, so neither may be null when the list asks for
	 * rows.
	 */
	private List<Slide> slideList = null;
	private List<News> newsList = null;

	/**
	 * Pager index the auto-scroll last moved to; 1 is the first real slide, because index 0 holds
	 * a copy of the last slide. Manual swipes do not change it.
	 */
	private int currentPage = 1;
	/**
	 * True while a scroll timer is running, so binding the carousel row again does not start a
	 * second timer.
	 */
	private boolean isScroll = false;
	public NewsItemFrontPageAdapter(List<Slide> slideList, List<News> newsList) {
		this.slideList = slideList;
		this.newsList = newsList;
	}
	
	class ViewHolderNewsWithSummary {
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;

		/**
		 * Sets the text fields from the news item; setFB then shows or hides the label.
		 */
		public void set(News news) {

			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			setFB(news.is_hot, fbTextView);
		}
	}

	class ViewHolderNewsWithPic {
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		ImageView imageView;

		/**
		 * The image loads only when the first entry's URL is not empty, and imglist must hold at
		 * least one entry or get(0) throws.
		 */
		public void set(News news) {

			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			if (!news.imglist.get(0).image_url.equals("")) {
				BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView,ScreenUtil.dip2px(context, 95),ScreenUtil.dip2px(context, 72));
			}
			setFB(news.is_hot, fbTextView);
		}
	}

	class ViewHolderNewsOnlyTitle {
		TextView titleTextView;
		TextView dateTextView;
		TextView fbTextView;

		public void set(News news) {

			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			setFB(news.is_hot, fbTextView);

		}
	}

	class ViewHolderNewsImages {
		TextView titleTextView;
		TextView dateTextView;
		TextView fbTextView;
		ImageView imageView01;
		ImageView imageView02;
		ImageView imageView03;

		/**
		 * When imglist is empty, no image view is touched.
		 */
		public void set(News news) {

			titleTextView.setText(news.title);
			dateTextView.setText(news.date);

			// Loads up to three images. With fewer, a recycled row's remaining image views are
			// cleared.
			if (news.imglist.size() > 0) {

				BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView01, ScreenUtil.dip2px(context, 112), ScreenUtil.dip2px(context, 63));

				if (news.imglist.size() >= 2) {
					BitmapUtil.loadBitmap(news.imglist.get(1).image_url, imageView02, ScreenUtil.dip2px(context, 112), ScreenUtil.dip2px(context, 63));
				 
				} else {
					imageView02.setImageDrawable(null);
				}
				if (news.imglist.size() >= 3) {

					BitmapUtil.loadBitmap(news.imglist.get(2).image_url, imageView03, ScreenUtil.dip2px(context, 112), ScreenUtil.dip2px(context, 63));

				} else {
					imageView03.setImageDrawable(null);
				}
			}

			setFB(news.is_hot, fbTextView);
		}

	}

	class ViewHolderNewsVideo {
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		ImageView imageView;

		/**
		 * Reads imglist.get(0) without checking the size, so a video item needs at least one
		 * image.
		 */
		public void set(News news) {

			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView, ScreenUtil.dip2px(context, 95), ScreenUtil.dip2px(context, 72));

			setFB(news.is_hot, fbTextView);
		}
	}

	class ViewHolderViewPager {
		ViewPager viewPager;
	}

	/**
	 * Sits just above the news types 0 to 4, so all six row kinds fit within getViewTypeCount.
	 */
	private final int TYPE_SLIDE = 5;
	
	/**
	 * Once false, the running timer cancels itself on its next tick and scrollOnce schedules
	 * nothing.
	 */
	private boolean isAdded = true;
	
	public void setAdded(boolean isAdded){this.isAdded = isAdded;}
	
	// 定时自动滚动轮播图
	@SuppressLint("HandlerLeak")
	private void scrollOnce(final ViewPager mPager) {
		// 定义一个Handler，用于处理定时器线程与UI间通讯
		final Handler myHandler = new Handler() {
			// Runs on the thread that built the Handler, the UI thread calling getView, so the
			// pager may be changed here while the timer thread only sends messages.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // 表示图片滚动
					if (mPager != null) {
						// 切换到下一页，到末尾后回到第一页
						if (currentPage < slideList.size()) {
							currentPage++;
						} else {
							currentPage = 1;
						}
						// 将当前需要展示的图片设置给viewPager
						mPager.setCurrentItem(currentPage);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// 创建定时器
		final Timer timer = new Timer();
		// Sends a message on every tick, then stops the timer if the adapter was detached;
		// clearing isScroll lets a later bind start a new timer.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
				if(!isAdded){
					timer.cancel();
					isScroll = false;
				}
			}
		};
		// 开始定时滚动，每隔3秒滚动一次
		if(isAdded)
			timer.schedule(timerTask, 0, 3000);
	}

	@Override
	public int getCount() {
		// Example: 3 slides and 10 news give 11 rows, with the carousel at 0 and newsList.get(3)
		// at position 4.
		int count = newsList.size();
		
		if(slideList.size() != 0){
			count++;
		}

		return count;
	}
	
	@Override
	public int getViewTypeCount() {
		// News types 0 to 4 plus TYPE_SLIDE; the list needs every value from getItemViewType to be
		// below this count, so a news.type above 4 would not fit.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		if(slideList.size() != 0 && position == 0){
			return TYPE_SLIDE;
		}else{
			// Position 0 is only handled above when slides exist, so this cast is reached only for
			// news rows.
			News news = (News) getItem(position);
			return news.type;
		}
	}

	@Override
	public Object getItem(int position) {

		if (slideList != null && slideList.size() != 0) {

			if (position == 0 && slideList != null && slideList.size() != 0) {
				// The carousel row yields the whole slide list rather than a single item.
				return slideList;
			} else {
				return newsList.get(position - 1);
			}
		} else {
			return newsList.get(position);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set only when a row is inflated; the holders and both build methods read it, so they rely on
	 * at least one earlier inflation.
	 */
	private Context context = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderNewsWithSummary holderNewsSummary = null;
		ViewHolderNewsWithPic holderNewsPic = null;
		ViewHolderNewsOnlyTitle holderNewsTitle = null;
		ViewHolderNewsImages holderNewsImages = null;
		ViewHolderNewsVideo holderNewsVideo = null;
		ViewHolderViewPager holderViewPager = null;

		// The list hands back a convertView of the same type it had before, which is why the tag
		// can be cast from the type alone below.
		int type = getItemViewType(position);

		if (convertView == null) {
			context = parent.getContext();
			
			LayoutInflater mInflater = LayoutInflater.from(context);
			switch (type) {
			
			case 0:
				convertView = mInflater.inflate(R.layout.listitem_news_with_summary,parent, false);

				holderNewsSummary = new ViewHolderNewsWithSummary();
				holderNewsSummary.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
				holderNewsSummary.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
				holderNewsSummary.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
				holderNewsSummary.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
				convertView.setTag(holderNewsSummary);

				break;
			
			case 1:

				convertView = mInflater.inflate(R.layout.listitem_news_with_pic,parent, false);

				holderNewsPic = new ViewHolderNewsWithPic();
				holderNewsPic.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
				holderNewsPic.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
				holderNewsPic.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
				holderNewsPic.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
				holderNewsPic.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview_news_item);
				convertView.setTag(holderNewsPic);

				break;
			
			case 2:

				convertView = mInflater.inflate(R.layout.listitem_news_images,parent, false);

				holderNewsImages = new ViewHolderNewsImages();
				holderNewsImages.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);

				holderNewsImages.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
				holderNewsImages.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);

				holderNewsImages.imageView01 = (ImageView) convertView.findViewById(R.id.image01_news_item);
				holderNewsImages.imageView02 = (ImageView) convertView.findViewById(R.id.image02_news_item);
				holderNewsImages.imageView03 = (ImageView) convertView.findViewById(R.id.image03_news_item);

				convertView.setTag(holderNewsImages);

				break;
			
			case 3:

				convertView = mInflater.inflate(R.layout.listitem_news_title_only, parent, false);
				holderNewsTitle = new ViewHolderNewsOnlyTitle();
				holderNewsTitle.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
				holderNewsTitle.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
				holderNewsTitle.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
				convertView.setTag(holderNewsTitle);

				break;
			
			case 4:

				convertView = mInflater.inflate(R.layout.listitem_news_video, parent, false);
				holderNewsVideo = new ViewHolderNewsVideo();
				holderNewsVideo.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
				holderNewsVideo.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
				holderNewsVideo.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
				holderNewsVideo.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
				holderNewsVideo.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview_news_item);
				convertView.setTag(holderNewsVideo);

				break;
			case TYPE_SLIDE:
				// Inflated without a parent; the holder's pager is filled in at bind time, not
				// here.
				convertView = mInflater.inflate(R.layout.viewpager_slide_news_home, null,false);
				holderViewPager = new ViewHolderViewPager();
				convertView.setTag(holderViewPager);
				break;
			}
		} else {
			switch (type) {

			case 0:
				holderNewsSummary = (ViewHolderNewsWithSummary) convertView.getTag();
				break;
			case 1:
				holderNewsPic = (ViewHolderNewsWithPic) convertView.getTag();
				break;
			case 2:
				holderNewsImages = (ViewHolderNewsImages) convertView.getTag();
				break;
			case 3:
				holderNewsTitle = (ViewHolderNewsOnlyTitle) convertView.getTag();
				break;
			case 4:
				holderNewsVideo = (ViewHolderNewsVideo) convertView.getTag();
				break;
			case TYPE_SLIDE:
				holderViewPager = (ViewHolderViewPager) convertView.getTag();
				break;
			}
		}

		// Second pass binds data, whether the holder was just made or was taken from the tag.
		switch (type) {

		case 0:
			News news = (News) getItem(position);
			holderNewsSummary.set(news);
			break;
		case 1:
			news = (News) getItem(position);
			holderNewsPic.set(news);
			break;
		case 2:
			news = (News) getItem(position);
			holderNewsImages.set(news);
			break;
		case 3:
			news = (News) getItem(position);
			holderNewsTitle.set(news);
			break;
		case 4:
			news = (News) getItem(position);
			holderNewsVideo.set(news);
			break;
		case TYPE_SLIDE:
			// The carousel is rebuilt on every bind, with new pages and indicators made from the
			// current slide list.
			holderViewPager.viewPager = buildFocus(slideList, convertView);
			// A single slide gets no timer; with two or more, only the first bind while isScroll
			// is false starts one.
			if (slideList.size() > 1 && !isScroll) {
				isScroll = true;
				scrollOnce(holderViewPager.viewPager);
			}
			break;
		}

		return convertView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		Intent intent;
		
		// The lookup uses position minus one; it then goes through getItem's own slide offset.
		// Type 2 opens the image detail screen, and every other type opens the web detail screen
		// with its link and date.
		News news = (News) getItem(position - 1);

		if (news.type == 2) {
			intent = new Intent(parent.getContext(),NewsDetailImageActivity2.class);
			intent.putExtra("news_id", news.id);
			intent.putExtra("news_title", news.title);
		} else {
			intent = new Intent(parent.getContext(),NewsDetailWebActivity.class);
			intent.putExtra("news_url", news.link_url);
			intent.putExtra("news_id", news.id);
			intent.putExtra("news_title", news.title);
			intent.putExtra("news_date", news.date);
		}

		parent.getContext().startActivity(intent);

	}

	/**
	 * Builds one page and one indicator radio for each slide, plus separate copies of the first
	 * and last slides that go to FocuseViewAdapter. Real slides then sit at pager indices 1 to n.
	 */
	private ViewPager buildFocus(final List<Slide> slideList, View convertView) {
		final List<Slide> slides = slideList;
		ArrayList<View> aViews = new ArrayList<View>();
		final RadioGroup group = (RadioGroup) convertView
				.findViewById(R.id.page_state);
		LayoutInflater inflater = LayoutInflater.from(context);
		final TextView news_title_textView = (TextView) convertView
				.findViewById(R.id.news_title_textView);
		news_title_textView.setText(slides.get(0).title);
		// The first radio in the layout serves as a template for layout params before the group is
		// emptied, so the XML must hold at least one.
		RadioButton radioTemp = (RadioButton) group.getChildAt(0);
		group.removeAllViews();
		for (int i = 0; i < slideList.size(); i++) {
			View page = buildUrlImage(slideList.get(i));
			aViews.add(page);
			RadioButton pageStateRadio = (RadioButton) inflater.inflate(
					R.layout.page_state_radio, null);
			ViewGroup.LayoutParams params = radioTemp.getLayoutParams();
			pageStateRadio.setLayoutParams(params);
			group.addView(pageStateRadio);
		}
		// Checks the first indicator to match the first real page selected below; slides.get(0)
		// above likewise needs a non-empty list.
		RadioButton button = (RadioButton) group.getChildAt(0);
		button.setChecked(true);

		View firstItem = buildUrlImage(slideList.get(0));
		View lastItem = buildUrlImage(slideList.get(slideList.size() - 1));

		ViewPager mPager = (ViewPager) convertView.findViewById(R.id.viewpage);

		LinearLayout viewPagerWrapper = (LinearLayout) convertView.findViewById(R.id.view_pager_wrapper);

		ViewGroup.LayoutParams params = viewPagerWrapper.getLayoutParams();
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		// Keeps a 16:9 box from the screen width: 1080 pixels gives 1080*9/16 = 607 pixels high,
		// as integer division drops the half.
		params.height = width*9/16;
		viewPagerWrapper.setLayoutParams(params);

		FocuseViewAdapter adapter = new FocuseViewAdapter(aViews, mPager,
				firstItem, lastItem);

		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(adapter);

		// Starts on index 1, the first real slide, without animation, matching the initial value
		// of currentPage.
		mPager.setCurrentItem(1, false);

		// Added beside the carousel adapter, which stays the pager's listener and makes it loop;
		// the one a previous bind of this row added is dropped first.
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Example with 3 slides: page 2 checks indicator 1 and shows slides.get(1).title;
				// page 4 is a copy, getChildAt(3) is null, and the range check skips the title.
				System.out.println(group.getChildCount()
						+ "-----------------------------" + position);
				// Page n maps to indicator n-1. For the copy pages outside the real range
				// getChildAt returns null, and the checks skip them.
				RadioButton button = (RadioButton) group
						.getChildAt(position - 1);
				if (button != null)
					button.setChecked(true);

				if (position >= 1 && position <= slides.size())
					news_title_textView.setText(slides.get(position - 1).title);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		return mPager;
	}

	/**
	 * Makes one carousel page; it reads the context field, so it must run after a row has been
	 * inflated.
	 */
	private View buildUrlImage(final Slide slide) {
		View page = LayoutInflater.from(context).inflate(R.layout.pager_slide,
				null);
		ImageView urlImage = (ImageView) page.findViewById(R.id.urlImage);

		ViewGroup.LayoutParams params = urlImage.getLayoutParams();
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		// Same 16:9 height as the carousel wrapper, so each image fills the pager's height.
		params.height = width*9/16;
		urlImage.setLayoutParams(params);

		BitmapUtil.loadBitmap(slide.image_url, urlImage, 0, ScreenUtil.dip2px(
				context, 200));
		// A tap opens the web detail screen with the slide's own link, id and title, the same
		// extras a non-type-2 news row sends, apart from the date.
		urlImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NewsDetailWebActivity.class);
				intent.putExtra("news_url", slide.link_url);
				intent.putExtra("news_id", slide.id);
				intent.putExtra("news_title", slide.title);
				context.startActivity(intent);

			}
		});
		return page;

	}

	/**
	 * Values 0 to 4 are handled; for any other value, visibility and text stay as a recycled row
	 * left them.
	 */
	private void setFB(final int isHot, TextView textView) {
		switch (isHot) {
		case 0:
			textView.setVisibility(View.GONE);
			break;
		case 1:
			textView.setVisibility(View.VISIBLE);
			textView.setText("独家");

			break;
		case 2:
			textView.setVisibility(View.VISIBLE);
			textView.setText("热点");
			break;
		case 3:
			textView.setVisibility(View.VISIBLE);
			textView.setText("头条");
			break;
		case 4:
			textView.setVisibility(View.VISIBLE);
			textView.setText("专题");
			break;
		}
	}

}
