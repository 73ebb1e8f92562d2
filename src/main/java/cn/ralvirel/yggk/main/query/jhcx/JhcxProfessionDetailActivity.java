/*
 * Displays one MajorDetail received through the intent as a column of labelled text rows. initUI
 * binds the fourteen TextViews. onCreate then reads the extra and calls initData, which routes
 * each field through setText so that a label is prefixed and empty fields are hidden.
 */
package cn.ralvirel.yggk.main.query.jhcx;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.recruitplant.MajorDetail;
import cn.ralvirel.yggk.main.BaseActivity;

/**
 * 计划专业详情
 * 
 */
public class JhcxProfessionDetailActivity extends BaseActivity {

	/**
	 * Key under which JhcxProfessionActivity puts the Serializable MajorDetail.
	 */
	public static final String Intent_Jhcx_Profession_Detail = "Intent_Jhcx_Profession_Detail";
	private MajorDetail majorDetail;
	private TextView school_idtextView;
	private TextView school_nametextView;
	private TextView major_codetextView;
	private TextView major_nametextView;
	private TextView recruit_numtextView;
	private TextView recruit_sectiontextView;
	private TextView qualificationstextView;
	private TextView foreign_languagetextView;
	private TextView requirementtextView;
	private TextView remarktextView;
	private TextView tuitiontextView;
	private TextView learn_timetextView;
	private TextView major_addresstextView;
	private TextView art_resulttextView;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_jhcx_profession_detail);
		school_idtextView = (TextView) findViewById(R.id.school_idtextView);
		school_nametextView = (TextView) findViewById(R.id.school_nametextView);
		major_codetextView = (TextView) findViewById(R.id.major_codetextView);
		major_nametextView = (TextView) findViewById(R.id.major_nametextView);
		recruit_numtextView = (TextView) findViewById(R.id.recruit_numtextView);
		recruit_sectiontextView = (TextView) findViewById(R.id.recruit_sectiontextView);
		qualificationstextView = (TextView) findViewById(R.id.qualificationstextView);
		foreign_languagetextView = (TextView) findViewById(R.id.foreign_languagetextView);
		requirementtextView = (TextView) findViewById(R.id.requirementtextView);
		remarktextView = (TextView) findViewById(R.id.remarktextView);
		tuitiontextView = (TextView) findViewById(R.id.tuitiontextView);
		learn_timetextView = (TextView) findViewById(R.id.learn_timetextView);
		major_addresstextView = (TextView) findViewById(R.id.major_addresstextView);
		art_resulttextView = (TextView) findViewById(R.id.art_resulttextView);
	}

	private void initData() {
		// Each row gets a fixed label; some labels end in a space before the value, so spacing
		// differs between rows.
		setText(school_idtextView, "院校代号：", majorDetail.school_id);
		setText(school_nametextView, "院校名称：", majorDetail.school_name);
		setText(major_codetextView, "专业代号：", majorDetail.major_code);
		setText(major_nametextView, "专业名称：", majorDetail.major_name);
		setText(recruit_numtextView, "专业计划数：", majorDetail.recruit_num);
		setText(recruit_sectiontextView, "招生科类： ", majorDetail.recruit_section);
		setText(qualificationstextView, "学历层次： ", majorDetail.qualifications);
		setText(foreign_languagetextView, "外语语种： ", majorDetail.foreign_language);
		setText(requirementtextView, "专业要求： ", majorDetail.requirement);
		setText(remarktextView, "专业备注： ", majorDetail.remark);
		setText(tuitiontextView, "学费标准(元/年)：", majorDetail.tuition);
		setText(learn_timetextView, "学制：", majorDetail.learn_time);
		setText(major_addresstextView, "专业办学地点：", majorDetail.major_address);
		setText(art_resulttextView, "艺术成绩：", majorDetail.art_result);
	}

	/**
	 * Joins the prefix and the value into one line, so the label "学制：" with the value "4" gives
	 * "学制：4".
	 */
	private void setText(TextView tv, String prefix, String value) {
		// Null and empty are both treated as absent, and the row is hidden with GONE rather than
		// INVISIBLE, so no blank gap is left.
		if (value == null || "".equals(value)) {
			tv.setVisibility(View.GONE);
			return;
		}

		tv.setText(prefix + value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("计划查询");

		// The caller must set this extra, because a null here makes initData throw on its first
		// field access.
		majorDetail = (MajorDetail) getIntent().getSerializableExtra(
				Intent_Jhcx_Profession_Detail);
		// Runs after super.onCreate, and by then initUI must have bound the TextViews, since
		// setText touches each view.
		initData();
	}
}
