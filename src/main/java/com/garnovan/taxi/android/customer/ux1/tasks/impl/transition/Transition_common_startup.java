/*
 * Runs startup and authentication as a phase machine. processTransition calls
 * processTransitionImpl in a loop, and processTransitionImpl runs the one operation that matches
 * the static phase in StartupAuthTransitionModel. An operation moves the flow by throwing
 * AppTransitionExceptionForNextTransition; its nextPhase is stored and the loop runs again. A
 * normal return ends the loop, and any other exception leaves to the base task's onError, which
 * takes error screens from the auth model through getTemplateTransitionForError.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition;

import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.ITransitionErrorCallback;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile.Operation_startup_profile;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile_check.Operation_startup_profile_check;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery.Operation_locdiscovery;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login.Operation_login__taxistars;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login.Operation_social_login__facebook;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login.Operation_social_login__google_token_id;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth.Operation_do_register;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth.Operation_do_reset_password;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth.Operation_startup_auth;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init.Operation_startup_init;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init.Operation_startup_process_saved_login;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Transition_common_startup <CompleteType> extends Transition_abstract_base<CompleteType> {

	public Transition_common_startup(SingletonsHolder singletonsHolder, ITransitionErrorCallback errorCallback) {
		super(singletonsHolder, R.string.progress_dialog_default_message, true, errorCallback);
	}
	
	@Override
	protected AppTransitionExceptionForNewScreen getTemplateTransitionForError(Throwable x) {
		// The auth model maps errors to screens; a null result makes the base onError fall back to
		// the standard dialog.
		return singletonsHolder.model.startupAuthModel.getTemplateTransitionForError(x);
	}
	
	@Override
	public void onComplete(CompleteType result) {
		String className = getClass().getSimpleName();
		// Adds the result value and the current phase to the unexpected-case message.
		String value = String.valueOf(result);
		{
			StartupAuthTransitionModel authModel = singletonsHolder.model.startupAuthModel;
			U.throwUnexpectedCase("Transition.onComplete [" + className + "] - value: " + value + ", phase " + StartupAuthTransitionModel.phase);
		}
	}
	
	@Override
	protected void processTransition() {
		
		final StartupAuthTransitionModel authModel = singletonsHolder.model.startupAuthModel;
		
		// Each pass runs one phase; only a normal return from an operation leaves the loop.
		while( true ) {
			try {
				processTransitionImpl();
				return;
			}
			catch(AppTransitionExceptionForNextTransition e) {
				
				// Rejects an operation asking for its own phase, which would otherwise run the
				// same operation again, for example LOAD_PROFILE requesting LOAD_PROFILE.
				if(StartupAuthTransitionModel.phase==e.nextPhase) {
					U.throwUnexpectedCase("(startupAuthModel.phase == x.nextPhase) [" +
							StartupAuthTransitionModel.phase + " / " + e.nextPhase + "]");
				}
				
				// The phase field is static, so the new phase also holds for any later transition
				// instance.
				StartupAuthTransitionModel.phase = e.nextPhase;
			}
		}
		
	}
	
	protected void processTransitionImpl() {
		final StartupAuthTransitionModel authModel = singletonsHolder.model.startupAuthModel;
		
		// The pending and direct variants of Google and Facebook login call the same operation.
		switch( StartupAuthTransitionModel.phase ) {
			case STARTUP__INIT:
				Operation_startup_init.execute(singletonsHolder, this); break;
			case STARTUP__PENDING_GOOGLE_TOKEN_ID_LOGIN:
				Operation_social_login__google_token_id.execute(singletonsHolder, this); break;
			case STARTUP__PENDING_FACEBOOK_LOGIN:
				Operation_social_login__facebook.execute(singletonsHolder, this); break;
			case STARTUP__PROCESS_SAVED_LOGIN:
				Operation_startup_process_saved_login.execute(singletonsHolder, this); break;
			case ANALYZE_TAXISTARS_EMAIL:
				Operation_startup_auth.execute(singletonsHolder, this); break;
			case DO_REGISTER:
				Operation_do_register.execute(singletonsHolder, this); break;
			case DO_LOGIN:
				Operation_login__taxistars.execute(singletonsHolder, this); break;
			case DO_RESET_PASSWORD:
				Operation_do_reset_password.execute(singletonsHolder, this); break;
			case GOOGLE_TOKEN_ID_LOGIN:
				Operation_social_login__google_token_id.execute(singletonsHolder, this); break;
			case FACEBOOK_LOGIN:
				Operation_social_login__facebook.execute(singletonsHolder, this); break;
			case LOAD_PROFILE:
				Operation_startup_profile.execute(singletonsHolder, this); break;
			case DO_PROFILE_STARTUP_CHECK:
				Operation_startup_profile_check.execute(singletonsHolder, this); break;
			case LOCATION_DISCOVERY:
				Operation_locdiscovery.execute(singletonsHolder, this); break;
			default:
				// Any phase that is not listed above reaches this unexpected-case report.
				U.throwUnexpectedCase("unexpected startupAuthModel.phase [" + StartupAuthTransitionModel.phase + "]");
		}
		
	}
	
	
}
