/*
 * Abstract base for map screens that switches the map-center markers between a moving and a stable
 * look as the address phase changes. It also drives a subclass-supplied animation of other screen
 * components. A subclass calls createView first, then one of the installIndicators variants to
 * pick point A, B or Z drawables, and afterwards reports phases through setAddressChangePhaseFor
 * or setAddressChangePhase. Marker updates are skipped when the phase is unchanged, and component
 * animations run only when the phase moves between selecting and any other phase.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.animation.AnimatorSet;
import android.view.View;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux4.R;

public abstract class CommonMapCenterAnimScreen_ux4 extends AbstractUXScreen
{

	/**
	 * Only SELECTING uses the moving marker; the other three show the stable point.
	 */
	public static final int PHASE_SELECTING_ADDRESS = 3001;
	public static final int PHASE_RESOLVING_ADDRESS = 3002;
	public static final int PHASE_ADDRESS_RESOLVED = 3003;
	public static final int PHASE_ENTERING_SCREEN = 3004;

	
	private View panelNewMapCenterAnimMarker;
	private View panelNewMapCenterMarker;
	
	private CommonMapCenterAnimHelper_ux4 animHelper;
	
	/**
	 * Starts at 0, which matches no phase, so applying it falls to the default case that hides
	 * both markers.
	 */
	private int lastAddressChangePhase;
	
	private int idStablePoint;
	private int idMovingPoint;
	private int idMovingCenterCross;
	
	
	public CommonMapCenterAnimScreen_ux4(SingletonsHolder singletonsHolder, int screenId)
	{
		super(singletonsHolder, screenId);
	}




	@Override
	protected void createView()
	{
		super.createView();

		
		panelNewMapCenterMarker = findById(R.id.panelNewMapCenterMarker);
		panelNewMapCenterAnimMarker = findById(R.id.panelNewMapCenterAnimMarker);
		// The helper animates only the moving marker, so the center marker stays in place while
		// the balloon rises.
		animHelper = new CommonMapCenterAnimHelper_ux4(
				this.singletonsHolder.activityContext, 
				panelNewMapCenterAnimMarker
				);
	}



	protected void installIndicators(int idStablePoint, int idMovingPoint, int idMovingCenterCross)
	{
		this.idStablePoint = idStablePoint;
		this.idMovingPoint = idMovingPoint;
		this.idMovingCenterCross = idMovingCenterCross;
		
		// Re-applies the current phase with force so the newly chosen drawables appear at once.
		// This must come after createView, since it touches the marker views and the helper.
		setAddressChangePhase(this.lastAddressChangePhase, true);
	}
	
	protected void installIndicatorsForPointA()
	{
		int idStablePoint = R.drawable.icon_ux4_map_center_marker__stable_point_a;
		int idMovingPoint = R.drawable.icon_ux4_map_center_marker__moving_point_a;
		int idMovingCenterCross = R.drawable.icon_ux4_map_center_marker__moving_center_cross;
		
		this.installIndicators(idStablePoint, idMovingPoint, idMovingCenterCross);
	}
	
	protected void installIndicatorsForPointB()
	{
		int idStablePoint = R.drawable.icon_ux4_map_center_marker__stable_point_b;
		int idMovingPoint = R.drawable.icon_ux4_map_center_marker__moving_point_b;
		int idMovingCenterCross = R.drawable.icon_ux4_map_center_marker__moving_center_cross;
		
		this.installIndicators(idStablePoint, idMovingPoint, idMovingCenterCross);
	}
	
	protected void installIndicatorsForPointZ()
	{
		int idStablePoint = R.drawable.icon_ux4_map_center_marker__stable_point_z;
		int idMovingPoint = R.drawable.icon_ux4_map_center_marker__moving_point_z;
		int idMovingCenterCross = R.drawable.icon_ux4_map_center_marker__moving_center_cross;
		
		this.installIndicators(idStablePoint, idMovingPoint, idMovingCenterCross);
	}
	
	
	
	/**
	 * Resolved wins over interaction: (true, true) gives ADDRESS_RESOLVED, (false, true) gives
	 * SELECTING, (false, false) gives RESOLVING.
	 */
	protected void setAddressChangePhaseFor(boolean addressResolved, boolean userIsInteractedWithUI)
	{
		int addressChangePhase;
		
		if(addressResolved) addressChangePhase = PHASE_ADDRESS_RESOLVED;
		else if(userIsInteractedWithUI) addressChangePhase = PHASE_SELECTING_ADDRESS;
		else addressChangePhase = PHASE_RESOLVING_ADDRESS;
		
		setAddressChangePhase(addressChangePhase);
	}
	
	protected void setAddressChangePhase(int addressChangePhase)
	{
		this.setAddressChangePhase(addressChangePhase, false);
	}

	protected void setAddressChangePhase(int addressChangePhase, boolean forceApply)
	{
		this.setAddressChangePhaseImpl(addressChangePhase, forceApply);
		// Runs even when the marker update was skipped; startAnimForAddressChangePhase has its own
		// duplicate check.
		this.startAnimForAddressChangePhase(addressChangePhase);
	}
	
	private void setAddressChangePhaseImpl(int addressChangePhase, boolean forceApply)
	{
		// Unforced repeats are ignored so the markers and helper animations are not reset on every
		// report.
		if(this.lastAddressChangePhase == addressChangePhase && !forceApply) return;
		this.lastAddressChangePhase = addressChangePhase;
		
		
		switch(this.lastAddressChangePhase)
		{
		case PHASE_SELECTING_ADDRESS:
			this.panelNewMapCenterAnimMarker.setBackgroundResource(this.idMovingPoint);
			this.panelNewMapCenterAnimMarker.setVisibility(View.VISIBLE);
			this.panelNewMapCenterMarker.setBackgroundResource(this.idMovingCenterCross);
			this.panelNewMapCenterMarker.setVisibility(View.VISIBLE);
			this.animHelper.doAnimMoveAway();
			break;
		case PHASE_RESOLVING_ADDRESS:
		case PHASE_ADDRESS_RESOLVED:
		case PHASE_ENTERING_SCREEN:
			this.panelNewMapCenterAnimMarker.setVisibility(View.GONE);
			this.panelNewMapCenterMarker.setBackgroundResource(this.idStablePoint);
			this.panelNewMapCenterMarker.setVisibility(View.VISIBLE);
			this.animHelper.doAnimMoveReset();
			break;
		default:
			this.panelNewMapCenterAnimMarker.setVisibility(View.GONE);
			this.panelNewMapCenterMarker.setVisibility(View.GONE);
			break;
		}
	}

	
	
	
	
	/**
	 * Last component animation direction, stored as SELECTING or RESOLVING; it is 0 at first, so
	 * the first phase always starts an animation.
	 */
	private int lastAnimMode;
	
	private AnimatorSet lastAnimationSet;

	
	/**
	 * The subclass builds the component animation for the given duration in ms; moveOut true moves
	 * components off screen. Returning null skips the animation.
	 */
	protected abstract AnimatorSet prepareAnimatorSet(int duration, boolean moveOut);
	
	protected void startAnimForAddressChangePhase(int addressChangePhase)
	{
		// Folds the four phases into two. For example, RESOLVED and ENTERING_SCREEN both count as
		// RESOLVING, so going from one to the other starts nothing.
		int newAnimMode = ((addressChangePhase == PHASE_SELECTING_ADDRESS) ? PHASE_SELECTING_ADDRESS : PHASE_RESOLVING_ADDRESS); 
		if(this.lastAnimMode == newAnimMode) return;
		this.lastAnimMode = newAnimMode;
		
		if(this.lastAnimMode == PHASE_SELECTING_ADDRESS)
		{
			this.doAnimMoveComponentsOutOfScreen();
		}
		else
		{
			this.doAnimMoveComponentsBackInScreen();
		}
	}
	
	private void doAnimMoveComponentsOutOfScreen()
	{
		startAnimationSet(500, true);
	}

	private void doAnimMoveComponentsBackInScreen()
	{
		startAnimationSet(500, false);
	}
	
	/**
	 * A 1 ms move-back that snaps components home. It leaves lastAnimMode untouched, so later
	 * phase changes still compare against the previous direction.
	 */
	protected void doAnimResetComponents()
	{
		startAnimationSet(1, false);
	}
	
	private void startAnimationSet(int duration, boolean moveOut)
	{
		if(this.lastAnimationSet != null)
		{
			// The running set is cancelled before the next one is built, so two sets never drive
			// the same components.
			this.lastAnimationSet.cancel();
			this.lastAnimationSet = null;
		}
		
		this.lastAnimationSet = prepareAnimatorSet(duration, moveOut);
		
		if(this.lastAnimationSet == null) return;
		
		this.lastAnimationSet.start();
	}
	
}
