/*
 * A score lookup form guarded by a captcha. The captcha image and its refresh label each draw a
 * new captcha from the Code singleton. Submitting runs a one-shot AsyncTask: onPreExecute
 * validates the fields into an Examinee and sets a cancel flag on any failure. doInBackground
 * calls the remote score query only while that flag is clear. onPostExecute wraps a Score or
 * ServerError into a Cjcx_Result for CjcxResultActivity. The host activity is cast to
 * QueryActivity to show and hide its progress bar.
 */
package cn.ralvirel.yggk.main.query;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.score.Cjcx_Result;
import cn.ralvirel.yggk.controller.entity.score.Examinee;
import cn.ralvirel.yggk.controller.entity.score.Score;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.controller.util.Code;
import cn.ralvirel.yggk.controller.util.IDCardValidator;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.home.QueryActivity;
import cn.ralvirel.yggk.main.query.cjcx.CjcxResultActivity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 成绩查询
 * */
public class CjQueryFragment extends BaseFragment implements View.OnClickListener{
	
	private View rootView;
	
	private EditText name_editText,idcard_editText,admission_editText,code_editText;
	private TextView click_fresh;	//点击刷新验证码
	private ImageView code_Image;	//验证码
	private Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cjcx, null);
		
		name_editText=(EditText)rootView.findViewById(R.id.name_editText);
		idcard_editText=(EditText)rootView.findViewById(R.id.idcard_editText );
		admission_editText=(EditText)rootView.findViewById(R.id.admission_editText );
		code_editText=(EditText)rootView.findViewById(R.id.codeText);
		click_fresh = (TextView)rootView.findViewById(R.id.clickRefresh);
		click_fresh.setOnClickListener(this);
		
		code_Image = (ImageView) rootView.findViewById(R.id.codeImage);
		// The captcha drawn here is the one Code later reports through getCode, so validateCode
		// compares against whichever image was drawn last.
		code_Image.setImageBitmap(Code.getInstance().createBitmap());
		code_Image.setOnClickListener(this);
		
		button = (Button)rootView.findViewById(R.id.button);
		button.setOnClickListener(this);
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume, so coming back from the result screen shows a new captcha and
		// the previous answer no longer matches.
		code_Image.setImageBitmap(Code.getInstance().createBitmap());
	}
	
	@Override
	public void onClick(View v) {
		if(v==button){
			queryScore();
		}
		if(v==code_Image){
			code_Image.setImageBitmap(Code.getInstance().createBitmap());
		}
		if(v==click_fresh){
			code_Image.setImageBitmap(Code.getInstance().createBitmap());
		}

	}
	
	private void queryScore(){
		// A new task is built per click because an AsyncTask instance can run only once; its
		// fields carry state from onPreExecute on the UI thread into the background and post
		// steps.
		AsyncTask<Object, Object, Object> queryScoreTask = new AsyncTask<Object, Object, Object>(){
			boolean cancel = false;
			EditText errorText = null;
			Examinee examinee = null;
			@Override
			protected Object doInBackground(Object... params) {
				if(!cancel){
					try {
						// ServerError is returned as the result instead of being thrown, so
						// onPostExecute can forward it to the result screen; every other caught
						// exception falls through to null.
						return RemoteInterfaceController.getInstance().cjcx_query(examinee);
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
						return e;
					}
				}
				// Null covers both a rejected form and a network or parse failure; onPostExecute
				// tells them apart through cancel.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Re-enabled before the activity check, so the button works again even when no
				// result can be shown.
				button.setClickable(true);	//启用按钮
				if(getActivity() != null){
					((QueryActivity)getActivity()).hideProcessBar();
				}
				if(getActivity() == null){
					return;	// left or recreated meanwhile: nothing to show the result in
				}
				if(result != null){
					Intent intent = new Intent(getActivity(), CjcxResultActivity.class);
					Cjcx_Result cjcx_Result = new Cjcx_Result();
					// A non-null result of any other type leaves both score and error unset but
					// still opens the result screen with the examinee.
					if(result instanceof ServerError){
						cjcx_Result.error = (ServerError)result;
					}else if(result instanceof Score){
						cjcx_Result.score = (Score) result;
					}
					cjcx_Result.examinee = examinee;
					intent.putExtra("intent_cjcx_result", cjcx_Result);
					startActivity(intent);
				}else{
					// After a failed validation the field errors already on screen are the only
					// feedback, so no toast is shown.
					if(!cancel){
						Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			protected void onPreExecute() {	//线程预备开始->验证各项是合法
				super.onPreExecute();
				button.setClickable(false);	//禁用按钮
				name_editText.setError(null);
				admission_editText.setError(null);
				idcard_editText.setError(null);
				code_editText.setError(null);
				
				// Each validator returns null for a rejected field and sets cancel, so a partly
				// filled Examinee is never sent to the server.
				examinee = new Examinee();
				examinee.examinee_name = validateNotNull(name_editText);
				examinee.examinee_admission_number = validateNotNull(admission_editText);
				examinee.examinee_idcard = validateIdCard(idcard_editText);
				// All four checks run without stopping at the first failure, so every bad field
				// shows its error at once.
				validateCode(code_editText);
				if(getActivity() != null){
					((QueryActivity)getActivity()).showProcessBar();
				}
			}
			private void validateCode(EditText editText){
				String result = editText.getText().toString().trim();
				// Trimmed input is compared case-insensitively, so typing the captcha in lower
				// case still matches an upper-case code.
				if(result == null || result.equals("")){
					cancel = true;
					errorText = editText;
					errorText.setError("此处不能为空");
				}else{
					String code = Code.getInstance().getCode();
					if(!result.equalsIgnoreCase(code)){
						cancel = true;
						errorText = editText;
						errorText.setError("验证码错误");
					}
				}
			}
			private String validateIdCard(EditText editText){
				// Trimmed and upper-cased before IDCardValidator, which returns a message on
				// failure and null on success; the message becomes the field error.
				String result = editText.getText().toString().trim().toUpperCase();
				if(result == null || result.equals("")){
					cancel = true;
					errorText = editText;
					errorText.setError("此处不能为空");
					result = null;
				}else{
					String error = IDCardValidator.IDCardValidate(result);
					if(error != null){
						cancel = true;
						errorText = editText;
						errorText.setError(error);
						result = null;
					}
				}
				return result;
			}
			private String validateNotNull(EditText editText){
				// Not trimmed, so the value is sent exactly as typed.
				String result = editText.getText().toString();
				if(result == null || result.equals("")){
					cancel = true;
					errorText = editText;
					errorText.setError("此处不能为空");
					result = null;
				}
				return result;
			}
		};
		queryScoreTask.execute();
	}
}
