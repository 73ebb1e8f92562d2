/*
 * Detail screen for one school, which arrives as a SchoolItem in the Intent_SCHOOL_ITEM extra.
 * initUI reads the item, shows its name and greys out the favorite button if the school is already
 * saved. onCreate then fetches the school's HTML body on a background AsyncTask and renders it in
 * the WebView. The favorite button stores a Favorite through getManager(), and the question button
 * opens NewQuestionActivity with the school id. onCreate depends on initUI having set
 * intent_school_item during super.onCreate.
 */
package cn.ralvirel.yggk.main.school;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.Favorite;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolBodyItem;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.question.NewQuestionActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Item对应的详情页面
 */
public class GxxxBodyActivity extends BaseActivity implements OnClickListener {
	/**
	 * Extra key under which GxxxResultActivity puts the tapped SchoolItem.
	 */
	public static final String Intent_SCHOOL_ITEM = "Intent_SCHOOL_ITEM";
	private Button favoriteButton, questionButton; // 收藏按钮，问问按钮
	private TextView school_name_textView; // 学校名字
	private WebView webView;

	/**
	 * Set once in initUI and read by onCreate, onClick and saveSchool.
	 */
	private SchoolItem intent_school_item;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_gxxx_body);
		favoriteButton = (Button) findViewById(R.id.favorite_imagebutton_gxxx_body);
		questionButton = (Button) findViewById(R.id.question_imagebutton_gxxx_body);
		favoriteButton.setOnClickListener(this);
		questionButton.setOnClickListener(this);

		school_name_textView = (TextView) findViewById(R.id.school_name_textView);
		webView = (WebView) findViewById(R.id.school_body_webView);
		// The extra must be present, because the next lines dereference the item at once.
		intent_school_item = (SchoolItem) getIntent().getSerializableExtra(
				GxxxBodyActivity.Intent_SCHOOL_ITEM);
		// school_id is a String; Integer.valueOf throws NumberFormatException unless it holds a
		// decimal integer.
		if (getManager().hasSchool(Integer.valueOf(intent_school_item.school_id))) {
			// 如果已经存在，则将收藏按钮置灰
			favoriteButton.setEnabled(false);
		}
		school_name_textView.setText(intent_school_item.school_name);
	}

	/**
	 * 将body数据显示到webView中
	 * 
	 * @param bodyItem
	 */
	private void initWebClient(SchoolBodyItem bodyItem) {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a null base URL and history URL, the HTML is shown as standalone content and
		// relative links in it resolve against about:blank.
		webView.loadDataWithBaseURL(null, bodyItem.getHTMLBody(),
				"text/html", "UTF-8", null);
	}

	/**
	 * 加载SchoolItem中body的数据
	 */
	private void loadData(final String intent_school_id) {
		AsyncTask<Object, Object, Object> loadSchoolBodyTask = new AsyncTask<Object, Object, Object>() {
			// Written on the worker thread and read in onPostExecute; AsyncTask makes those writes
			// visible on the main thread.
			SchoolBodyItem item;

			@Override
			protected Object doInBackground(Object... arg0) {
				// 捕获网络超时或服务器返回错误等异常
				try {
					// 将加载的数据保存在item中
					item = RemoteInterfaceController.getInstance()
							.school_body_query(intent_school_id);
				} catch (IllegalArgumentException e) {
					// The four non-server exceptions are only logged. item stays null and null is
					// returned, which onPostExecute reports as 加载失败.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (ServerError e) {
					e.printStackTrace();
					// The ServerError itself is returned so that its errorComment can be shown on
					// the main thread.
					return e;
				}
				// 返回的结果可能是错误异常，也可能是数据，交给onPostExecute处理
				return item;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the branch, so it closes on every outcome. A null
				// result says 加载失败.
				dismissWaitDialog();
				// 判断是错误异常，还是数据
				if (result instanceof SchoolBodyItem) {
					// When result is a SchoolBodyItem, it is the same object as item.
					initWebClient(item);
				} else if (result instanceof ServerError) {
					ServerError e = (ServerError) result;
					Toast.makeText(GxxxBodyActivity.this, e.errorComment,
							Toast.LENGTH_LONG).show();
				} else {
					showToast("加载失败");
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showWaitDialog(false);
			}
		};
		loadSchoolBodyTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("院校信息");
		// Runs after super.onCreate, by which point initUI must have set intent_school_item.
		loadData(intent_school_item.school_id);
	}

	/**
	 * 保存当前的SchoolItem
	 * 
	 * @param school
	 */
	private void saveSchool(SchoolItem school) {
		Date dt = new Date();
		int schoolId = Integer.valueOf(school.school_id);
		// The pattern gives a zero-padded year/month/day string, which is stored as the favorite's
		// date.
		SimpleDateFormat matter = new SimpleDateFormat("yyyy/MM/dd");
		// Checked again here because the button is disabled only after a successful insert. A
		// school already stored is skipped with no message.
		if (!getManager().hasSchool(schoolId)) {
			// 尚未收藏时才保存
			Favorite favorite = new Favorite(Favorite.TYPE_SCHOOL,
					school.school_name, matter.format(dt), schoolId, "", "");
			// If the insert fails, nothing is shown and the button stays enabled, so the user can
			// tap again.
			if (getManager().insertFavorite(favorite)) {
				showToast("收藏成功");
				favoriteButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_imagebutton_gxxx_body:
			Intent intent = new Intent(this, NewQuestionActivity.class);
			// The school id string goes in as SCHOOL_ID, and NewQuestionActivity appends it as
			// gbcode.
			intent.putExtra(NewQuestionActivity.SCHOOL_ID, intent_school_item.school_id);
			startActivity(intent);
			break;
		case R.id.favorite_imagebutton_gxxx_body:
			saveSchool(intent_school_item);
			break;
		}
	}
}
