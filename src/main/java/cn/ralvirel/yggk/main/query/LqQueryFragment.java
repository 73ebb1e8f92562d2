/*
 * An admission lookup form with the same submit flow as the score form but no captcha. Clicking
 * the button runs a one-shot AsyncTask that validates name, admission number and ID card into an
 * Examinee in onPreExecute. doInBackground skips the remote call when any check failed.
 * onPostExecute wraps the returned school list or ServerError into an Lqcx_Result for
 * LqcxResultActivity. The host activity is cast to QueryActivity for its progress bar, and the
 * button stays disabled until the task ends.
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
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.score.Examinee;
import cn.ralvirel.yggk.controller.entity.score.Lqcx_Result;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.controller.util.IDCardValidator;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.home.QueryActivity;
import cn.ralvirel.yggk.main.query.lqcx.LqcxResultActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 录取查询
 * */
public class LqQueryFragment extends BaseFragment implements View.OnClickListener{
	
	private View rootView;
	private EditText name_editText,idcard_editText,admission_editText;
	private Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_lqcx, null);
		
		name_editText=(EditText)rootView.findViewById(R.id.name_editText);
		idcard_editText=(EditText)rootView.findViewById(R.id.idcard_editText );
		admission_editText=(EditText)rootView.findViewById(R.id.admission_editText );
		
		button = (Button)rootView.findViewById(R.id.button);
		button.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if(v==button){
			querySchool();
		}
	}
	
	/**
	 * 查询该考生的录取结果
	 * */
	private void querySchool(){
		
		// A new task per click since an AsyncTask runs only once; cancel and examinee pass from
		// onPreExecute into the background and post steps.
		AsyncTask<Object, Object, Object> querySchoolTask = new AsyncTask<Object, Object, Object>(){
			boolean cancel = false;
			EditText errorText = null;
			Examinee examinee = null;
			@Override
			protected Object doInBackground(Object... params) {
				if(!cancel){
					try {
						// A ServerError comes back as the result so the result screen can show it;
						// other caught exceptions end as null.
						return RemoteInterfaceController.getInstance().lqcx_query(examinee);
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
				// Null means either a rejected form or a failed call; onPostExecute uses cancel to
				// decide whether to show the busy toast.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Re-enabled before the activity check, so the button works again even when
				// nothing can be shown.
				button.setClickable(true);	//启用按钮
				if(getActivity() != null){
					((QueryActivity)getActivity()).hideProcessBar();
				}
				if(getActivity() == null){
					return;	// left or recreated meanwhile: nothing to show the result in
				}
				if(result != null){
					Intent intent = new Intent(getActivity(), LqcxResultActivity.class);
					Lqcx_Result lqcx_Result = new Lqcx_Result();
					if(result instanceof ServerError){
						lqcx_Result.error = (ServerError)result;
					}else if(result instanceof ArrayList<?>){
						lqcx_Result.school_list = (ArrayList)result;
					}
					lqcx_Result.examinee = examinee;
					intent.putExtra("intent_lqcx_result", lqcx_Result);
					startActivity(intent);
				}else{
					// A failed validation already left errors on the fields, so no toast is added.
					if(!cancel){
						Toast.makeText(getActivity(), "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			protected void onPreExecute() {	//线程预备开始->验证各项是合法
				super.onPreExecute();
				button.setClickable(false);	//禁用按钮
				// The bar appears before validation runs; on a rejected form doInBackground
				// returns at once and onPostExecute hides it again.
				if(getActivity() != null){
					((QueryActivity)getActivity()).showProcessBar();
				}
				name_editText.setError(null);
				admission_editText.setError(null);
				idcard_editText.setError(null);
				
				// Each validator sets cancel and returns null for a rejected field, and all three
				// run so every bad field gets its error.
				examinee = new Examinee();
				examinee.examinee_name = validateNotNull(name_editText);
				examinee.examinee_admission_number = validateNotNull(admission_editText);
				examinee.examinee_idcard = validateIdCard(idcard_editText);
			}
			private String validateIdCard(EditText editText){
				// Trimmed and upper-cased before IDCardValidator, whose non-null return is the
				// error message shown on the field.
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
				// Not trimmed, so the name and admission number are sent as typed.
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
		querySchoolTask.execute();
	}
}
