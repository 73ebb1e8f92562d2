package cn.ralvirel.yggk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvirel.yggk.main.FeedBackActivity;
import cn.ralvirel.yggk.main.MyFavoriteActivity;
import cn.ralvirel.yggk.main.home.SchoolActivity;
import cn.ralvirel.yggk.main.home.SubjectHomeActivity;
import cn.ralvirel.yggk.main.home.fragment.IndexFragment;
import cn.ralvirel.yggk.main.home.fragment.MyInfoFragment;
import cn.ralvirel.yggk.main.home.fragment.QuestionFragment;
import cn.ralvirel.yggk.main.news.NewsSearchActivity;
import cn.ralvirel.yggk.main.question.MyQuestionActivity;
import cn.ralvirel.yggk.main.setting.SettingActivity;

/**
 * 主界面
 * 
 * 底部的单选按钮切换首页、答疑和我的页面，各页面中的点击由这里跳转到对应界面
 */
public class MainActivity extends FragmentActivity implements
		IndexFragment.onHomeClickListener, MyInfoFragment.onUserClickListener {

	private IndexFragment indexFragment;
	private QuestionFragment questionFragment;
	private MyInfoFragment myInfoFragment;
	/* 当前显示的页面 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_main);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.home_button:
					showFragment(indexFragment);
					break;
				case R.id.question_button:
					if (questionFragment == null) {
						questionFragment = new QuestionFragment();
					}
					showFragment(questionFragment);
					break;
				case R.id.user_button:
					if (myInfoFragment == null) {
						myInfoFragment = new MyInfoFragment();
					}
					showFragment(myInfoFragment);
					break;
				}
			}
		});

		indexFragment = new IndexFragment();
		showFragment(indexFragment);
	}

	/**
	 * 隐藏当前页面，显示fragment（第一次显示时加入），各页面保持自己的状态
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fragment_main, fragment);
		}
		transaction.commit();
		currentFragment = fragment;
	}

	@Override
	public void onBackPressed() {
		// 答疑页面先在网页历史中后退
		if (currentFragment == questionFragment && questionFragment != null
				&& questionFragment.canGoBack()) {
			questionFragment.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void homeClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.zhuanti_item:
			intent.setClass(this, SubjectHomeActivity.class);
			break;
		case R.id.yuanxiao_item:
			intent.setClass(this, SchoolActivity.class);
			break;
		case R.id.news_search_button:
			TextView keyWords = (TextView) findViewById(R.id.search_key_words_editText);
			intent.putExtra("keys", keyWords.getText().toString());
			intent.setClass(this, NewsSearchActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void userClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.my_collect:
			intent.setClass(this, MyFavoriteActivity.class);
			break;
		case R.id.my_question:
			intent.setClass(this, MyQuestionActivity.class);
			break;
		case R.id.my_fankui:
			intent.setClass(this, FeedBackActivity.class);
			break;
		case R.id.my_shezhi:
			intent.setClass(this, SettingActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
