/*
 * Shows a grid of exam topics, each with a picture and a title, and opens SubjectActivity when one
 * is tapped. onCreate calls getSubjectList. Online, LoadFirstPageSubject fetches the first page of
 * SIZE_PER_PAGE subjects in the background, saves it to the file cache and swaps it into
 * data_list. Offline, the cached list is used. GridAdapter reads data_list by position both to
 * draw rows and to handle clicks, so every change to that list is followed by creating the adapter
 * or notifying it.
 */
package cn.ralvirel.yggk.main.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.subject.SubjectController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.subject.SubjectActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SubjectHomeActivity extends BaseActivity {
	// 每页加载的专题数量
	private static final int SIZE_PER_PAGE = 30;
	/**
	 * The next page number to request. It starts at 1 and becomes 2 after the first page loads.
	 */
	private AtomicInteger currentPageToLoad = new AtomicInteger(1);
	// 进度条
	private ProgressBar mProgressBar;

	private ImageDownloader imageDownloader = null;
	private GridAdapter gridAdapter;
	// 专题数据列表
	private List<Subject> data_list = new ArrayList<Subject>();
	private FileCache fileCache;

	private SubjectController controller;

	private LayoutInflater inflater;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new SubjectController("http://app.exam-portal.example/yggk/v1/json");
		setTitle("高考专题");
		// findViewById needs the layout set in initUI; without it this returns null.
		gridView = (GridView) findViewById(R.id.gview);
		inflater = LayoutInflater.from(this);
		imageDownloader = getDownloader();
		fileCache = getFileCache();
		// Runs after controller, imageDownloader and fileCache are set, because both load paths
		// and the adapter use them.
		getSubjectList();

	}

	// 隐藏进度条
	public void hideProcessBar() {
		// The null check makes this do nothing while no bar is attached; the visibility check
		// skips setting a state that is already in place.
		if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	// 显示进度条
	public void showProcessBar() {
		if (mProgressBar != null
				&& mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public ImageDownloader getDownloader() {
		YggkApplication application = (YggkApplication) getApplication();
		return application.getImageDownloader();
	}

	@Override
	public FileCache getFileCache() {
		YggkApplication application = (YggkApplication) getApplication();
		return application.getFileCache();
	}

	private void getSubjectList() {
		if (isNetworkConnected()) {
			LoadFirstPageSubject loadSubject = new LoadFirstPageSubject();
			loadSubject.execute();
		} else {
			// Swaps in a new list object; the adapter reads data_list on each call, so it sees the
			// swap once it is created or notified.
			data_list = fileCache.getSubject();
			// The adapter and click listener are attached only once; later loads just notify the
			// adapter.
			if (gridAdapter == null) {
				gridAdapter = new GridAdapter();
				gridView.setAdapter(gridAdapter);
				gridView.setOnItemClickListener(gridAdapter);
			} else {
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	class ViewHolderItem {
		ImageView imageView;
		TextView textView;
	}// ViewHolderItem end

	// 首页gridView的控制类
	class GridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * A single holder field reused across getView calls; it always refers to the row currently
		 * being bound.
		 */
		ViewHolderItem viewHolderItem = null;

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				viewHolderItem = new ViewHolderItem();
				convertView = inflater.inflate(
						R.layout.griditem_subject_home, parent,
						false);
				viewHolderItem.textView = (TextView) convertView
						.findViewById(R.id.text);
				viewHolderItem.imageView = (ImageView) convertView
						.findViewById(R.id.image);

				// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
				convertView.setTag(viewHolderItem);
			} else {
				viewHolderItem = (ViewHolderItem) convertView.getTag();
			}
			Subject e = data_list.get(position);
			viewHolderItem.imageView.setVisibility(View.VISIBLE);
			// 图片地址不为空时下载图片
			if (!e.image2.equals("")) {
				imageDownloader.download(e.image2, viewHolderItem.imageView);
			} else {
				// Clearing the image stops a recycled row from showing the previous subject's
				// picture.
				viewHolderItem.imageView.setImageDrawable(null);
			}
			viewHolderItem.textView.setText(e.title);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                              long id) {
			Intent intent = new Intent(SubjectHomeActivity.this,
					SubjectActivity.class);
			Subject subject = data_list.get(position);
			// putExtra only accepts a Subject if it is Serializable or Parcelable.
			intent.putExtra("subject", subject);
			startActivity(intent);
		}

	}// GridAdapter end

	/**
	 * 专题列表 grid view
	 */
	private GridView gridView;

	class LoadFirstPageSubject extends AsyncTask<Void, Void, Integer> {
		List<Subject> list = new ArrayList<Subject>();

		@Override
		protected Integer doInBackground(Void... param) {
			try {
				// Always requests page 1 of SIZE_PER_PAGE (30) subjects.
				list = controller.getSubject(1, SIZE_PER_PAGE);
				fileCache.saveSubject(list);
			} catch (IOException e) {
				e.printStackTrace();
				// As in the other loader, 0 means success, -1 means an I/O failure, and any other
				// value is the server's errCode.
				return -1;
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				// Only a successful load moves the counter, from 1 to 2 on the first run.
				currentPageToLoad.incrementAndGet();
				if (gridAdapter == null) {
					gridAdapter = new GridAdapter();
					gridView.setAdapter(gridAdapter);
					gridView.setOnItemClickListener(gridAdapter);
				}
				// The list is swapped on the main thread, where the adapter reads it, before the
				// grid is told to redraw.
				data_list = list;
				gridAdapter.notifyDataSetChanged();
			} else {
				showToast(ErrHandler.getInfoFromInt(result));
			}
		}
	}
	@Override
	protected void initUI() {
		// This only sets the content view; findViewById for the grid in onCreate depends on it.
		setContentView(R.layout.activity_subject_home);
	}
}
