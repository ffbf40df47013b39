/*
 * Image view that, once it has a drawable, takes the width offered by its parent and sets its
 * height to four thirds of that width, giving a 3:4 portrait shape.
 */
package com.garnovan.taxi.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FullScreenWidth_coeff_3_per_4_ImageView extends ImageView {

	public FullScreenWidth_coeff_3_per_4_ImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		Drawable d = getDrawable();
	    
	    // With no drawable, the standard ImageView measurement applies, so an empty view is not
	    // stretched.
	    if (d == null) {
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    	return;
	    }
	    
	    
	    // Only the size part of the spec is read; its mode is ignored.
	    int width = View.MeasureSpec.getSize(widthMeasureSpec);
	    // Rounded up, e.g. 720 wide gives 960 tall.
	    int height = (int) Math.ceil(width * 4 / 3.0);
	    
	    setMeasuredDimension(width, height);
	}
}
