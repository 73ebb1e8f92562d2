package cn.ralvirel.yggk.main.news;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the slide carousel: a copy of the last slide, the real slides, a copy of the first
 * slide. Landing on a copy jumps without animation to the real page it copies, so the carousel
 * loops both ways.
 */
public class FocuseViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private List<View> pages = new ArrayList<View>();
	private ViewPager viewPager;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public FocuseViewAdapter(List<View> views, ViewPager viewPager, View first, View last) {
		this.viewPager = viewPager;
		pages.add(last);
		pages.addAll(views);
		pages.add(first);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * A swipe or a smooth scroll lands when the pager settles; a jump without scrolling lands at
	 * once.
	 */
	@Override
	public void onPageSelected(int position) {
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			jumpFromCopy(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			jumpFromCopy(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private void jumpFromCopy(int position) {
		if (position == 0) {
			viewPager.setCurrentItem(pages.size() - 2, false);
		} else if (position == pages.size() - 1) {
			viewPager.setCurrentItem(1, false);
		}
	}
}
