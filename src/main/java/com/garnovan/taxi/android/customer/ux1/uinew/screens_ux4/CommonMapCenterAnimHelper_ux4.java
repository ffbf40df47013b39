/*
 * Moves the map-center balloon view up out of the way and snaps it back, keeping at most one
 * animator running. Each public call records a mode and returns early if that mode is already
 * active, so repeated calls don't restart the animation. Starting a new animator cancels the one
 * before it.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.garnovan.taxi.android.customer.ux1.utils.U;

public class CommonMapCenterAnimHelper_ux4
{

	private Context context;
	
	private View panelMapCenterBaloon;
	
	/**
	 * 0 until the first call, 1 after move-away, 2 after reset; 0 matches neither, so the first
	 * call of either kind always runs.
	 */
	private int animMode;
	
	private Animator lastAnimator;
	
	
	
	CommonMapCenterAnimHelper_ux4(
			Context context,
			View panelMapCenterBaloon
			)
	{
		this.context = context;
		this.panelMapCenterBaloon = panelMapCenterBaloon;
	}
	
	
	
	
	
	
	public void doAnimMoveAway()
	{
		if(this.animMode == 1) return;
		this.animMode = 1;
		
		// Converted to pixels and negated so the view rises. For example, if the conversion gives
		// 150 px, translationY animates from 0 to -150 over 200 ms.
		int translateDistanceY = (int)U.convertDpToPixel(50f, this.context);
		translateDistanceY = -1 * translateDistanceY; 
		startAnimator(buildAnimatorType1(this.panelMapCenterBaloon, 200, translateDistanceY));
	}
	
	public void doAnimMoveReset()
	{
		if(this.animMode == 2) return;
		this.animMode = 2;
		
		startAnimator(buildResetAnimator(this.panelMapCenterBaloon));
	}
	
	
	
	
	private void startAnimator(Animator animator)
	{
		if(this.lastAnimator != null)
		{
			// Cancelling leaves the view where that animator had reached; the next animator starts
			// from its own fixed start values.
			this.lastAnimator.cancel();
			this.lastAnimator = null;
		}
		
		this.lastAnimator = animator;
		
		if(this.lastAnimator == null) return;

		this.lastAnimator.start();
	}
	
	
	
	
	public static Animator buildAnimatorType1(View objectToAnim, int duration, int translateDistancePixels)
	{
		int duration1 = duration;
		
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(objectToAnim, "translationY", 0f, translateDistancePixels);
		anim1.setDuration(duration1);
		
		AnimatorSet animationSet = new AnimatorSet(); 
		animationSet.playTogether(anim1);
		return animationSet;
	}

	public static Animator buildResetAnimator(View objectToAnim)
	{
		// A 1 ms animation from 0 to 0 and from alpha 1 to 1 snaps the view back to rest, also
		// undoing any X offset or fade.
		long duration1 = 1;
		
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(objectToAnim, "translationX", 0f, 0f);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(objectToAnim, "translationY", 0f, 0f);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(objectToAnim, "alpha", 1f, 1f);
		anim1.setDuration(duration1);
		anim2.setDuration(duration1);
		anim3.setDuration(duration1);
		AnimatorSet animationSet = new AnimatorSet(); 
		animationSet.playTogether(anim1, anim2, anim3);
		return animationSet;
	}
}
