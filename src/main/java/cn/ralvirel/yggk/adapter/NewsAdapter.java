/*
 * Feeds a list view with News items, picking one of six row layouts from each item's type field
 * and keeping looked-up child views in holder objects stored as view tags. getItemViewType passes
 * that type to the list, so a recycled row only comes back for the same type, which lets getView
 * cast the tag without checking. Rows are inflated or reused first and filled in a second pass.
 * The adapter is also the click listener, shifting the clicked position by one before looking up
 * the item and opening a detail screen by its type.
 */
package cn.ralvirel.yggk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.main.news.NewsDetailImageActivity2;
import cn.ralvirel.yggk.main.news.NewsDetailWebActivity;

import java.util.List;

public class NewsAdapter extends BaseAdapter implements OnItemClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the count and rows follow the caller's list as it stands
	 * at each call.
	 */
	private List<News> mNewsList;

	public NewsAdapter(Context context, LayoutInflater inflater, List<News> list) {
		mContext = context;
		mInflater = inflater; // 使用Inflate对象对视图对象xml文件进行映射，获得视图对象
		mNewsList = list;
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType returns, here types 0 through 5, because the
		// list view keeps one recycle pool per type index.
		return 6;// 共6种布局文件，分别是
					// listitem_news_with_summary.xml,
					// listitem_news_with_pic.xml, listitem_news_images.xml,
					// listitem_news_title_only.xml, listitem_news_video.xml,
					// top_view_subject_activity.xml
	}

	@Override
	public int getItemViewType(int position) {
		// The raw type field becomes the view type, so a News with type 1 is only ever recycled
		// into a row inflated from the picture layout.
		News news = (News) getItem(position);
		return news.type;
	}

	/**
	 * 用于提供数据项
	 * 
	 * @param position
	 */
	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a slot, not a particular News.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets assigned; the other five stay null and no
		// switch below touches them.
		ViewHolderNewsOnlyTitle holderNewsTitle = null;
		ViewHolderNewsWithSummary holderNewsSummary = null;
		ViewHolderNewsWithPic holderNewsPic = null;
		ViewHolderNewsImages holderNewsimages = null;
		ViewHolderNewsVideo holderNewsVideo = null;
		ViewHolderTopView holderTopView = null;

		int type = getItemViewType(position);
		News news = (News) getItem(position);// 当前视图对象对应的数据对象
		if (convertView == null) {// 如果该视图对象还未初始化
			switch (type) {
			case 0:
				// attachToRoot is false so the parent supplies layout params while the list view
				// attaches the row itself.
				convertView = mInflater.inflate(
						R.layout.listitem_news_with_summary, parent, false);
				holderNewsSummary = new ViewHolderNewsWithSummary();
				holderNewsSummary.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview_news_item);
				
				convertView.setTag(holderNewsSummary);
				break;				
				
			case 3:
				convertView = mInflater.inflate(
						R.layout.listitem_news_title_only, parent, false);
				holderNewsTitle = new ViewHolderNewsOnlyTitle();
				holderNewsTitle.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview_news_item);
				
				convertView.setTag(holderNewsTitle);
				
				break;
				
			case 4:
				convertView = mInflater.inflate(
						R.layout.listitem_news_video, parent, false);
				holderNewsVideo = new ViewHolderNewsVideo();
				holderNewsVideo.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview_news_item);
				
				convertView.setTag(holderNewsVideo);
				
				break;				
				
			case 2:
				convertView = mInflater.inflate(R.layout.listitem_news_images,
						parent, false);
				holderNewsimages = new ViewHolderNewsImages();
				holderNewsimages.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview_news_item);
				
				convertView.setTag(holderNewsimages);
				
				break;
				
			case 1:
				convertView = mInflater.inflate(
						R.layout.listitem_news_with_pic, parent, false);
				
				holderNewsPic = new ViewHolderNewsWithPic();
				holderNewsPic.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview_news_item);
				
				convertView.setTag(holderNewsPic);
				break;
				
			case 5:
				convertView = mInflater.inflate(
						R.layout.top_view_subject_activity, parent, false);
				
				holderTopView = new ViewHolderTopView();
				holderTopView.imageView = (ImageView) convertView
						.findViewById(R.id.top_view_imageview_subject_actiivty);
				holderTopView.textView = (TextView) convertView
						.findViewById(R.id.top_view_textview_subject_actiivty);
				
				convertView.setTag(holderTopView);
				
				break;
			}

		} else {// 如果不为空，就不需要再次加载视图布局文件了，只需获取其中的元素即可
			// Because the list only hands back rows of the same view type, this tag is the holder
			// made in the matching case above.
			switch (type) {
			case 0:
				holderNewsSummary = (ViewHolderNewsWithSummary) convertView.getTag();
				break;

			case 3:
				holderNewsTitle = (ViewHolderNewsOnlyTitle) convertView.getTag();				
				break;
				
			case 4:
				holderNewsVideo = (ViewHolderNewsVideo) convertView.getTag();				
				break;
				
			case 2:
				holderNewsimages = (ViewHolderNewsImages) convertView.getTag();				
				break;
				
			case 1:
				holderNewsPic = (ViewHolderNewsWithPic) convertView.getTag();				
				break;
				
			case 5:
				holderTopView = (ViewHolderTopView) convertView.getTag();
				
				break;
			}	
		}
		
		// 通过news 将内容添充完整
		switch(type){
		// Types 0 to 4 each write just news.title into their title view.
		case 0:
			holderNewsSummary.titleTextView.setText(news.title);
			break;			
			
		case 3:				
			holderNewsTitle.titleTextView.setText(news.title);
			
			break;
			
		case 4:
			holderNewsVideo.titleTextView.setText(news.title);
			
			break;				
			
		case 2:
			holderNewsimages.titleTextView.setText(news.title);
			
			break;
			
		case 1:				
			holderNewsPic.titleTextView.setText(news.title);
			
			break;
			
		case 5:
			// The top-view row ignores the News fields and only paints its image background green.
			holderTopView.imageView.setBackgroundColor(Color.GREEN);
			
			break;
		}

		return convertView;
	}

	/**
	 * Holders keep child views found once at inflation so reused rows skip findViewById; only the
	 * fields assigned in getView are set.
	 */
	class ViewHolderNewsWithSummary {
		TextView titleTextView;// 新闻标题
		TextView summaryTextView;// 新闻摘要
		TextView dateTextView;// 发布时间
		TextView fbTextView;// 反馈、分享收藏等功能入口
	}

	class ViewHolderNewsOnlyTitle {
		TextView titleTextView;// 新闻标题
		TextView dateTextView;// 发布时间
		TextView fbTextView;// 反馈、分享收藏等功能入口
	}

	class ViewHolderNewsWithPic {
		ImageView imageView;// 图片
		TextView titleTextView;// 新闻标题
		TextView summaryTextView;// 新闻摘要
		TextView dateTextView;// 发布时间
		TextView fbTextView;// 反馈、分享收藏等功能入口
	}

	class ViewHolderNewsVideo {
		ImageView imageView;// 图片
		TextView titleTextView;// 新闻标题
		TextView summaryTextView;// 新闻摘要
		TextView dateTextView;// 发布时间
		TextView fpTextView;// 反馈、分享收藏等功能入口
	}

	class ViewHolderNewsImages {
		ImageView imageView01, imageView02, imageView03;// 图片
		TextView titleTextView;// 新闻标题
		TextView summaryTextView;// 新闻摘要
		TextView dateTextView;// 发布时间
		TextView fpTextView;// 反馈、分享收藏等功能入口
	}

	class ViewHolderTopView {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 列表位置比数据下标大1
		News news = (News) getItem(position - 1);
		// With the one-step shift, a tap at position 3 reads element 2; type 2 opens the image
		// detail screen, types 0, 1, 3 and 4 open the web detail screen, and type 5 matches no
		// case, so nothing starts.
		switch (news.type) {
		case 2:
			Intent intent = new Intent(mContext,
					NewsDetailImageActivity2.class);
			
			mContext.startActivity(intent);
			
			break;
			
		case 0:
		case 1:
		case 3:
		case 4:
			Intent intent2 = new Intent(mContext,
					NewsDetailWebActivity.class);
			
			mContext.startActivity(intent2);
			
			break;
		}
	}

}
