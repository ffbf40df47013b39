package com.garnovan.taxi.android.customer.ux1;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Google Play services (absent under Robolectric) completes the SDK's sign-out of the device's Google account. */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignOut {

	@Implementation
	protected Task<Void> signOut() {
		return Tasks.forResult(null);
	}
}
