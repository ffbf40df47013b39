/*
 * Builds a horizontal strip of ImageView dots inside a LinearLayout and marks one of them as
 * active. Callers construct it, call setIndicatorsSettings to create the dots and set their two
 * drawables, then call setActiveID whenever the shown item changes. getView returns the strip for
 * embedding.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.flipper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class FlipperIndicator implements IFlipperIndicator {
	
	private LinearLayout view = null;
	/**
	 * Dots in the order they were added; an index here is what setActiveID takes.
	 */
	private ArrayList<ImageView> indicatorsArray = new ArrayList<ImageView>();
	private Context ctx = null;
	private int unselectedResID = 0;
	private int selectedResID = 0;
	
	public FlipperIndicator(Context ctx_, int color) {
		ctx = ctx_;
		view = new LinearLayout(ctx);		
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);		
		view.setLayoutParams(p);
		view.setBackgroundColor(color);
	}
	
	public FlipperIndicator(Context ctx_) {
		// An alpha of zero makes the strip background fully transparent.
		this(ctx_, Color.parseColor("#00000000"));
	}
		
	public IFlipperIndicator setIndicatorsSettings(int indicatorsQtn_, int unselectedResID_, int selectedResID_) {
		unselectedResID = unselectedResID_;
		selectedResID = selectedResID_;
		
		indicatorsArray.clear();		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by every dot: a 1-pixel margin on each side, centered.
		p.setMargins(1, 1, 1, 1);
		p.gravity = Gravity.CENTER;
		
		for(int i=0; i<indicatorsQtn_; i++) {
			ImageView imgV = new ImageView(ctx);
			imgV.setLayoutParams(p);
			imgV.setImageResource(unselectedResID);
			indicatorsArray.add(imgV);
			view.addView(indicatorsArray.get(i));
		}
		
		return this;
	}
	
	public IFlipperIndicator setActiveID(int id_) {
		for(ImageView imgV : indicatorsArray) {			
			imgV.setImageResource(unselectedResID);
		}
		// Every dot is reset first so that only one shows the selected image. With 3 dots,
		// setActiveID(1) leaves dots 0 and 2 unselected. An id outside 0..count-1 throws
		// IndexOutOfBoundsException.
		indicatorsArray.get(id_).setImageResource(selectedResID);
		
		return this;
	}
	
	public View getView() {
		return view;
	}
}
