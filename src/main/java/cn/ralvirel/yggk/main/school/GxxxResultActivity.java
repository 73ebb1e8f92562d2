/*
 * Lists schools either for a province, whose name comes in the Intent_Province_Name extra and is
 * loaded when the screen opens, or for a keyword typed into the search box. Both paths run a
 * background AsyncTask against RemoteInterfaceController and show the wait dialog while it runs.
 * On the main thread each replaces or clears schoolList and then notifies the adapter.
 * SchoolItemAdapter shows one name per row and opens GxxxBodyActivity with the tapped SchoolItem.
 * Without a province extra, the list starts empty until a search is run.
 */
package cn.ralvirel.yggk.main.school;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 省份的详情页，显示某省份的录取院校
 */
public class GxxxResultActivity extends BaseActivity {
	/**
	 * Extra key set by SchoolHomeFragment when a province cell is tapped.
	 */
	public static final String Intent_Province_Name = "Intent_Province_Name";
	ListView school_item_listView;
	SchoolItemAdapter schoolItemAdapter;
	/**
	 * The background tasks' results replace this list wholesale on the main thread. The adapter
	 * always reads the current field, so each replacement needs notifyDataSetChanged.
	 */
	ArrayList<SchoolItem> schoolList = new ArrayList<SchoolItem>();
	EditText search_editText;

	/**
	 * 判断是否有错
	 * 
	 * @param result
	 * @return
	 */
	private boolean hasError(Object result) {
		// Only a ServerError counts: its errorComment is shown and true is returned. null or any
		// other object returns false, and the caller then shows its own failure message.
		boolean hasError = false;
		if (result instanceof ServerError) {
			ServerError e = (ServerError) result;
			Toast.makeText(this, e.errorComment, Toast.LENGTH_SHORT).show();
			hasError = true;
		}
		return hasError;
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_gxxx_result);
		search_editText = (EditText) findViewById(R.id.search_editText);
		search_editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search runs only on the keyboard's search action, and returning true
				// consumes that action. Other actions return false and get the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadSearchData(search_editText.getText().toString());
					return true;
				}
				return false;
			}
		});
		school_item_listView = (ListView) findViewById(R.id.school_item_listView);
		schoolItemAdapter = new SchoolItemAdapter();
		school_item_listView.setAdapter(schoolItemAdapter);
		// The adapter also handles taps, so rows and clicks index the same list by position.
		school_item_listView.setOnItemClickListener(schoolItemAdapter);
	}

	/**
	 * 异步加载某地的数据
	 * @param province_name
	 */
	private void loadProvinceData(final String province_name) {
		AsyncTask<Object, Object, Object> loadProvinceDataTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					// The list is handed to onPostExecute; a ServerError or a logged exception
					// (null) clears the shown list there.
					return RemoteInterfaceController.getInstance()
							.province_school_query(province_name);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					// Returned so that hasError can show its message; the other caught exceptions
					// fall through to the null return.
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dismissWaitDialog();
				// For example, a result holding 40 schools replaces the list and shows 40 rows
				// after the notify below.
				if (result instanceof ArrayList) {
					schoolList = (ArrayList<SchoolItem>) result;
				} else if (hasError(result)) {
					// 如果有错
					schoolList.clear();
				} else {
					schoolList.clear();
					Toast.makeText(GxxxResultActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				// 上面的操作使操作完成，但是没有通知改变数据
				schoolItemAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showWaitDialog(false);
			}
			
		};
		loadProvinceDataTask.execute();
	}

	private void loadSearchData(final String key) {
		// The task is built before the length check but runs only when the key passes it.
		AsyncTask<Object, Object, Object> loadSearchDataTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					return RemoteInterfaceController.getInstance()
							.key_school_query(key);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					// As in the province load, a ServerError is returned for hasError and other
					// exceptions end in null.
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dismissWaitDialog();
				// Same handling as the province load, so a failed search leaves an empty list
				// rather than the previous results.
				if (result instanceof ArrayList) {
					schoolList = (ArrayList<SchoolItem>) result;
				} else if (hasError(result)) {
					schoolList.clear();
				} else {
					schoolList.clear();
					Toast.makeText(GxxxResultActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				schoolItemAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showWaitDialog(false);
			}
		};
		// 这里要判断是否输入了2个字符
		if (key.length() < 2) {
			Toast.makeText(this, "请输入2个以上的关键字来查询", Toast.LENGTH_SHORT).show();
		} else {
			loadSearchDataTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("院校信息");

		Intent intent = getIntent();
		String province_name = intent.getStringExtra(Intent_Province_Name);
		if (province_name != null && province_name != "") {
			intent.removeExtra(province_name);
			// Loaded once when the screen opens; later searches replace this list.
			loadProvinceData(province_name);
		}
	}

	/**
	 * Also acts as the list's item-click listener. Positions map one-to-one onto schoolList
	 * indices, and getItemId simply returns the position.
	 */
	class SchoolItemAdapter extends BaseAdapter implements OnItemClickListener {

		@Override
		public int getCount() {
			return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a list_item_school layout that shows only the school name.
			View view = getLayoutInflater().inflate(R.layout.list_item_school,
					null);
			TextView school_name_textView = (TextView) view
					.findViewById(R.id.school_name_textView);
			// 得到的schoolList应该是有值得
			school_name_textView.setText(schoolList.get(position).school_name);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> listview, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(GxxxResultActivity.this, GxxxBodyActivity.class);
			// The whole SchoolItem travels in the intent, and GxxxBodyActivity reads it back with
			// getSerializableExtra to use its id and name.
			intent.putExtra(GxxxBodyActivity.Intent_SCHOOL_ITEM,
					schoolList.get(position));
			startActivity(intent);
		}

	}
}
