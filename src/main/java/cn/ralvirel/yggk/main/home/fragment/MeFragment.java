/*
 * Shows a fixed set of five school names as green, 18-size text views placed into a FlowLayout.
 */
package cn.ralvirel.yggk.main.home.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.ui.FlowLayout;

public class MeFragment extends BaseFragment {

	/**
	 * The colour is parsed from a string at run time, not taken from a colour resource.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me, container,
				false);
		FlowLayout fl = (FlowLayout) rootView
				.findViewById(R.id.recomm_warp_comm_add);
		// One params object is shared by all five views, each sized to wrap its content.
		ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tview1 = new TextView(getActivity());
		TextView tview2 = new TextView(getActivity());
		TextView tview3 = new TextView(getActivity());
		TextView tview4 = new TextView(getActivity());
		TextView tview5 = new TextView(getActivity());
		tview1.setLayoutParams(la);
		tview2.setLayoutParams(la);
		tview3.setLayoutParams(la);
		tview4.setLayoutParams(la);
		tview5.setLayoutParams(la);
		tview1.setText("郑州大学");
		// The ARGB string gives a fully opaque green. setTextSize with a single number uses scaled
		// pixels.
		tview1.setTextColor(Color.parseColor("#FF2BB24C"));
		tview1.setTextSize(18);
		tview2.setText("河南财经政法大学");
		tview2.setTextColor(Color.parseColor("#FF2BB24C"));
		tview2.setTextSize(18);
		tview3.setText("河南师范大学");
		tview3.setTextColor(Color.parseColor("#FF2BB24C"));
		tview3.setTextSize(18);
		tview4.setText("河南工业大学");
		tview4.setTextColor(Color.parseColor("#FF2BB24C"));
		tview4.setTextSize(18);
		tview5.setText("河南理工大学");
		tview5.setTextColor(Color.parseColor("#FF2BB24C"));
		tview5.setTextSize(18);
		// Views are added in this order, and the container receives them in the same order.
		fl.addView(tview1);
		fl.addView(tview2);
		fl.addView(tview3);
		fl.addView(tview4);
		fl.addView(tview5);
		return rootView;
	}
}
