/*
 * Shows a swipeable series of help pages and keeps a row of dots in step with the current page.
 * createView gives the pager a HelpScreenAdapter, registers this screen as its page-change
 * listener and fills the pageIndicator layout with one dot per page. After that, onPageSelected
 * moves the active dot whenever the page changes.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.demo;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.flipper.FlipperIndicator;
import com.garnovan.taxi.android.customer.ux1.uinew.flipper.IFlipperIndicator;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class HelpScreen extends AbstractUXScreen implements ViewPager.OnPageChangeListener {
	private ViewPager myPager;
	private LinearLayout pageIndicator;
	private IFlipperIndicator indicator;
	/**
	 * Field initializers run after the superclass constructor returns, so the adapter reads its
	 * resources through whatever ctx that constructor set.
	 */
	private HelpScreenAdapter adapter = new HelpScreenAdapter(ctx);

	public HelpScreen(SingletonsHolder singletons, Object extra) {
		super(singletons, R.layout.screen_how_it_works);
		screenDebugPrefix = "screen_help";
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_ux4_help__title_allcaps);
		indicator = new FlipperIndicator(ctx);
		pageIndicator = (LinearLayout) findById(R.id.pageIndicator);
		myPager = (ViewPager) findById(R.id.pager);
		myPager.setAdapter(adapter);
		U.deprecated_setOnPageChangeListener(myPager, this);
		myPager.setCurrentItem(0);

		indicator.setIndicatorsSettings(adapter.getCount(), R.drawable.pancake_dot_inactive, R.drawable.pancake_dot_active);
		pageIndicator.addView(indicator.getView());

		logScreenEvent("init [" + adapter.getCount() + "]");
		if (adapter.getCount() > 0) {
			// The pager does not report its starting page as a selection, so page 0's dot is
			// marked active here. With no pages there is no dot to mark.
			onPageSelected(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int id) {
		logScreenEvent("onPageSelected: " + id);
		indicator.setActiveID(id);
	}
}
