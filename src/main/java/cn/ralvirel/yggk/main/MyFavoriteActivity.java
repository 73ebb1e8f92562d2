/*
 * Lists the user's saved favorites from DBManager in three tabs (news, schools, subjects) chosen
 * by a radio group. All favorites are read once and split by type into three lists, and
 * favoriteList always points at one of them, so the adapter, the click handler and the delete menu
 * all work on the shown tab's list. Tapping an entry rebuilds the needed extras from the stored
 * Favorite and opens the matching detail screen. A long-press context menu deletes the entry from
 * the database and from the list.
 */
package cn.ralvirel.yggk.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.Favorite;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.dao.DBManager;
import cn.ralvirel.yggk.main.news.NewsDetailWebActivity;
import cn.ralvirel.yggk.main.school.GxxxBodyActivity;
import cn.ralvirel.yggk.main.subject.SubjectActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private DBManager dbManager;
	/**
	 * Refers to one of newsList, schoolList or subjectList rather than copying it, so a removal
	 * through it also updates that category list.
	 */
	private List<Favorite> favoriteList = new ArrayList<Favorite>();
	private List<Favorite> newsList = new ArrayList<Favorite>();
	private List<Favorite> schoolList = new ArrayList<Favorite>();
	private List<Favorite> subjectList = new ArrayList<Favorite>();

	private ListView favoriteListView;
	private RadioGroup fraviteRadioGroup;

	private LayoutInflater inflater;
	FavoriteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的收藏");

		dbManager = getManager();

		// 默认显示新闻收藏
		getFavoriteNewsList();
		// News is the starting tab; the adapter reads favoriteList, so it must be set before the
		// adapter is attached.
		favoriteList = newsList;

		inflater = LayoutInflater.from(this);

		adapter = new FavoriteAdapter();
		favoriteListView.setAdapter(adapter);
		favoriteListView.setOnItemClickListener(adapter);

		// Long-pressing a row opens the menu built in onCreateContextMenu, whose delete item is
		// handled in onContextItemSelected.
		registerForContextMenu(favoriteListView);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_my_favorite);
		favoriteListView = (ListView) findViewById(R.id.favorite_listview);
		fraviteRadioGroup = (RadioGroup) findViewById(R.id.favorite_radio_group_button);
		fraviteRadioGroup.setOnCheckedChangeListener(this);
	}

	// 按类型（0 新闻，1 学校，2 专题）拆分全部收藏
	private void getFavoriteNewsList() {
		// The three lists are never cleared, so this must run only once or entries would appear
		// twice; favorites with an unknown type are dropped.
		List<Favorite> allFavoriteList = dbManager.getAllFavorite();

		for (int i = 0; i < allFavoriteList.size(); i++) {

			Favorite f = allFavoriteList.get(i);
			switch (f.mType) {
			case Favorite.TYPE_NEWS:
				newsList.add(f);
				break;

			case Favorite.TYPE_SCHOOL:
				schoolList.add(f);
				break;

			case Favorite.TYPE_SUBJECT:
				subjectList.add(f);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.favorite_news_radio_button:
			favoriteList = newsList;
			break;

		case R.id.favorite_school_radio_button:
			favoriteList = schoolList;
			break;

		case R.id.favorite_subject_radio_button:
			favoriteList = subjectList;
			break;

		default:
			break;
		}

		// Only the list reference changes, so notifying the adapter is enough to redraw the new
		// tab.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.del_my_favorite:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			// info.position indexes the shown tab's list, which matches the row because the
			// adapter reads that same list.
			Favorite favorite = favoriteList.get(info.position);

			if (dbManager.delFavorite(favorite)) {
				showToast("删除成功");
				// The row is removed only after the database delete succeeds; on failure the list
				// and screen stay as they were.
				favoriteList.remove(info.position);
				adapter.notifyDataSetChanged();
			}

			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.my_favorite, menu);
	}

	class FavoriteAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		FavoriteViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return favoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			return favoriteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: the holder is stored as the view's tag on first inflation and
			// read back afterwards, which saves findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_my_favorite, parent, false);
				viewHolder = new FavoriteViewHolder();
				viewHolder.tittle = (TextView) convertView
						.findViewById(R.id.tittle_textview_my_favorite);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.date_textview_my_favorite);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FavoriteViewHolder) convertView.getTag();
			}

			Favorite favorite = favoriteList.get(position);

			viewHolder.tittle.setText(favorite.mTittle);
			viewHolder.date.setText(favorite.mDate);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Favorite favorite = favoriteList.get(position);

			switch (favorite.mType) {
			case Favorite.TYPE_NEWS:
				Intent intent = new Intent(MyFavoriteActivity.this,
						NewsDetailWebActivity.class);
				intent.putExtra("news_url", favorite.mUrl);
				intent.putExtra("news_id", favorite.mId);
				intent.putExtra("news_title", favorite.mTittle);
				intent.putExtra("news_date", favorite.mDate);
				startActivity(intent);
				break;

			case Favorite.TYPE_SCHOOL:
				Intent intent1 = new Intent(MyFavoriteActivity.this,
						GxxxBodyActivity.class);
				SchoolItem school = new SchoolItem();
				// The numeric id is turned into a string, the form SchoolItem carries.
				school.school_id = favorite.mId + "";
				school.school_name = favorite.mTittle;
				intent1.putExtra("Intent_SCHOOL_ITEM", school);
				startActivity(intent1);
				break;

			case Favorite.TYPE_SUBJECT:
				
				Intent intent2 = new Intent(MyFavoriteActivity.this,
						SubjectActivity.class);
				Subject subject = new Subject(favorite.mId, favorite.mUrl,
						favorite.mTittle, favorite.mContent);
				// insertSubject keeps the subject's image in the url column
				subject.image = favorite.mUrl;
				intent2.putExtra("subject", subject);
				startActivity(intent2);
				break;

			default:
				break;
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning false leaves the long press unconsumed; onCreate sets the adapter only as
			// the item click listener, so long presses reach the context menu.
			return false;
		}

	}

	/**
	 * Holds one row's two TextViews so getView can refill them without searching the layout.
	 */
	class FavoriteViewHolder {
		TextView tittle;
		TextView date;
	}

}
