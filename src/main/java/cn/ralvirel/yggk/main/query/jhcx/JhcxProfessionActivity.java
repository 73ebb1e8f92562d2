/*
 * Lists the professions of one school and batch and, on a tap, fetches that profession's full plan
 * detail before opening JhcxProfessionDetailActivity. onCreate reads the school id, batch and
 * profession list from the intent. The adapter shows each item as its name with the recruit
 * section in brackets, and on a click passes both, with the stored school id and batch, to
 * loadProfessionData. That AsyncTask shows a wait dialog before the request, dismisses it on
 * return, and maps a MajorDetail, a ServerError or null to the detail screen or a toast.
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
import cn.ralvirel.yggk.controller.entity.recruitplant.MajorDetail;
import cn.ralvirel.yggk.controller.entity.recruitplant.ProfessionItem;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 选择专业
 * 
 */

public class JhcxProfessionActivity extends BaseActivity {

	private ListView profession_item_listView;
	private ArrayList<ProfessionItem> professionList;
	private String school_id;
	private String batch;
	/**
	 * These key values match the constants JhcxBatchActivity uses when it starts this screen,
	 * which is how the extras line up.
	 */
	public static final String Intent_Jhcx_School_Id = "Intent_Jhcx_School_Id";
	public static final String Intent_Jhcx_School_Recruit_Rection = "Intent_Jhcx_Recruit_Rection";
	public static final String Intent_Jhcx_Batch = "Intent_Jhcx_Batch";
	/**
	 * Must carry an ArrayList of ProfessionItem, because getCount reads its size without a null
	 * check.
	 */
	public static final String Intent_Jhcx_Profession = "Intent_Jhcx_Profession";

	@Override
	public void initUI() {
		setContentView(R.layout.activity_jhcx_profession);
		profession_item_listView = (ListView) findViewById(R.id.profession_item_listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("计划查询");

		school_id = getIntent().getStringExtra(Intent_Jhcx_School_Id);
		batch = getIntent().getStringExtra(Intent_Jhcx_Batch);
		// Unchecked cast of the serialized list; each entry becomes one row.
		professionList = (ArrayList<ProfessionItem>) getIntent()
				.getSerializableExtra(Intent_Jhcx_Profession);

		BatchItemAdapter adapter = new BatchItemAdapter();

		profession_item_listView.setAdapter(adapter);
		profession_item_listView.setOnItemClickListener(adapter);
	}

	private void loadProfessionData(final String school_id, final String batch,
			final String profession, final String recruit_section) {
		AsyncTask<Object, Object, Object> loadProfessionDataTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dismissWaitDialog();
				if (result != null) {

					// Only a MajorDetail result opens the detail screen. A null result means one
					// of the logged exceptions, and says 加载失败.
					if (result instanceof MajorDetail) {
						Intent intent = new Intent();
						intent.setClass(JhcxProfessionActivity.this,
								JhcxProfessionDetailActivity.class);
						intent.putExtra(
								JhcxProfessionDetailActivity.Intent_Jhcx_Profession_Detail,
								(MajorDetail) result);
						JhcxProfessionActivity.this.startActivity(intent);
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
				// Paired with dismissWaitDialog in onPostExecute, which runs on every outcome,
				// including null and ServerError.
				showWaitDialog(true);
			}

			@Override
			protected Object doInBackground(Object... params) {

				MajorDetail detail = null;
				try {
					// School, batch, profession name and recruit section together pick one plan
					// entry; a row shown as "name[section]" sends the name and the section as
					// separate arguments.
					detail = RemoteInterfaceController.getInstance()
							.recruit_detail_query(school_id, batch, profession,
									recruit_section);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					// The ServerError object itself becomes the result so that onPostExecute can
					// show its errorComment.
					return e;
				}

				return detail;
			}
		};

		loadProfessionDataTask.execute();

	}

	class BatchItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return professionList.size();
		}

		@Override
		public Object getItem(int position) {
			return professionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.list_item_school,
					null);
			TextView school_name_textView = (TextView) view
					.findViewById(R.id.school_name_textView);

			// Row text is batch_name followed by recruit_section in square brackets, so a name A
			// with section B shows as "A[B]".
			school_name_textView.setText(professionList.get(position).batch_name
					+ "[" + professionList.get(position).recruit_section + "]");

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's batch_name field is sent as the profession argument, while school_id and
			// batch come from this activity's fields.
			loadProfessionData(school_id, batch,
					professionList.get(position).batch_name,
					professionList.get(position).recruit_section);

		}
	}

}
