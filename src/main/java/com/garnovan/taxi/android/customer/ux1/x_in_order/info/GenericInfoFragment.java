/*
 * Hosts a swipeable pager of info pages for an in-order screen and keeps the map in step with the
 * page shown. Factories given to init are passed by reference to the pager adapter when the view
 * is created, and the adapter builds one sub-fragment per factory. showView and every page change
 * run syncUIForCurrentView. That method reads map centre and zoom hints from the current page's
 * view tag, and hides the dot indicator when there is only one page. A static reference to the
 * last shown instance lets rolloverPancake advance its pager from anywhere, wrapping after the
 * last page.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.ui.BaseFragment;
import com.garnovan.taxi.android.utils.ViewTagParser;
import com.garnovan.taxi.customer.lib.MapCenterMode;

import java.util.ArrayList;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

public class GenericInfoFragment extends BaseFragment implements IInfoFragment {
	/**
	 * The adapter keeps this same list, so its order is the page order and init is expected before
	 * createView builds the adapter.
	 */
	protected ArrayList<IInfoSubFragmentFactory> factories = new ArrayList<IInfoSubFragmentFactory>();

	protected Model model;

	/**
	 * Set by showView and cleared by teardown; rolloverPancake acts only through it.
	 */
	private static GenericInfoFragment visibleGenericInfoFragment;

	private ViewPager viewPagerPancake; 
	private CircleIndicator circleIndicator;
	
	private GenericInfoFragmentViewPagerAdapter adapterA;

	private SingletonsHolder singletonsHolder;

	private GestureDetector flingEvents;
	private ViewFlipper flipper;
	
	public GenericInfoFragment(SingletonsHolder singletonsHolder) {
		super(singletonsHolder.activityContext, R.layout.pancake___common_host);
		this.singletonsHolder = singletonsHolder;
		this.model = this.singletonsHolder.model;
	}
	
	@Override
	protected void createView() {
		super.createView();

		// Width fills the parent while height wraps, so the pager takes only the room its pages
		// need.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setupNewPancake();
	}

	/*
	 * 
	 * setup
	 * 
	 */

	@Override
	public IInfoFragment setVisibleStates(String ... states) {
		// Appends to the inherited states, so repeated calls accumulate rather than replace.
		visibleStates.addAll(Arrays.asList(states));
		return this;
	}
	
	@Override
	public IInfoFragment init(IInfoSubFragmentFactory ... facry) {
		// Clearing first makes a second init replace earlier factories instead of appending to
		// them.
		factories.clear();
		factories.addAll(Arrays.asList(facry));

		return this;
	}

	/*
	 * 
	 * visibility
	 * 
	 */
	
	@Override
	public void showView() {
		super.showView();

		visibleGenericInfoFragment = this;
		
		// The sync is queued as a later UI-thread task, so it runs after showView has returned.
		U.postToUIThread(new Runnable() {
			@Override public void run() {
				syncUIForCurrentView();
			}});
	}

	/*
	 * 
	 * pancake
	 * 
	 */
	
	private ViewGroup flipperVisibleIndicator;
	
	private void setupNewPancake() {
		viewPagerPancake = (ViewPager) findById(R.id.viewPagerPancake);
		adapterA = new GenericInfoFragmentViewPagerAdapter(this.singletonsHolder, this.singletonsHolder.activityContext, factories);
		viewPagerPancake.setAdapter(adapterA);
		viewPagerPancake.addOnPageChangeListener(onPageChangeListener);		
		// Keeps one page on each side of the current one alive; pages further away are torn down
		// through the adapter's destroyItem.
		viewPagerPancake.setOffscreenPageLimit(1);
		
		circleIndicator = (CircleIndicator) findById(R.id.circleIndicator);
		// The indicator draws one dot per adapter page.
		circleIndicator.setViewPager(viewPagerPancake);
	}
	
	@Override
	public void refresh() {
		super.refresh();	

		// Reaches only sub-fragments the adapter currently has instantiated.
		adapterA.refresh();
	}

	/*
	 * 
	 * ViewPager events handling
	 *  
	 */

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			implonPageSelected(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
    private void implonPageSelected(int position) {
    	syncUIForCurrentView();
    }
    
    /*
     * 
     * go
     * 
     */
    
	private void syncUIForCurrentView() {
    	// Null if the current page's view is not instantiated yet; syncMapForFragment returns
    	// early on null.
    	IInfoSubFragment currSub = GenericInfoFragmentViewPagerAdapter.getSelectedFragment(viewPagerPancake);
    	IInfoSubFragment nextSub = GenericInfoFragmentViewPagerAdapter.getNextFragmentAfterSelected(viewPagerPancake, adapterA.getCount());

    	syncMapForFragment(currSub);
    	
		// Dots are shown only when there are two or more pages to swipe between.
		if (adapterA.getCount() > 1) {
			circleIndicator.setVisibility(View.VISIBLE);
		} else {
			circleIndicator.setVisibility(View.GONE);
		}
	}

	/*
	 * 
	 * sync map
	 * 
	 */
	
	@SuppressWarnings("all")
	private void syncMapForFragment(IInfoSubFragment sub) {
		// A missing tag, a missing centre or an unknown centre name leaves the map untouched. A
		// valid centre with a missing or non-numeric zoom is still applied, with zoom -1.
		if (sub == null) return;
		
		Object view_tag = sub.getViewTag();
		if (view_tag == null) return;

		String centerModest = ViewTagParser.getViewTagValueByKey("map_center", view_tag.toString());
		String zoomst = ViewTagParser.getViewTagValueByKey("map_zoom", view_tag.toString());

		MapCenterMode centerMode = null;
		int zoom = -1;
		
		if (centerModest != null) {
			try {
				centerMode = MapCenterMode.valueOf(centerModest);
			} catch (Throwable e) {
				L.warn("x in MapCenterMode.valueOf(centerModest)", e);
			}
		}

		if (zoomst != null) {
			try {
				zoom = Integer.parseInt(zoomst);
			} catch (Throwable e) {
				L.warn("x in Integer.parseInt(zoomst)", e);
			}
		}
		
		if (centerMode != null) {
			MainActivityTmp.getMapWrapper().setMapCenterMode(centerMode, zoom);
		}
	}
	
	/*
	 * 
	 * teardown
	 * 
	 */

	@Override
	public void teardown() {
		super.teardown();
		// After this, rolloverPancake does nothing until another instance is shown.
		visibleGenericInfoFragment = null;
	}

	/*
	 * 
	 * rollover
	 * 
	 */

	@SuppressWarnings("all")
	private void implrolloverPancake() {
		
		// Advances one page and wraps. With three pages, 0→1, 1→2, 2→0. With one page, nextPos 1 ≥
		// 1 gives 0, so it stays put.
		int currPos = viewPagerPancake.getCurrentItem();

		int nextPos = currPos + 1;
		
		// rollover
		if (nextPos >= adapterA.getCount())
			nextPos = 0;
		
		viewPagerPancake.setCurrentItem(nextPos);

	}

	/**
	 * A no-op when no instance is currently shown.
	 */
	public static void rolloverPancake() {
		if (visibleGenericInfoFragment == null) return;
		
		visibleGenericInfoFragment.implrolloverPancake();
	}
}
