/*
 * Base activity for screens with a navigation drawer and toolbar. It wraps the base context
 * through AppLangContextHelper and routes the options menu through an optional
 * IActivityMenuHandler, falling back to defaults when there is none. It consumes the hardware menu
 * key. It forwards every drawer and toolbar operation to a DrawerMenuHelper created in
 * setupDrawerAndToolbar(), so that call must come before any forwarding method, or the helper
 * field is still null. Subclasses supply menu actions, profile clicks, drawer state and back-arrow
 * handling. The toolbar-button click hooks default to no-ops.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;
import com.garnovan.taxi.android.utils.AppLangContextHelper;

public abstract class AbstractDrawerActivity extends AppCompatActivity {

    /**
     * When set, it takes over creating, preparing and handling the options menu; when null, the
     * defaults below apply.
     */
    protected IActivityMenuHandler activityMenuHandler;

    /**
     * Wraps the context before super receives it, so the activity's resources are resolved through
     * the returned context.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLangContextHelper.wrap(newBase));
    }

    public void installMenu(int menuId) {
        this.drawerMenuHelper.installMenu(menuId);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (activityMenuHandler != null) {
            activityMenuHandler.onCreateOptionsMenu(this.getMenuInflater(), menu);
        } else {
            // Inflate the menu; this adds items to the action bar if present.
            this.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        if (activityMenuHandler != null) {
            activityMenuHandler.onPrepareOptionsMenu(menu);
        } else {
            // With no handler, the menu inflated in onCreateOptionsMenu is cleared before each
            // display, so none of its items show.
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (activityMenuHandler != null) {
            // The handler's result is returned as is, and super is not consulted.
            return activityMenuHandler.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // the hardware menu key is consumed and not passed on
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    abstract protected void executeActionForMenuItem(MenuItemDefinition id);

    abstract public void onClickOnProfilePanel(String email, boolean showDetailsForExperts);

    /**
     * Creates the helper that every forwarding method below depends on; calling those methods
     * first throws NullPointerException.
     */
    protected void setupDrawerAndToolbar() {
        this.drawerMenuHelper = new DrawerMenuHelper(this);
        this.drawerMenuHelper.setupDrawerAndToolbar();
    }

    public void updateProfileInfo() {
        this.drawerMenuHelper.updateProfileInfo();
    }

    public int getActionBarHeight() {
        // getSupportActionBar() returns null when the activity has no support action bar, and this
        // line then throws.
        return getSupportActionBar().getHeight();
    }

    public void setScreenTitle(String screenTitle) {
        this.drawerMenuHelper.setScreenTitle(screenTitle);
    }

    public void setWelcomeScreenDisplayed() {
        this.drawerMenuHelper.setWelcomeScreenDisplayed();
    }

    public void updateActionBarWhenStartupSplashScreensAreDone() {
        this.drawerMenuHelper.updateActionBarWhenStartupSplashScreensAreDone();
    }

    public void updateActionBarForNewScreen(boolean showTitlebarBackArrow, String screenTitle, boolean showDrawerIndicatorIfCapableForTopLevelScreen) {
        this.drawerMenuHelper.updateActionBarForNewScreen(showTitlebarBackArrow, screenTitle, showDrawerIndicatorIfCapableForTopLevelScreen);
    }

    public void clearToolbarSystemStatus() {
        this.drawerMenuHelper.clearToolbarSystemStatus();
    }

    public void setToolbarSystemStatus(String text, String subText, int backgroundResId) {
        this.drawerMenuHelper.setToolbarSystemStatus(text, subText, backgroundResId);
    }

    public void updateMenuOnAppStateChange() {
        this.drawerMenuHelper.updateMenuOnAppStateChange();
    }

    public void setVisibilityForToolbarButtonLocationSettingsProblem(boolean val) {
        this.drawerMenuHelper.setVisibilityForToolbarButtonLocationSettingsProblem(val);
    }

    public void setVisibilityForToolbarButtonViewOrderInfo(boolean val) {
        this.drawerMenuHelper.setVisibilityForToolbarButtonViewOrderInfo(val);
    }

    public void updateToolbarButtonViewOrderInfoForNewEvents() {
        this.drawerMenuHelper.updateToolbarButtonViewOrderInfoForNewEvents();
    }

    public void setVisibilityForToolbarButtonProcessQrScan(boolean val) {
        this.drawerMenuHelper.setVisibilityForToolbarButtonProcessQrScan(val);
    }

    abstract public void setDrawerClosed(boolean val);

    abstract public void onTitlebarBackArrow();

    /**
     * Empty default, overridden by subclasses that show this toolbar button; the same holds for
     * the two hooks below.
     */
    public void onClickOnToolbarButtonViewOrderInfo() {
    }

    public void onClickOnToolbarButtonLocationSettingsProblem() {
    }

    public void onClickOnToolbarButtonProcessQrScan() {
    }

    /**
     * Null until setupDrawerAndToolbar() runs.
     */
    private DrawerMenuHelper drawerMenuHelper;
}
