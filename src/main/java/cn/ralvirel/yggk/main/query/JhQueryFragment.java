package cn.ralvirel.yggk.main.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.gxxx.ProvinceItem;
import cn.ralvirel.yggk.controller.entity.gxxx.ProvinceList;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.query.jhcx.JhcxSchoolActivity;

import java.util.ArrayList;

/**
 * 计划查询：省份、批次、科类和关键字 → JhcxSchoolActivity
 */
public class JhQueryFragment extends BaseFragment implements View.OnClickListener {

	private static final String[] BATCHS = {"本科提前批", "本科一批", "本科二批", "本科三批", "专科提前批", "专科批", "艺术类"};
	private static final String[] SUBJECTS = {"理科", "文科"};

	private Spinner province_spinner, batch_spinner, subject_spinner;
	private EditText schoolkeywords_editText, professionkeywords_editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jhcx, container, false);

		ArrayList<String> provinces = new ArrayList<String>();
		for (ProvinceItem item : ProvinceList.getProvinceList()) {
			provinces.add(item.province_name);
		}
		province_spinner = initSpinner(rootView, R.id.province_spinner, provinces.toArray(new String[0]));
		batch_spinner = initSpinner(rootView, R.id.batch_spinner, BATCHS);
		subject_spinner = initSpinner(rootView, R.id.subject_spinner, SUBJECTS);

		schoolkeywords_editText = (EditText) rootView.findViewById(R.id.schoolkeywords_editText);
		professionkeywords_editText = (EditText) rootView.findViewById(R.id.professionkeywords_editText);
		((Button) rootView.findViewById(R.id.btn_query)).setOnClickListener(this);
		return rootView;
	}

	private Spinner initSpinner(View rootView, int id, String[] items) {
		Spinner spinner = (Spinner) rootView.findViewById(id);
		spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_jhcx, items));
		return spinner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), JhcxSchoolActivity.class);
		intent.putExtra(JhcxSchoolActivity.ARG_PROVINCE, (String) province_spinner.getSelectedItem());
		intent.putExtra(JhcxSchoolActivity.ARG_BATCH, (String) batch_spinner.getSelectedItem());
		intent.putExtra(JhcxSchoolActivity.ARG_SUBJECT, (String) subject_spinner.getSelectedItem());
		intent.putExtra(JhcxSchoolActivity.ARG_SCHOOLE_KEYWORD, schoolkeywords_editText.getText().toString().trim());
		intent.putExtra(JhcxSchoolActivity.ARG_PROFESSION_KEYWORD, professionkeywords_editText.getText().toString().trim());
		startActivity(intent);
	}
}
