/*
 * Collects a feedback message and a phone number, checks them when the button is pressed, and
 * sends them through a background task. The fields are cleared on submit. If the send fails, they
 * are refilled from the saved strings so the user can try again.
 */
package cn.ralvirel.yggk.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.common.CommonController;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity {
	private EditText contentEditText;
	private EditText contectEditText;
	private Button confirmeButton;
	private CommonController controller;
	
	/**
	 * The last submitted text, kept so that a failed send can put it back.
	 */
	private String contentString;
	private String contectString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_feed_back);
		
		contentEditText = (EditText) findViewById(R.id.feed_back_content_editText);
		contectEditText = (EditText) findViewById(R.id.feed_back_contact_editText);
		confirmeButton = (Button) findViewById(R.id.feed_back_confirme_button);
		confirmeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contentString = contentEditText.getText().toString().trim();
				contectString = contectEditText.getText().toString().trim();
				// The checks run in order: message, then contact, then phone format. Only the
				// first failure is shown.
				if(!contentString.equals("")){
					if(!contectString.equals("")){
						if(isPhoneNumber(contectString)){
							contentEditText.setText("");
							contectEditText.setText("");
							FeedBack feedBack = new FeedBack();
							// Contact goes first and message second, matching how doInBackground
							// passes them to feedback.
							feedBack.execute(contectString,contentString);
						}else{
							showToast("请输入正确的电话号码");
						}
					}else{
						showToast("请输入联系方式");
					}
				}else{
					showToast("请输入反馈意见");
				}
			}
		});

	}

	private boolean isPhoneNumber(String phoneNumber) {
		// Accepts only 11-digit numbers starting with 13, 15 or 18 followed by an allowed third
		// digit. For example, 13912345678 matches, while 12912345678 fails every branch.
		String regExp = "^13[0-9]{1}[0-9]{8}$|15[0125689]{1}[0-9]{8}$|18[0-3,5-9]{1}[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	
	class FeedBack extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Returns 0 on success and -1 when the request fails with an IOException. Otherwise it
			// returns the server's error code, which onPostExecute turns into a message.
			try {
				controller.feedback(params[0], params[1]);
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
			if(result == 0){
				showToast("感谢您的反馈");
			}else{
				showToast(ErrHandler.getInfoFromInt(result));
				contentEditText.setText(contentString);
				contectEditText.setText(contectString);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The controller is created lazily here, on the UI thread, before doInBackground uses
			// it. Later tasks reuse it.
			if(controller == null){
				controller = new CommonController("http://app3.api.example/yggk/v1/json");
			}
		}

	}
}
