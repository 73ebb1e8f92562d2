/*
 * Shows a paged list of subjects in a pull-to-refresh list, loading pages from a SubjectController
 * on background tasks and falling back to the FileCache when there is no network. The first-page
 * and load-more tasks share the page counter, the flags and subjectList with the adapter, which
 * reads subjectList on every call. The first-page task replaces the list and restarts paging,
 * while load-more appends one page and moves the counter on. onCreate must run before
 * onCreateView, since the view setup starts a load that uses the controller, cache and inflater
 * set up there.
 */
package cn.ralvirel.yggk.main.subject;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.subject.SubjectController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.home.SubjectHomeActivity;
import cn.ralvirel.yggk.ui.PullDownListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SubjectHomeFragment extends BaseFragment implements PullDownListView.OnRefreshListioner{

	private LayoutInflater inflater;
	private View rootView; 
	private PullDownListView mPullDownView;
	private ListView subjectListView;
	
	private SubjectAdapter subjectAdapter;
	private SubjectController controller;
	private ImageDownloader imageDownloader;
	private FileCache fileCache;
	
	/**
	 * Number of the next page for load-more to request, starting at 1; a successful first-page
	 * load leaves it at 2.
	 */
	private AtomicInteger currentPageToLoad = new AtomicInteger(1);
	// the volume per page
	private final static int SIZE_PER_PAGE = 10;
	
	//判断是否在刷新或者加载更多
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * Set to false once a load-more page comes back empty; after that, onLoadMore only shows a
	 * toast and ends the pull view.
	 */
	private boolean hasMore = true;
	
	/**
	 * Replaced as a whole by a successful first-page load and appended to by load-more. The
	 * adapter reads this field on each call, so swapping the reference is enough for
	 * notifyDataSetChanged.
	 */
	private List<Subject> subjectList = new ArrayList<Subject>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new SubjectController("http://app3.exam-portal.example/yggk/v1/json");
		// The host must be a SubjectHomeActivity, or these casts throw; the downloader and cache
		// belong to the activity and are shared with it.
		imageDownloader = ((SubjectHomeActivity)getActivity()).getDownloader();
		fileCache = ((SubjectHomeActivity)getActivity()).getFileCache();
		inflater = LayoutInflater.from(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_subject_list, null);
		subjectListView = (ListView) rootView.findViewById(R.id.subject_listview);
		mPullDownView = (PullDownListView) rootView.findViewById(R.id.subject_list_pulldownlistview);
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setAutoLoadMore(true);
		// Each time the view is created, the first page is loaded again: from the network if it is
		// up, otherwise from the cache.
		getSubjectList();
		return rootView;
	}
	/**
	 * <p>
	 * 如果有网络连接,则开启线程获取数据;
	 * </p>
	 * <p>
	 * 如果没有网络连接,则从缓存文件中读取,并显示出ListView.
	 * </p>
	 */
	private void getSubjectList() {
		if (isNetworkConnected()) {
			LoadFirstPageSubject loadSubject = new LoadFirstPageSubject();
			loadSubject.execute();
		} else {
			// Offline, the list shows whatever the cache holds. The page counter is not changed,
			// so a later load-more still asks the network for page 1.
			subjectList = fileCache.getSubject();
			if (subjectAdapter == null) {
				subjectAdapter = new SubjectAdapter();
				subjectListView.setAdapter(subjectAdapter);
				subjectListView.setOnItemClickListener(subjectAdapter);
			} else {
				subjectAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 是否联网
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	/**
	 * 判断subject的tag是否显示,显示什么内容
	 */
	private void setFb(int subjectTag,TextView fbTextView) {
		// Tag 0 and any unknown value hide the label; tags 1 to 3 each show a fixed bracketed
		// label.
		switch (subjectTag) {
		case 0:
			fbTextView.setVisibility(View.GONE);
			break;
		case 1:
			fbTextView.setVisibility(View.VISIBLE);
			fbTextView.setText("【热点】");
			break;
		case 2:
			fbTextView.setVisibility(View.VISIBLE);
			fbTextView.setText("【最新】");
			break;
		case 3:
			fbTextView.setVisibility(View.VISIBLE);
			fbTextView.setText("【独家】");
			break;
		default:
			fbTextView.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Marks the load as a refresh, so the first-page task ends the pull view instead of hiding
		// the activity's progress bar. The flag also makes onLoadMore refuse to start while it is
		// set.
		isRefresh = true;
		LoadFirstPageSubject load = new LoadFirstPageSubject();
		load.execute();
	}
	@Override
	public void onLoadMore() {
		if (hasMore) {
			// Allows only one load at a time. A refresh, though, can start while a load-more runs;
			// the page check in LoadMorePageSubject handles that case.
			if (isLoadMore || isRefresh) {
				showToast("正在加载");
			} else {
				isLoadMore = true;
				LoadMorePageSubject loadMore = new LoadMorePageSubject();
				loadMore.execute(currentPageToLoad.get());
			}
		} else {
			showToast("无更多专题");
			mPullDownView.onLoadMoreComplete();
		}
	}
	/**=================================ASYNC TASK=========================*/
	class LoadFirstPageSubject extends AsyncTask<Void, Void, Integer>{
		List<Subject> list = new ArrayList<Subject>();
		int nextPage;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				list = controller.getSubject(1,SIZE_PER_PAGE);
				// Only a successful first page is written to the cache. If getSubject throws,
				// saveSubject is skipped and the old cache stays.
				fileCache.saveSubject(list);
			} catch (IOException e) {
				e.printStackTrace();
				// Result codes: 0 is success, -1 a network or IO failure, anything else the
				// server's errCode; ErrHandler turns non-zero codes into a message.
				return -1;
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result==0) {
				// Counter was set to 1 in onPreExecute, so this makes it 2 and the next load-more
				// requests page 2.
				currentPageToLoad.incrementAndGet();
				if (subjectAdapter==null) {
					subjectAdapter = new SubjectAdapter();
					subjectListView.setAdapter(subjectAdapter);
					subjectListView.setOnItemClickListener(subjectAdapter);
				} 
				subjectList = list;
				subjectAdapter.notifyDataSetChanged();
			} else {
				currentPageToLoad.set(nextPage);
				showToast(ErrHandler.getInfoFromInt(result));
			}
			if (isRefresh) {
				isRefresh = false;
				mPullDownView.onRefreshComplete();
			} else {
				// The fragment may already be detached when the task ends, and then getActivity is
				// null.
				if (getActivity()!=null) {
					((SubjectHomeActivity)getActivity()).hideProcessBar();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every first-page load restarts paging: the page counter goes back to 1 and hasMore
			// back to true, before the request runs. A failed load gives the old counter back, as
			// the old list stays.
			nextPage = currentPageToLoad.getAndSet(1);
			hasMore = true;
			if (!isRefresh) {
				if (getActivity()!=null) {
					((SubjectHomeActivity)getActivity()).showProcessBar();
				}
			} 
		}
		
	}
	
	class LoadMorePageSubject extends AsyncTask<Integer, Void, Integer>{
		List<Subject> list = new ArrayList<Subject>();
		int page;
		@Override
		protected Integer doInBackground(Integer... params) {
			// Keeps the requested page so onPostExecute can tell whether a refresh has moved the
			// counter in the meantime.
			page = params[0];
			try {
				list = controller.getSubject(params[0],SIZE_PER_PAGE);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Cleared before the checks, so a later onLoadMore can start again even when this
			// result is thrown away.
			isLoadMore = false;
			// A refresh started meanwhile has moved the counter: this page no longer follows the list.
			if (result==0 && page==currentPageToLoad.get()) {
				currentPageToLoad.incrementAndGet();
				if (list.size()!=0) {
					subjectList.addAll(list);
				} else {
					//没有更多了……
					hasMore = false;
					showToast("无更多专题");
				}
				subjectAdapter.notifyDataSetChanged();
			} else if (result!=0) {
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// Called on every path so the pull view always leaves its loading state.
			mPullDownView.onLoadMoreComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	/**=================================B A S E  A D A P T E R==============*/
	class SubjectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		/**
		 * One holder field is shared by all rows; getView sets it afresh on each call, from a new
		 * row or from the recycled view's tag.
		 */
		SubjectViewHolder viewHolder;
		@Override
		public int getCount() {
			return subjectList.size();
		}

		@Override
		public Object getItem(int position) {
			return subjectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.listitem_subject, parent, false);
				viewHolder = new SubjectViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_subject_tiem);
				viewHolder.tittleTextView = (TextView) convertView.findViewById(R.id.tittle_textview_subject_item);
				viewHolder.introductionTextView = (TextView) convertView.findViewById(R.id.introduction_textview_subject_item);
				viewHolder.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_subject_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SubjectViewHolder) convertView.getTag();
			}
			Subject subject = subjectList.get(position);
			// The image view is shown or hidden on every bind, so a recycled row never keeps the
			// visibility from an earlier subject.
			if (subject.image!=null && !subject.image.equals("")) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				imageDownloader.download(subject.image, viewHolder.imageView);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.tittleTextView.setText(subject.title);
			// content may be null or empty
			if (subject.content!=null && !subject.content.equals("")) {
				// Content is treated as HTML markup and rendered as styled text.
				viewHolder.introductionTextView.setText(Html.fromHtml(subject.content));
			} else {
				viewHolder.introductionTextView.setText("");
			}
			setFb(subject.tags, viewHolder.fbTextView);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), SubjectActivity.class);
			// Positions are off by one from the list: a click at position 1 opens
			// subjectList.get(0), and a click at position 0 would ask for index -1.
			Subject clickedSubject = subjectList.get(position-1);
			intent.putExtra("subject", clickedSubject);
			startActivity(intent);
		}
		
	}
	/**
	 * Caches the four child views of a row so a rebind does not look them up again.
	 */
	class SubjectViewHolder {
		ImageView imageView;
		TextView tittleTextView;
		TextView introductionTextView;
		TextView fbTextView;
	}
}
