/*
 * Turns four parallel resource arrays (page layouts, header texts, footer texts and images) into
 * pages for a ViewPager. The constructor picks the corporate or normal set, copies the resource
 * ids into int arrays and recycles the TypedArrays. instantiateItem then inflates a page's layout
 * and fills in its header, footer and image. The page view itself is the pager's key object:
 * destroyItem removes it and isViewFromObject matches it by identity.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.demo;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class HelpScreenAdapter extends PagerAdapter {
	private Context context;
	private int[] pageHeaderIds;
	private int[] pageFooterIds;
	private int[] pageImageIds;
	private int[] pageIds;

	public HelpScreenAdapter(Context context) {
		super();
		this.context = context;
		TypedArray arrayPages;
		TypedArray arrayTitles;
		TypedArray arraySubTitles;
		TypedArray arrayImages;
		if (DevConstants.isCorporateAccount) {
			arrayPages = context.getResources().obtainTypedArray(UIConfigData.help_corporate_array_pages_resourceId);
			arrayTitles = context.getResources().obtainTypedArray(UIConfigData.help_corporate_array_headers_resourceId);
			arraySubTitles = context.getResources().obtainTypedArray(UIConfigData.help_corporate_array_footers_resourceId);
			arrayImages = context.getResources().obtainTypedArray(UIConfigData.help_corporate_array_images_resourceId);
		} else {
			arrayPages = context.getResources().obtainTypedArray(UIConfigData.help_normal_array_pages_resourceId);
			arrayTitles = context.getResources().obtainTypedArray(UIConfigData.help_normal_array_headers_resourceId);
			arraySubTitles = context.getResources().obtainTypedArray(UIConfigData.help_normal_array_footers_resourceId);
			arrayImages = context.getResources().obtainTypedArray(UIConfigData.help_normal_array_images_resourceId);
		}
		// The header array sets the page count. Footer and image entries beyond their array's
		// length become 0, meaning none: with 4 headers and 3 images, pageImageIds[3] is 0 and the
		// fourth page shows no image. The layouts array is read without such a check.
		int size = arrayTitles.length();
		pageIds = new int[size];
		pageHeaderIds = new int[size];
		pageFooterIds = new int[size];
		pageImageIds = new int[size];
		for (int i = 0; i < size; i++) {
			pageIds[i] = arrayPages.getResourceId(i, 0);
			pageHeaderIds[i] = i < arrayTitles.length() ? arrayTitles.getResourceId(i, 0) : 0;
			pageFooterIds[i] = i < arraySubTitles.length() ? arraySubTitles.getResourceId(i, 0) : 0;
			pageImageIds[i] = i < arrayImages.length() ? arrayImages.getResourceId(i, 0) : 0;
		}
		// The ids were copied out first, since a recycled TypedArray must not be read again.
		arrayPages.recycle();
		arrayTitles.recycle();
		arraySubTitles.recycle();
		arrayImages.recycle();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageIds.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	private View createView(int position) {
		// Inflated with no parent; instantiateItem attaches it to the pager.
		View view = LayoutInflater.from(context).inflate(pageIds[position], null);
		TaxiCustomerApplication00.getSingletonsHolder();

		// A 0 id skips the setter, leaving whatever the layout itself holds in that view.
		if (pageHeaderIds[position] > 0) {
			((TextView) view.findViewById(R.id.textViewHeader)).setText(U.ygetHtml(pageHeaderIds[position]));
		}

		if (pageFooterIds[position] > 0) {
			((TextView) view.findViewById(R.id.textViewFooter)).setText(U.ygetHtml(pageFooterIds[position]));
		}

		if (pageImageIds[position] > 0) {
			ImageView img = (ImageView) V.findById(view, R.id.imageViewSlide);
			try {
				img.setImageResource(pageImageIds[position]);
			} catch (OutOfMemoryError oome) {
				long s1 = Runtime.getRuntime().freeMemory();
				System.gc();
				long s2 = Runtime.getRuntime().freeMemory();
				L.warn(" [OutOfMemoryError] in HelpScreenAdapter.createView [" + position + "] [before: " + s1 + ", after: " + s2 + "]", oome);
			}
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to read.
		return null;
	}

}
