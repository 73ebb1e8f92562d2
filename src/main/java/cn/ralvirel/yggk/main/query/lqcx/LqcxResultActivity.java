/*
 * Shows the outcome of an admission query passed in as a serialized Lqcx_Result extra. initUI
 * picks one of three layouts from it: error code "0001" gives the unavailable layout and "0002"
 * the failure layout. No error gives the success layout, with the examinee's name, ID card and
 * admission number above a list of school names. The retry button on the failure and success
 * layouts only finishes the activity, returning to the previous screen.
 */
package cn.ralvirel.yggk.main.query.lqcx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.score.Lqcx_Result;
import cn.ralvirel.yggk.main.BaseActivity;

import java.util.ArrayList;

public class LqcxResultActivity extends BaseActivity {
	public static final String INTENT_LQCX_RESULT = "intent_lqcx_result";

	private Lqcx_Result result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("录取查询");
	}

	@Override
	public void initUI() {
		// The extra must be present; the result is kept in a field because initSuccessUI reads its
		// examinee data from there.
		result = (Lqcx_Result) getIntent().getSerializableExtra(INTENT_LQCX_RESULT);
		// An error carrying any other code sets no layout at all.
		if ( result.error != null ) {
			if ( result.error.errorCode.equals("0001") ) {
				initUnavaliableUI();
			} else if ( result.error.errorCode.equals("0002")  ) {
				initFailUI();
			}
		} else {
			initSuccessUI(result.school_list);
		}
	}

	private void initUnavaliableUI() {
		setContentView(R.layout.activity_lqcx_result_unavaliable);
	}
	
	private void initFailUI() {
		setContentView(R.layout.activity_lqcx_result_fail);
		Button retry_button = (Button) findViewById(R.id.retry_button);
		retry_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSuccessUI(final ArrayList<SchoolItem> schoolList) {
		setContentView(R.layout.activity_lqcx_result_success);
		Button retry_button = (Button) findViewById(R.id.retry_button);
		ListView listView = (ListView) findViewById(R.id.listView);
		// A local adapter reading the captured schoolList.
		class SchoolItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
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
				// A new row is inflated on every call and convertView is ignored; rows show the
				// school name without the id.
				View view = getLayoutInflater().inflate(R.layout.list_item_school, null);
				TextView school_name_textView = (TextView) view.findViewById(R.id.school_name_textView);
				school_name_textView.setText(schoolList.get(position).school_name);	
				return view;
			}
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
			}
		}
		SchoolItemAdapter adapter = new SchoolItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		TextView name_textView = (TextView) findViewById(R.id.name_textView);
		// Examinee fields come from the stored result, not from the schoolList argument.
		name_textView.setText(result.examinee.examinee_name);
		TextView idcard_textView = (TextView) findViewById(R.id.idcard_textView);
		idcard_textView.setText(result.examinee.examinee_idcard);
		TextView admission_textView = (TextView) findViewById(R.id.admission_textView);
		admission_textView.setText(result.examinee.examinee_admission_number);
		
		retry_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
