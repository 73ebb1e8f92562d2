/*
 * Shows the outcome of a score query passed in through the intent as a Cjcx_Result, choosing one
 * of three layouts. initUI picks the layout from the result's error: no error fills the success
 * layout with the examinee's details and five score fields, while codes "0001" and "0002" load the
 * unavailable and failure layouts. The failure and success screens each wire a button that
 * finishes the activity to go back.
 */
package cn.ralvirel.yggk.main.query.cjcx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.score.Cjcx_Result;
import cn.ralvirel.yggk.controller.entity.score.Score;
import cn.ralvirel.yggk.main.BaseActivity;

public class CjcxResultActivity extends BaseActivity {
	
	/**
	 * Set once in initUI from the intent extra; initSuccessUI reads its examinee and score parts
	 * directly.
	 */
	private Cjcx_Result  result;
	/**
	 * Extra key under which the caller must put a Serializable Cjcx_Result before starting this
	 * activity.
	 */
	public final static String INTENT_CJCX_RESULT = "intent_cjcx_result";

	public CjcxResultActivity(){
		System.out.print(" ");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		// The extra must be present, because a null here makes the error check below throw.
		result = (Cjcx_Result) getIntent().getSerializableExtra(INTENT_CJCX_RESULT);
		// A null error is taken as success; only the two codes below get their own layout.
		if(result.error != null)
		{
			if(result.error.errorCode.equals("0001"))
			{
				initUnavaliableUI();
			}else if(result.error.errorCode.equals("0002"))
			{
				initFailUI();
			}
		}else
		{
			initSuccessUI(result.score);
		}
	}

	
	private void initUnavaliableUI()
	{
		setContentView(R.layout.activity_cjcx_result_unavaliable);
	}
	
	private void initFailUI()
	{
		setContentView(R.layout.activity_cjcx_result_fail);

		// 返回上一页
		Button retry_button = (Button) findViewById(R.id.retry_button);
		retry_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSuccessUI(Score score) {
		setContentView(R.layout.activity_cjcx_result_success);

		TextView name_textView = (TextView) findViewById(R.id.name_textView);
		name_textView.setText(result.examinee.examinee_name);

		TextView idcard_textView = (TextView) findViewById(R.id.idcard_textView);
		idcard_textView.setText(result.examinee.examinee_idcard);

		TextView admission_textView = (TextView) findViewById(R.id.admission_textView);
		admission_textView.setText(result.examinee.examinee_admission_number);

		TextView yuwen_textView = (TextView) findViewById(R.id.yuwen_textView);
		// Score fields are passed straight to setText, so each shows exactly the text that came in
		// the result, with no formatting.
		yuwen_textView.setText(result.score.yuwen);
		
		TextView shuxue_textView = (TextView) findViewById(R.id.shuxue_textView);
		shuxue_textView.setText(result.score.shuxue);
		
		TextView yingyu_textView = (TextView) findViewById(R.id.yingyu_textView);
		yingyu_textView.setText(result.score.yingyu);
		
		TextView zonghe_textView = (TextView) findViewById(R.id.zonghe_textView);
		zonghe_textView.setText(result.score.zonghe);
		
		
		TextView zongfen_textView = (TextView) findViewById(R.id.zongfen_textView);
		zongfen_textView.setText(result.score.zongfen);
		
		// 返回上一页
		Button retry_button = (Button) findViewById(R.id.retry_button);
		retry_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
