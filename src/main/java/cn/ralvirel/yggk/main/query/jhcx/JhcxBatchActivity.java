/*
 * Lists the admission batches of one school and, on a tap, fetches that batch's professions off
 * the main thread before opening the profession screen. onCreate reads the school id and the batch
 * list from the intent. BatchItemAdapter both renders the list and handles clicks, calling
 * loadProfessionData with the stored school id and the tapped batch name. The background task
 * returns the profession list, a ServerError or null, and onPostExecute turns these into a new
 * JhcxProfessionActivity or a toast.
 */
package cn.ralvirel.yggk.main.query.jhcx;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.recruitplant.BatchItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.ProfessionItem;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 选择批次
 * 
 */
public class JhcxBatchActivity extends BaseActivity {

	private ListView batch_item_listView;
	private String school_id;
	private ArrayList<BatchItem> batchList;

	/**
	 * The value matches JhcxProfessionActivity's constant of the same name, so extras written here
	 * are read there.
	 */
	public static final String Intent_Jhcx_School_Id = "Intent_Jhcx_School_Id";
	/**
	 * On entry this key holds the batch list, but when this activity starts the profession screen
	 * it holds the single batch name.
	 */
	public static final String Intent_Jhcx_Batch = "Intent_Jhcx_Batch";

	@Override
	public void initUI() {
		setContentView(R.layout.activity_jhcx_batch);
		batch_item_listView = (ListView) findViewById(R.id.batch_item_listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("计划查询");

		school_id = getIntent().getStringExtra(Intent_Jhcx_School_Id);
		// Unchecked cast, so the caller must put an ArrayList of BatchItem under this key; a
		// missing extra makes getCount throw.
		batchList = (ArrayList<BatchItem>) getIntent().getSerializableExtra(
				Intent_Jhcx_Batch);
		BatchItemAdapter adapter = new BatchItemAdapter();

		// batch_item_listView must already be set by initUI at this point, or this call throws.
		batch_item_listView.setAdapter(adapter);
		batch_item_listView.setOnItemClickListener(adapter);
	}

	class BatchItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return batchList.size();
		}

		@Override
		public Object getItem(int position) {
			return batchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView, and borrows the
			// school row layout to show the batch name.
			View view = getLayoutInflater().inflate(R.layout.list_item_school,
					null);
			TextView school_name_textView = (TextView) view
					.findViewById(R.id.school_name_textView);
			school_name_textView.setText(batchList.get(position).batch_name);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The batch name, not an id, is what the query uses as its batch key.
			loadProfessionData(school_id, batchList.get(position).batch_name);

		}
	}

	private void loadProfessionData(final String school_id, final String batch) {
		AsyncTask<Object, Object, Object> loadBatchDataTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				// A null result, from any exception other than ServerError, says 加载失败.
				if (result != null) {
					if (result instanceof ArrayList<?>) {
						Intent intent = new Intent();
						intent.setClass(JhcxBatchActivity.this,
								JhcxProfessionActivity.class);
						intent.putExtra(Intent_Jhcx_Batch, batch);
						intent.putExtra(Intent_Jhcx_School_Id, school_id);
						intent.putExtra(JhcxProfessionActivity.Intent_Jhcx_Profession,
								(ArrayList<ProfessionItem>) result);
						JhcxBatchActivity.this.startActivity(intent);
					} else if (result instanceof ServerError) {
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

				ArrayList<ProfessionItem> professionList = null;
				try {
					professionList = RemoteInterfaceController.getInstance()
							.recruit_profession_query(school_id, batch);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					// The ServerError is returned rather than logged so that its errorComment can
					// be shown as a toast on the main thread.
					return e;
				}

				return professionList;
			}
		};

		loadBatchDataTask.execute();

	}

}
