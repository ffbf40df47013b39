/*
 * Contract for a component that builds, prepares and handles item clicks for an options menu using
 * a supplied inflater.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface IActivityMenuHandler
{
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu);
	public boolean onPrepareOptionsMenu(Menu menu);
	public boolean onOptionsItemSelected(MenuItem item);
}
