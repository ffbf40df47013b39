package com.garnovan.taxi.android.customer.ux1;

import android.content.Intent;

/**
 * Activity results forwarded from the main activity while an extension is installed.
 */
public interface IActivityResultHandler
{
	void onActivityResult(int requestCode, int resultCode, Intent resultIntent);
}
