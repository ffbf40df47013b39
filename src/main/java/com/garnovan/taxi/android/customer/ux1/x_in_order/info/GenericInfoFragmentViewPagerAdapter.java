/*
 * Turns a list of sub-fragment factories into ViewPager pages. For each requested position it
 * wraps a new sub-fragment in a FrameLayout and tags that frame with a TagWrapper holding the
 * position and fragment. Live fragments are tracked so refresh can reach them, and destroyItem
 * tears a fragment down and drops it. The static lookups find a page's fragment by searching the
 * pager for a view whose tag equals a position-only TagWrapper, which works because TagWrapper
 * equality compares positions alone. Saved state is not kept, so pages are rebuilt from the
 * factories.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

import java.util.ArrayList;

public class GenericInfoFragmentViewPagerAdapter extends PagerAdapter {

    /**
     * Holds only currently instantiated pages, in creation order rather than page order.
     */
    private final ArrayList<IInfoSubFragment> fragments = new ArrayList<IInfoSubFragment>();
    
    private final Context context;
	/**
	 * Shared with the owning fragment; getCount reads its size on each call.
	 */
	private final ArrayList<IInfoSubFragmentFactory> factories;

	private final SingletonsHolder singletonsHolder;
	
	/*
	 * 
	 * c-tor
	 * 
	 */

	public GenericInfoFragmentViewPagerAdapter(SingletonsHolder singletonsHolder, Context context, ArrayList<IInfoSubFragmentFactory> facries) {
		super();
		this.singletonsHolder = singletonsHolder;
		this.context = context;
		this.factories = facries;
	}

	/*
	 * 
	 * refresh
	 * 
	 */

	void refresh() {
		for (IInfoSubFragment frag : fragments) {
			frag.refresh();
		}
	}
	
	/*
	 * 
	 * create / teardown
	 * 
	 */
	
	private View createView(int position) {

		FrameLayout v = new FrameLayout(context);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A fresh sub-fragment is created every time, so a page destroyed and later revisited gets
		// a new instance.
		IInfoSubFragment fragment = factories.get(position).create();	
		fragment.setHost(v);
		fragment.showView();
		// The fragment is hosted, shown and refreshed before the frame is added to the pager.
		fragment.refresh();
		
		// The position in this tag is the key later used by getFragmentForPos.
		v.setTag(new TagWrapper(position, fragment));
		
		fragments.add(fragment);

		return v;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// object is always a frame from createView, so its tag is a TagWrapper.
		ViewGroup vgr = (ViewGroup) object;
		TagWrapper w = (TagWrapper) vgr.getTag();
		IInfoSubFragment subFragment = w.fragment;
		subFragment.teardown();

		fragments.remove(subFragment);
        ((ViewPager) container).removeView((View) object);
    }
    
    @Override
    public int getCount() {
        return factories.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		View v = createView(position);
        ((ViewPager) container).addView(v, 0);
        return v;
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is its own view, so identity is the test.
        return arg0 == ((View) arg1);
    }
    
    /**
     * Nothing is restored and saveState returns null, so pages always come from the factories.
     */
    @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    @Override public Parcelable saveState() {
        return null;
    }
    
    /*
     * 
     * tag
     * 
     */
    
    private static class TagWrapper {
    	public final int pos;
    	public final IInfoSubFragment fragment;
    	public TagWrapper(int pos) {
    		this(pos, null);
    	}
    	public TagWrapper(int pos, IInfoSubFragment fragment) {
    		super();
    		this.pos = pos;
    		this.fragment = fragment;
    	}
		/**
		 * Position-only equality lets a bare TagWrapper(pos) find a view whose tag also carries a
		 * fragment, since findViewWithTag compares with equals.
		 */
		@Override public boolean equals(Object o) {
			if (!(o instanceof TagWrapper)) return false;
			TagWrapper w = (TagWrapper) o;
			return (this.pos == w.pos);
		}
		@Override
		public String toString() {
			return "tag ["+this.pos+" "+(fragment != null)+"]";
		}
    }
    
    /**
     * Returns a position-only key with no fragment, suitable only for lookups.
     */
    public Object getTagForPos(int pos) {
    	return new TagWrapper(pos);
    }

    /*
     * 
     * selected view
     * 
     */

	public static IInfoSubFragment getSelectedFragment(ViewPager viewPagerPancake) {
    	return getFragmentForPos(viewPagerPancake, viewPagerPancake.getCurrentItem());
    }

	public static IInfoSubFragment getNextFragmentAfterSelected(
			ViewPager viewPagerPancake, int adapterCount) {
		
		int currPos = viewPagerPancake.getCurrentItem();

		// Wraps like rollover. With two pages and the current page at 1, nextPos is 2 ≥ 2, giving
		// 0.
		int nextPos = currPos + 1;
		
		// rollover
		if (nextPos >= adapterCount)
			nextPos = 0;
		
		return getFragmentForPos(viewPagerPancake, nextPos);
	}
	
	private static IInfoSubFragment getFragmentForPos(ViewPager viewPagerPancake, int pos) {
		
		View found = viewPagerPancake.findViewWithTag(new TagWrapper(pos));
		
		// Null when the page at pos is outside the pager's kept range and has no view.
		if (found == null) return null;

		TagWrapper wpper = (TagWrapper) found.getTag();
		return wpper.fragment;
	}

	
	
} /* GenericInfoFragmentViewPagerAdapter */
