/*
 * A tab host that swaps a score lookup and an admission lookup fragment into the frame_query
 * container as the radio group changes. onCreate builds the score fragment and takes the
 * activity's support fragment manager. onCreateView needs both to place that fragment as the
 * default page. The admission fragment is created only on first selection.
 */
package cn.ralvirel.yggk.main.query;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseFragment;

/**
 *	成绩查询与录取查询的fragment 
 */
public class QueryHomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
	
	private View rootView;
	
	private FragmentManager	fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RadioGroup	radioGroup;
	private CjQueryFragment cjFragment;	//成绩查询
	private LqQueryFragment lqFragment;	//录取查询
	private Fragment currentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_query, null);
		//设置默认的Fragment页
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_query, cjFragment);
		fragmentTransaction.show(cjFragment);
		fragmentTransaction.commit();
						
		radioGroup = (RadioGroup)rootView.findViewById(R.id.query_radio_group_button);
		radioGroup.setOnCheckedChangeListener(this);
	
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set in onCreate, which the fragment lifecycle runs before onCreateView, so the default
		// page and manager exist when the view is built.
		cjFragment = new CjQueryFragment();
		currentFragment = cjFragment;
		fragmentManager = getActivity().getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}
	
	private void switchFragment(Fragment _fragmentToShow){	//切换Fragment
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_query, _fragmentToShow);
		fragmentTransaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.cj_query_radio_button:
			// Each fragment is built once and reused, so switching back replaces the frame with
			// the same instance.
			if(cjFragment == null){
				cjFragment = new CjQueryFragment();
			}
			switchFragment(cjFragment);
			break;
		case R.id.lq_query_radio_button:
			if(lqFragment == null){
				lqFragment = new LqQueryFragment();
			}
			switchFragment(lqFragment);
			break;
		default:
			break;
		}			
	}
	
}
