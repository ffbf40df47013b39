/*
 * Base for background tasks whose outcome travels as exceptions rather than as a result. runTask
 * calls processTransition and returns null, and onComplete treats any completion as unexpected.
 * onError posts to the UI thread and dispatches: an AppTransitionExceptionForNewScreen runs its
 * view action; otherwise the optional errorCallback gets the first chance, then a template screen
 * from getTemplateTransitionForError, and last the standard error dialog.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition;

import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.ITransitionErrorCallback;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.Task_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public abstract class Transition_abstract_base <CompleteType> extends Task_abstract_base<CompleteType> {

	private final ITransitionErrorCallback errorCallback;
	
	public Transition_abstract_base(SingletonsHolder singletonsHolder, int progressDialogMessageResId,
				boolean is_cancelable, ITransitionErrorCallback errorCallback) {
		super(singletonsHolder, progressDialogMessageResId, is_cancelable, null);
		this.errorCallback = errorCallback;
	}
	
	@Override
	protected CompleteType runTask() throws Exception {
		processTransition();
		return null; // data go through transition/action mechanism...
	}

	protected abstract void processTransition();
	
	@Override
	public void onComplete(CompleteType result) {
		U.throwUnexpectedCase("Transition.onComplete [" + getClass().getSimpleName() + "]");
	}
	
	@Override
	public void onError(final Throwable x) {
		super.onError(x);
		
		U.postToUIThread( new Runnable() {
			@Override
			public void run() {
				if( x instanceof AppTransitionExceptionForNewScreen )
				{
					AppTransitionExceptionForNewScreen tr = (AppTransitionExceptionForNewScreen) x;
					singletonsHolder.viewActionExecutor.executeAction(tr.viewAction, tr.data, tr.mode);
				}
				else if( errorCallback!=null && errorCallback.onTransitionError(x) ) {
					// prefer local transition
				}
				else {
					AppTransitionExceptionForNewScreen templateTransition = getTemplateTransitionForError(x);
					if( templateTransition!=null ) {
						// The template path passes the throwable itself as the action data.
						singletonsHolder.viewActionExecutor.executeAction(templateTransition.viewAction, x, templateTransition.mode);
					}
					else {
						singletonsHolder.dialogManager.showStandardErrorDialog(x);
					}
				}
			}
		});
		
	}
	
	/**
	 * Returning null here sends every error that the callback does not handle to the standard
	 * error dialog, unless a subclass overrides this.
	 */
	protected AppTransitionExceptionForNewScreen getTemplateTransitionForError(Throwable x) {
		return null;
	}
}
