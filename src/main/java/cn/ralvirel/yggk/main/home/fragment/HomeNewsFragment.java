package cn.ralvirel.yggk.main.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.common.CommonController;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.news.NewsHomeFragment;

/**
 * Holds a single NewsHomeFragment in the frame_content container.
 */
public class HomeNewsFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private Fragment currentFragment;

	private NewsHomeFragment newsFragment;
	// 控制层
	private CommonController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frame_content, null);
		controller = new CommonController("http://api.exam-service.example/yggk/v1/json");

		currentFragment = newsFragment = new NewsHomeFragment();
		// 获取FragmentManager和FragmentTransaction对象
		fragmentManager = getChildFragmentManager();
		// Runs on the child manager: the container id is looked up in this fragment's own view,
		// and the inner fragment is restored with it, once that view exists. A rebuilt view or a
		// restored activity keeps the inner fragment the child manager already holds.
		if (fragmentManager.findFragmentById(R.id.frame_content) == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			// 添加布局到布局视图
			fragmentTransaction.replace(R.id.frame_content, newsFragment);
			// 显示布局
			fragmentTransaction.show(newsFragment);
			fragmentTransaction.commit();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
	}
}
