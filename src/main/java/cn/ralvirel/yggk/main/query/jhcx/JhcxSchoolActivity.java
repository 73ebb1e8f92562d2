/*
 * Shows the schools that match a plan query, using filters passed in as intent extras, and fetches
 * them from RemoteInterfaceController thirty at a time. onCreate reads the extras, attaches a
 * "loading" footer and the adapter, then requests the first page. ScrollListener asks for further
 * pages when the list comes to rest at its bottom. LoadMoreTask appends each page to schoolList,
 * which the adapter reads directly. currentPage, hasMore and isLoading are the shared state that
 * keeps one page request running at a time and stops paging after a short page. Tapping a school
 * fetches its batches in a second task and opens JhcxBatchActivity with them.
 */
package cn.ralvirel.yggk.main.query.jhcx;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class JhcxSchoolActivity extends BaseActivity {
	
	/**
	 * Keys of the string extras read in onCreate; a caller that omits one leaves that filter null,
	 * and the null is forwarded unchanged to the query.
	 */
	public static final String ARG_PROVINCE = "province";
	public static final String ARG_SUBJECT = "subject";
	public static final String ARG_BATCH = "batch";
	public static final String ARG_SCHOOLE_KEYWORD = "school_keyword";
	public static final String ARG_PROFESSION_KEYWORD = "profession_keyword";

	private ListView mListView;
	private View footerView;
	private SchoolItemAdapter schoolAdapter;
	
	//从上一层传过来的参数
	private String province;
	private String subject;
	private String batch;
	private String schoolKeyword;
	private String professionKeyword;
	
	/**
	 * Expected page size; a page shorter than this is taken as the last one.
	 */
	private final int COUNT_PER_PAGE = 30;
	/**
	 * Zero-based number of the next page to request; it advances only when a page list arrives,
	 * not on failure.
	 */
	private int currentPage = 0;
	/**
	 * Cleared once a short page arrives; from then on loadMore does nothing.
	 */
	private boolean hasMore = true;
	/**
	 * Read and written only on the UI thread, in loadMore and the task's pre/post callbacks, so no
	 * synchronization is needed.
	 */
	private boolean isLoading = false;
	
	/**
	 * The same list object is handed to schoolAdapter, so pages appended here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<SchoolItem> schoolList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mListView is assigned only in initUI, so the code below relies on it already being set
		// when this call returns.
		super.onCreate(savedInstanceState);
		setTitle("计划查询");
		
		
		Intent intent = getIntent();
		province 		= intent.getStringExtra(ARG_PROVINCE);
		subject 		= intent.getStringExtra(ARG_SUBJECT);
		batch			= intent.getStringExtra(ARG_BATCH);
		schoolKeyword 	= intent.getStringExtra(ARG_SCHOOLE_KEYWORD);
		professionKeyword	= intent.getStringExtra(ARG_PROFESSION_KEYWORD);
		
		
		initFooter();
		schoolList = new ArrayList<SchoolItem>();
		if ( schoolList != null ) {
			schoolAdapter = new SchoolItemAdapter(schoolList);
			// The footer is added before setAdapter, which older ListView versions require;
			// passing false makes it unselectable, so item clicks map only to school rows.
			mListView.addFooterView(footerView, null, false);
			mListView.setAdapter(schoolAdapter);
			mListView.setOnItemClickListener(schoolAdapter);
			mListView.setOnScrollListener(new ScrollListener());
		}
		loadMore();
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_jhcx_school);
		mListView = (ListView) findViewById(R.id.school_item_listView);
	}
	
	private void initFooter() {
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_footer, null);
		TextView tip_footer = (TextView) footerView
				.findViewById(R.id.txt_tip_list_footer);
		tip_footer.setText("正在加载");
		footerView.setVisibility(View.VISIBLE);
	}
	
	private void loadMore() {
		if ( ! hasMore ) return;
		if ( isLoading ) return;
		LoadMoreTask loadMoreTask = new LoadMoreTask();
		// Argument order must match the params indices forwarded in doInBackground: province,
		// batch, subject, school keyword, profession keyword, then the page number as a string.
		loadMoreTask.execute(province, batch, subject, schoolKeyword, professionKeyword, currentPage + "");
	}
	
	class LoadMoreTask extends AsyncTask<String, Void, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the calling thread before execute returns, so a scroll event
			// arriving straight after is already refused by the isLoading check.
			isLoading = true;
		}
		@Override
		protected Object doInBackground(String... params) {
			try {
				return RemoteInterfaceController.getInstance().recruit_school_query(
						params[0], params[1], params[2], params[3], params[4], params[5]);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (ServerError e) {
				e.printStackTrace();
				// A ServerError is handed back so onPostExecute can show its message; all other
				// failures fall through to null.
				return e;
			}
			return null;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			isLoading = false;
			// The footer goes away but hasMore stays true, so scrolling to the bottom again
			// retries the same page.
			if ( result == null ) {
				Toast.makeText(JhcxSchoolActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				if ( mListView.getFooterViewsCount() > 0 )
					mListView.removeFooterView(footerView);
			} else if ( result instanceof ArrayList ) {
				currentPage++;
				ArrayList<SchoolItem> resultList = (ArrayList<SchoolItem>) result;
				// Example: a page of 30 keeps hasMore true and the footer in place; a page of 12
				// ends paging and removes the footer.
				if ( resultList.size() < COUNT_PER_PAGE ) {
					hasMore = false;
					if ( mListView.getFooterViewsCount() > 0 )
						mListView.removeFooterView(footerView);
				}
				schoolList.addAll(resultList);
				schoolAdapter.notifyDataSetChanged();
			} else if ( result instanceof ServerError ) {
				if ( mListView.getFooterViewsCount() > 0 )
					mListView.removeFooterView(footerView);
				ServerError error = (ServerError)result;
				// Only these two codes produce a message; any other code just removes the footer.
				if ( error.errorCode.equals("0002")){
					Toast.makeText(JhcxSchoolActivity.this, error.errorComment, Toast.LENGTH_SHORT).show();
				} else if ( error.errorCode.equals("0001")) {
					Toast.makeText(JhcxSchoolActivity.this, error.errorComment, Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}

	@SuppressWarnings("unused")
	class SchoolItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private List<SchoolItem> list;
		public SchoolItemAdapter(List<SchoolItem> list) {
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text is reset.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_school, parent, false);
			}
			SchoolItem schoolItem = list.get(position);
			TextView school_name_textView = (TextView) convertView
					.findViewById(R.id.school_name_textView);
			school_name_textView.setText("[" + schoolItem.school_id + "]" + schoolItem.school_name);
			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes schoolList directly, which holds because the only extra row is the
			// unselectable footer placed after the items.
			loadBatchData(schoolList.get(position).school_id);			
		}
	}
	
	/**
	 * 滑动listview事件
	 */
	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int last = view.getLastVisiblePosition();
			// getCount includes the footer row, so with 30 schools sum is 31 and the check passes
			// once the footer (position 30) is visible; after the footer is removed, the last
			// school row triggers it.
			int sum = view.getCount();
			if ( scrollState == SCROLL_STATE_IDLE && last >= sum - 1 ) {
				loadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	}
	
	/**
	 * Fetches the batch list for one school and opens JhcxBatchActivity with the school id and
	 * that list. A null result or a ServerError opens nothing and says why.
	 */
	private void loadBatchData(String school_id) {
		// Copied into a final local so the anonymous task can capture it.
		final String final_school_id = school_id;
		AsyncTask<Object, Object, Object> loadBatchDataTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if ( result != null ) {
					if ( result instanceof ArrayList<?> ) {
						ArrayList<?> prolist = (ArrayList<?>)result;
						Intent intent = new Intent();
						intent.setClass(JhcxSchoolActivity.this, JhcxBatchActivity.class);
						// These extra keys are how the opened activity receives the school id and
						// the batch list, which goes in as a Serializable ArrayList.
						intent.putExtra("Intent_Jhcx_School_Id", final_school_id);
						intent.putExtra("Intent_Jhcx_Batch", prolist);
						JhcxSchoolActivity.this.startActivity(intent);
					} else if ( result instanceof ServerError ) {
						// Unlike LoadMoreTask, this shows the server message for every error code.
						showToast(((ServerError) result).errorComment);
					}
				} else {
					showToast("加载失败");
				}
			}
			@Override
			protected void onPreExecute() {
			 
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Object... params) {
				try {
					return RemoteInterfaceController.getInstance().
							recruit_batch_query(final_school_id);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					return e;
				}
				return null;
			}
		};
		// Runs with no parameters, since the school id is captured from the enclosing call.
		loadBatchDataTask.execute();
	}
}
