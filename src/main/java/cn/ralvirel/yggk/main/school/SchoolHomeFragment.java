/*
 * Fragment for the school home page: a grid of provinces taken from ProvinceList, plus a search
 * button. Tapping a province starts GxxxResultActivity with that province's name in the
 * Intent_Province_Name extra, so the result screen loads that province's schools at once. The
 * search button starts it with no extra, so it opens empty and waits for a keyword.
 * ProvinceItemAdapter both draws the grid cells and handles taps, reading the same provinceList by
 * position.
 */
package cn.ralvirel.yggk.main.school;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.gxxx.ProvinceItem;
import cn.ralvirel.yggk.controller.entity.gxxx.ProvinceList;
import cn.ralvirel.yggk.main.BaseFragment;

import java.util.ArrayList;

/**
 *  院校首页
 */
public class SchoolHomeFragment extends BaseFragment implements
		OnClickListener {
	private View rootView;
	GridView province_gridView;
	ProvinceItemAdapter provinceItemAdapter;
	/**
	 * Fetched once in the constructor and shared by the adapter's count, its cells and its tap
	 * handling.
	 */
	ArrayList<ProvinceItem> provinceList;
	ImageButton search_imageButton;

	public SchoolHomeFragment() {
		// Set before any view exists, so getCount is valid as soon as the adapter is attached.
		provinceList = ProvinceList.getProvinceList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_school, null);
		search_imageButton = (ImageButton) rootView
				.findViewById(R.id.search_imageButton);
		search_imageButton.setOnClickListener(this);
		province_gridView = (GridView) rootView
				.findViewById(R.id.province_gridView);
		// Colour 0 is fully transparent, so a selected or pressed cell shows no highlight.
		province_gridView.setSelector(new ColorDrawable(0));
		provinceItemAdapter = new ProvinceItemAdapter();
		province_gridView.setAdapter(provinceItemAdapter);
		province_gridView.setOnItemClickListener(provinceItemAdapter);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Compares the view by identity; clicks on any other view do nothing.
		if (v == search_imageButton) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), GxxxResultActivity.class);
			startActivity(intent);
		}

	}

	class ProvinceItemAdapter extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a grid_item_category_button_white layout whose TextView shows the
			// province name.
			View grid_item_category_button_white = getActivity()
					.getLayoutInflater().inflate(
							R.layout.grid_item_category_button_white, null);
			TextView button = (TextView) grid_item_category_button_white
					.findViewById(R.id.button);
			button.setText(provinceList.get(position).province_name);
			return grid_item_category_button_white;
		}

		@Override
		public void onItemClick(AdapterView<?> listview, View view,
				int position, long arg3) {
			Intent intent = new Intent();
			// Only the name is sent, not the ProvinceItem; GxxxResultActivity passes it to
			// province_school_query.
			intent.putExtra(GxxxResultActivity.Intent_Province_Name,
					provinceList.get(position).province_name);
			intent.setClass(getActivity(), GxxxResultActivity.class);
			startActivity(intent);
		}
	}

}
