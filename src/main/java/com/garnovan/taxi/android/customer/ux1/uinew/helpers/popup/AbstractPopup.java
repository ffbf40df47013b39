/*
 * Base for list popups anchored to a view. Subclasses supply a layout whose ListView has id
 * listMain, plus a BaseAdapter, and override the implon hooks. showPopup builds the PopupWindow
 * once and sizes the list by measuring every adapter row. It then opens the popup below the
 * anchor, or above it when it does not fit below and there is more room above. Item clicks pass
 * the adapter item to implonItemSelected and dismiss the popup. Every dismissal calls
 * implonDismiss, which together with implonShown toggles dimming on MainActivityTmp.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public abstract class AbstractPopup
{
	private Context ctx;
	private int layoutId;

	/**
	 * Only initPopup and showPopup read this field. A later value is picked up for sizing, but the
	 * ListView keeps whichever adapter it got on the first show.
	 */
	protected BaseAdapter adapter;	//	must be set (!) (last chance to set this is in child inside ctor)

	private PopupWindow popup;
	private ListView listMain;


	public AbstractPopup(Context ctx, int layoutId, BaseAdapter adapter)
	{
		this.ctx = ctx;
		this.layoutId = layoutId;
		this.adapter = adapter;
	}


	//
	//	main api
	//

	public void showPopup(View v)
	{
		initPopup();

		// The width is applied to the list itself; the summed height only decides the vertical
		// offset, since the window wraps its content.
		Pair<Integer, Integer> spSizes = calculateListSize(ctx, adapter);
		listMain.getLayoutParams().width = spSizes.first;
		int popupHeight = spSizes.second;


		View cv = popup.getContentView();
		// Zero specs mean unspecified width and height, so the measured width used for xoff is the
		// content's natural width.
		cv.measure(0, 0);

		Pair<Integer, Integer> spVerticals = calculateViewVerticalPosOnScreen(v);
		int screenHeight = calculateScreenHeight(ctx);

		int xoff, yoff;

		//	open above the anchor when the list doesn't fit below and there's more room above
		xoff = v.getWidth() - cv.getMeasuredWidth();
		// On a 1920 px screen, an anchor spanning 1500 to 1600 with a 500 px list fails the fit
		// below (2100 > 1920) and has more room above (1500 > 320). That gives yoff -600, which
		// puts the popup between 1000 and 1500, ending at the anchor's top.
		yoff = spVerticals.second + popupHeight > screenHeight	&&
			spVerticals.first > screenHeight - spVerticals.second
			? -(v.getHeight() + popupHeight)
			: 0;

		// The hook runs before the window opens, so dimming and the trigger's selected state are
		// set when the popup appears.
		implonShown();
		popup.showAsDropDown(v, xoff, yoff);
	}


	//
	//	dirty work below
	//

	private void initPopup()
	{
		// Later calls reuse the same window, ListView and adapter binding.
		if(popup != null)				//	popup is not re-inited ever
			return;

		//	popup is inited here (guaranteed from main api !)

		LayoutInflater li = LayoutInflater.from(ctx);
		View cv = li.inflate(layoutId, null);

		listMain = (ListView) cv.findViewById(R.id.listMain);
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(onItemClickListener);

		popup = new PopupWindow(cv);

		deprecated_setWindowLayoutMode(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the window take the back key and dismiss itself through
		// onDismissListener.
		popup.setFocusable(true);

		U.resetBackgroundDrawable(popup);
		popup.setOnDismissListener(onDismissListener);
	}


	@SuppressWarnings("deprecation")
	private static void deprecated_setWindowLayoutMode(PopupWindow pw, int w, int h)
	{
		pw.setWindowLayoutMode(w, h);
	}


	protected void implonShown()
	{
		MainActivityTmp ma = MainActivityTmp.getInstance();
		ma.dimUIBelowPopup(true);
	}


	protected void implonDismiss()
	{
		MainActivityTmp ma = MainActivityTmp.getInstance();
		ma.dimUIBelowPopup(false);
	}


	protected void implonItemSelected(Object iData)
	{
	}


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			implonItemClick(parent, v, position, id);
		}
	};


	private void implonItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The selection callback runs before dismiss, so subclasses see the pick before
		// implonDismiss.
		implonItemSelected(adapter.getItem(position));
		popup.dismiss();
	}


	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			implonDismiss();
		}
	};


	//
	//	statics
	//

	public static Pair<Integer, Integer> calculateListSize(Context ctx, Adapter adapter)
	{
		// Serves only as the parent argument for getView and is never attached to the screen.
		FrameLayout fl = new FrameLayout(ctx);

		int n = adapter.getCount();

		int popupWidth = 0, popupHeight = 0;
		View stub = null;

		for(int i = 0; i < n; i++)
		{
			// Passing the previous row back as convertView lets a recycling adapter repaint one
			// view for every position instead of inflating n rows.
			stub = adapter.getView(i, stub, fl);

			stub.measure(0, 0);

			// Heights add up and the width keeps the widest row: rows of 120 px with widths 300,
			// 420 and 350 give (420, 360).
			popupHeight += stub.getMeasuredHeight();

			int ww = stub.getMeasuredWidth();
			if(ww > popupWidth)
				popupWidth = ww;
		}

		return Pair.create(popupWidth, popupHeight);
	}


	public static Pair<Integer, Integer> calculateViewVerticalPosOnScreen(View v)
	{
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);

		// Returns the anchor's top and bottom in screen pixels, the pair showPopup compares with
		// the screen height.
		return Pair.create(xy[1], xy[1] + v.getHeight());
	}


	public static int calculateScreenHeight(Context ctx)
	{
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);
		return metrics.heightPixels;
	}
}
