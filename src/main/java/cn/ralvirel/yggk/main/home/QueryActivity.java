/*
 * Hosts a QueryHomeFragment in query_farame under the title 查询, with the layout set in initUI. The
 * progress-bar methods let the fragment toggle a bar; they do nothing while mProgressBar is null
 * or already in the wanted state.
 */
package cn.ralvirel.yggk.main.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.query.QueryHomeFragment;

public class QueryActivity extends BaseActivity {
	private QueryHomeFragment qhFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("查询");
		qhFragment = new QueryHomeFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in query_farame, so the container holds only this
		// one.
		fragmentTransaction.replace(R.id.query_farame, qhFragment);
		fragmentTransaction.show(qhFragment);
		fragmentTransaction.commit();
	}

	public void hideProcessBar() {
		if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void showProcessBar() {
		if (mProgressBar != null
				&& mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_query);
	}

}
