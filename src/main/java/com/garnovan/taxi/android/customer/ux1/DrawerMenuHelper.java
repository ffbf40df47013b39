/*
 * Sets up the activity's toolbar, the MaterialDrawer navigation drawer and its account header,
 * then switches the bar between main-screen mode (drawer unlocked, logo shown, no title) and
 * sub-screen mode (drawer locked, back arrow or no button, title shown). setupDrawerAndToolbar
 * must run first, because every other method uses the views, drawer and toggle it stores. Two
 * flags gate updateActionBarForNewScreen: nothing happens until setWelcomeScreenDisplayed, and
 * main-screen mode only applies after updateActionBarWhenStartupSplashScreensAreDone, which also
 * rebuilds the menu and the profile header. Clicks on the toolbar buttons, the back arrow, the
 * profile header and menu items are all forwarded to the owning activity.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.menu.ImageDrawerItem;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DrawerMenuHelper
{
	/**
	 * Owning activity: it supplies every view and the support action bar, and it receives every
	 * click and drawer-state callback from this helper.
	 */
	private final AbstractDrawerActivity activity;
	protected Drawer drawer;
	protected ProfileDrawerItem profile;
	protected AccountHeader accountHeader;
	protected DrawerLayout drawerLayout;
	protected MenuAdapterDataObserver menuAdapterDataObserver;

	protected Toolbar toolbarMainActivity;
	
	protected ActionBarDrawerToggle actionBarDrawerToggle;
	
	protected View panelToolbarLogo;
	protected View panelToolbarLogoImage;
	protected ImageView imageViewToolbarLogo;
	protected View panelToolbarSystemStatus;
	protected TextView textViewToolbarSystemStatus2;
	protected TextView textViewToolbarSystemStatus1;
	
	private ImageView imageViewToolbarButtonLocationSettingsProblem;
	private ImageView imageViewToolbarButtonViewOrderInfo;
	private ImageView imageViewToolbarButtonProcessQrScan;

	/**
	 * Set only by setWelcomeScreenDisplayed; while false, updateActionBarForNewScreen returns
	 * without changing anything.
	 */
	private boolean wasWelcomeScreenDisplayed;
	
	private boolean areStartupSplashScreensAreDone; // set once the startup splash screens are finished

	public DrawerMenuHelper(final AbstractDrawerActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Order matters here: the toolbar must become the support action bar before
	 * getSupportActionBar is used, and the drawer must exist before the toggle, which needs its
	 * DrawerLayout. The method ends with the drawer locked and the action bar hidden until a
	 * screen update turns them on.
	 */
	protected void setupDrawerAndToolbar()
	{
		toolbarMainActivity = (Toolbar) activity.findViewById(R.id.toolbarMainActivity);
		activity.setSupportActionBar(toolbarMainActivity);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// prapareDrawer hands toolbarMainActivity to DrawerBuilder, so the toolbar has to be
		// looked up first.
		drawer = prapareDrawer();
		drawerLayout = drawer.getDrawerLayout();

		// The toggle is created here instead of by the library (the builder gets
		// withActionBarDrawerToggle(false)), so its callbacks can report the drawer's open or
		// closed state to the activity.
		actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
				toolbarMainActivity, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				setDrawerClosed(true);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setDrawerClosed(false);
			}

			// Any slide marks the drawer as not closed, even one that ends closed; the state only
			// returns to closed when onDrawerClosed fires.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				setDrawerClosed(false);
			}

			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			}
		};
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		// The toggle routes navigation-icon clicks here only while its drawer indicator is
		// disabled, that is, in the back-arrow modes set by showActionBarWithBackButton.
		actionBarDrawerToggle.setToolbarNavigationClickListener(backArrowOnClickListener);
		// Redraws the navigation icon to match the drawer's current state.
		actionBarDrawerToggle.syncState();

		disableDrawer();
		hideActionBar();

		panelToolbarLogo = activity.findViewById(R.id.panelToolbarLogo);
		
		panelToolbarLogoImage = activity.findViewById(R.id.panelToolbarLogoImage);
		imageViewToolbarLogo = (ImageView) activity.findViewById(R.id.imageViewToolbarLogo);

		panelToolbarSystemStatus = activity.findViewById(R.id.panelToolbarSystemStatus);
		textViewToolbarSystemStatus1 = (TextView) activity.findViewById(R.id.textViewToolbarSystemStatus1);
		textViewToolbarSystemStatus2 = (TextView) activity.findViewById(R.id.textViewToolbarSystemStatus2);

		// Needs toolbarMainActivity to be assigned already, because the reflection reads the title
		// view from that toolbar instance.
		setMarqueeForTitle();
		setScreenTitle(""); // default should be empty
		
		imageViewToolbarButtonLocationSettingsProblem = (ImageView) activity.findViewById(R.id.imageViewToolbarButtonLocationSettingsProblem);
		imageViewToolbarButtonViewOrderInfo = (ImageView) activity.findViewById(R.id.imageViewToolbarButtonViewOrderInfo);
		imageViewToolbarButtonProcessQrScan = (ImageView) activity.findViewById(R.id.imageViewToolbarButtonProcessQrScan);
		
		// All three buttons share one listener; implonClick tells them apart by object identity.
		imageViewToolbarButtonLocationSettingsProblem.setOnClickListener(onClickListener);
		imageViewToolbarButtonViewOrderInfo.setOnClickListener(onClickListener);
		imageViewToolbarButtonProcessQrScan.setOnClickListener(onClickListener);
	}
	
	/**
	 * Last requested visibility, starting as false. A first call with false therefore returns
	 * early and leaves the view as the layout defines it, and repeated identical calls change
	 * nothing.
	 */
	private boolean lastimageViewToolbarButtonLocationSettingsProblemVisible;
	
	public void setVisibilityForToolbarButtonLocationSettingsProblem(boolean needsToBeVisible)  
	{
		if (lastimageViewToolbarButtonLocationSettingsProblemVisible == needsToBeVisible)
			return;

		lastimageViewToolbarButtonLocationSettingsProblemVisible = needsToBeVisible;

		if (needsToBeVisible) {
			L.warn(" [zz_top_button__no_locator] - show button");
			imageViewToolbarButtonLocationSettingsProblem.setVisibility(View.VISIBLE);
		}
		else {
			L.warn(" [zz_top_button__no_locator] - hide button");
			imageViewToolbarButtonLocationSettingsProblem.setVisibility(View.GONE);
		}
	}

	/**
	 * Not cached: each show resets the icon to the plain variant, which clears the notify icon set
	 * by updateToolbarButtonViewOrderInfoForNewEvents.
	 */
	public void setVisibilityForToolbarButtonViewOrderInfo(boolean needsToBeVisible)
	{
		if (needsToBeVisible) {
			imageViewToolbarButtonViewOrderInfo.setImageResource(R.drawable.icon_toolbar_view_order_info);
			imageViewToolbarButtonViewOrderInfo.setVisibility(View.VISIBLE);
		}
		else {
			imageViewToolbarButtonViewOrderInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps only the image and leaves visibility alone; the next
	 * setVisibilityForToolbarButtonViewOrderInfo(true) puts the plain icon back.
	 */
	public void updateToolbarButtonViewOrderInfoForNewEvents()
	{
		imageViewToolbarButtonViewOrderInfo.setImageResource(R.drawable.icon_toolbar_view_order_info_notify);
	}

	
	/** QR Scan */
	
	private Animation tempAnim;
	
	/**
	 * The animation is loaded once and then reused; each show restarts it, and hiding clears it
	 * before the view is set to GONE.
	 */
	public void setVisibilityForToolbarButtonProcessQrScan(boolean needsToBeVisible)
	{
		if (needsToBeVisible)
		{
			if (tempAnim == null)
			{
				tempAnim = AnimationUtils.loadAnimation(activity, R.anim.zz_tmp_anim_icon_toolbar_new_qr_scan);
			}
			
			imageViewToolbarButtonProcessQrScan.startAnimation(tempAnim); 
			imageViewToolbarButtonProcessQrScan.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewToolbarButtonProcessQrScan.clearAnimation();
			imageViewToolbarButtonProcessQrScan.setVisibility(View.GONE);
		}
	}

	
	/** Actions */
	
	private boolean isDrawerDisabled;

	private void setDrawerClosed(boolean isDrawerClosed) {
		activity.setDrawerClosed(isDrawerClosed);
	}

	private ActionBar getSupportActionBar()
	{
		return activity.getSupportActionBar();
	}

	/**
	 * A positive id inflates menu items into the toolbar menu; zero or a negative id clears it.
	 * Toolbar.inflateMenu adds to any items already present, and this method does not clear before
	 * inflating.
	 */
	public void installMenu(int menuResId)
	{
		if (menuResId > 0)
		{
			toolbarMainActivity.inflateMenu(menuResId);
		}
		else
		{
			toolbarMainActivity.getMenu().clear();
		}
	}
	
	/**
	 * Needs the profile and accountHeader from prapareDrawer. The name slot shows the user's
	 * email, and the email slot shows a prefixed amount: the daily limit for corporate accounts,
	 * otherwise the disposable balance in cents. The icon comes from the uploaded bitmap first,
	 * then the photo URL, then the default drawable. updateProfile pushes the changed item into
	 * the header.
	 */
	public void updateProfileInfo()
	{
		LocalLoggedUserInfo loggedUserInfo = TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo();
		
		if (DevConstants.isCorporateAccount)
		{
			String limitAsText = U.formatCurrencyText(loggedUserInfo.getCorpLimits().getDailyLimit());
			String fullStringText = U.yformatString("%s %s", U.xgetString(R.string.menu__limit_prefix_label), limitAsText);
			
			profile.withEmail(fullStringText);
			profile.withName(loggedUserInfo.getEmail());
			profile.withNameShown(true);
		}
		else
		{
			String limitAsText = U.formatCurrencyText(loggedUserInfo.getBalanceInfo().getBalanceDisposableAmountInCents());
			String fullStringText = U.yformatString("%s %s", U.xgetString(R.string.menu__balance_prefix_label), limitAsText);
			
			profile.withEmail(fullStringText);
			profile.withName(loggedUserInfo.getEmail());
			profile.withNameShown(true);
		}

		if (loggedUserInfo.getUploadedProfileImage() != null) 
		{
			profile.withIcon(new BitmapDrawable(activity.getResources(), loggedUserInfo.getUploadedProfileImage()));
		}
		else if (U.getUserPhotoAbsoluteURL() != null)
		{
			profile.withIcon(U.getUserPhotoAbsoluteURL());
		}
		else
		{
			profile.withIcon(R.drawable.icon_default_profile_image);
		}
		
		accountHeader.updateProfile(profile);
	}

	/**
	 * Builds the placeholder profile (identifier 1, email "unknown"), the header and the drawer.
	 * Every listener returns false, which leaves the library's own handling in place after the
	 * activity has been notified.
	 */
	private Drawer prapareDrawer()
	{
		profile = new ProfileDrawerItem().withEmail("unknown").withIdentifier(1L);

		// Create the AccountHeader
		accountHeader = new AccountHeaderBuilder().withActivity(activity).withCompactStyle(true) //
				.withHeaderBackground(R.drawable.common_drawer_menu_profile_background)
				.withSelectionListEnabledForSingleProfile(false)
				.addProfiles(profile)
				.withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener()
				{
					@Override
					public boolean onClick(View view, IProfile iprofile)
					{
						// Only the selection-view click closes the drawers explicitly; the image
						// clicks below just forward with isOnImage true.
						drawerLayout.closeDrawers();
						onClickOnProfilePanel("withOnAccountHeaderSelectionViewClickListener", false);

						return false;
					}
				})
				.withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener()
				{
					@Override
					public boolean onProfileImageClick(View view, IProfile iprofile, boolean current)
					{
						onClickOnProfilePanel("onProfileImageClick", true);
						return false;
					}

					@Override
					public boolean onProfileImageLongClick(View view, IProfile iprofile, boolean current)
					{
						onClickOnProfilePanel("onProfileImageLongClick", true);
						return false;
					}
				}) //
				.build();
					
		// Create the drawer
		Drawer drawer = new DrawerBuilder(activity) //
				.withRootView(R.id.drawer_container)//
				.withToolbar(toolbarMainActivity)//
				.withActionBarDrawerToggle(false)//
				.withScrollToTopAfterClick(true)
				.withAccountHeader(accountHeader)//
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
				{
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
					{
						return implmenuonItemClick(view, position, drawerItem);
					}
				}) //
				.build();

		// The observer is created with the finished drawer, so it always refers to the same
		// instance that is returned.
		menuAdapterDataObserver = new MenuAdapterDataObserver(drawer);

		return drawer;
	}

	private void onClickOnProfilePanel(String from, boolean isOnImage)
	{
		activity.onClickOnProfilePanel(from, isOnImage);
	}

	/**
	 * Unlocking is what lets the drawer be swiped or opened from the hamburger icon on main
	 * screens.
	 */
	public void enableDrawer() {
		isDrawerDisabled = false;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	

	/**
	 * LOCK_MODE_LOCKED_CLOSED closes the drawer if it is open and blocks any gesture from opening
	 * it again.
	 */
	public void disableDrawer() {
		isDrawerDisabled = true;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Main-screen mode: the hamburger indicator with a home button. Each of the three show methods
	 * calls syncState last so that the icon redraws after the flags change.
	 */
	public void showActionBar() {
		actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().show();
		
		actionBarDrawerToggle.syncState();
	}
	
	/**
	 * Disabling the indicator makes the toggle show the up arrow, whose clicks go to
	 * backArrowOnClickListener.
	 */
	public void showActionBarWithBackButton()
	{
		actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().show();
		
		actionBarDrawerToggle.syncState();
	}
	
	/**
	 * No navigation icon at all: the indicator, home button and up display are all switched off.
	 */
	public void showActionBarWithoutButton()
	{
		actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		getSupportActionBar().show();
		
		actionBarDrawerToggle.syncState();
	}

	public void hideActionBar()
	{
		getSupportActionBar().hide();
	}
	public int getActionBarHeight()
	{
		return getSupportActionBar().getHeight();
	}
	
	public void setScreenTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
	
	/**
	 * Sets the flag first; otherwise the following update would hit the early return.
	 */
	public void setWelcomeScreenDisplayed()
	{
		wasWelcomeScreenDisplayed = true;
		updateActionBarForNewScreen(true, "N/A", true);
	}
	
	/**
	 * The flag is set before the update so that it takes the main-screen branch, and the menu and
	 * profile are filled in before that branch unlocks the drawer.
	 */
	public void updateActionBarWhenStartupSplashScreensAreDone()
	{
		areStartupSplashScreensAreDone = true;
		rebuildMenu();
		updateProfileInfo();
		updateActionBarForNewScreen(true, "N/A", true);		
	}

	/**
	 * Update Action Bar and drawer menu... :)
	 * @param isMainScreen - when true then we don't want back button in action bar but logo
	 * @param screenTitleText - when NULL then the logo is shown
	 * @param showBackButtonInActionBar - when true a back button is shown on sub screens
	 */
	public void updateActionBarForNewScreen(boolean isMainScreen, String screenTitleText, boolean showBackButtonInActionBar)
	{
		// Before the welcome screen, calls are dropped, so the bar keeps the hidden, locked state
		// left by setupDrawerAndToolbar.
		if (!wasWelcomeScreenDisplayed) {
			return;
		}
		
		// Main mode needs both arguments and startup state; a main-screen call made during startup
		// falls through to the sub-screen branch.
		if (isMainScreen && areStartupSplashScreensAreDone)
		{
			enableDrawer();
			showActionBar();
			
			// Two flags pick one of four logo drawables: corporate or normal, each with or without
			// the zarezan skin.
			if (DevConstants.isCorporateAccount)
			{
				if (UIConfigData.global__skin_zarezan__enable)
				{
					imageViewToolbarLogo.setImageResource(R.drawable.skin_zarezan__icon_top_bar__logo_corporate);
				}
				else
				{
					imageViewToolbarLogo.setImageResource(R.drawable.icon_top_bar__logo_corporate);
				}
			}
			else
			{
				if (UIConfigData.global__skin_zarezan__enable)
				{
					imageViewToolbarLogo.setImageResource(R.drawable.skin_zarezan__icon_top_bar__logo_normal);
				}
				else
				{
					imageViewToolbarLogo.setImageResource(R.drawable.icon_top_bar__logo_normal);
				}
			}

			panelToolbarLogo.setVisibility(View.VISIBLE);
			imageViewToolbarLogo.setVisibility(View.VISIBLE);

			// we ignore passed title
			setScreenTitle("");
		}
		else
		{
			// Sub-screen branch: the drawer is locked and the logo hidden first; the checks below
			// may show the logo again.
			disableDrawer();

			panelToolbarLogo.setVisibility(View.GONE);
			imageViewToolbarLogo.setVisibility(View.GONE);

			// SUB SCREEN
			if (showBackButtonInActionBar)
			{
				showActionBarWithBackButton();
			}
			else
			{
				showActionBarWithoutButton();
			}
			
			// TITLE
			setScreenTitle(screenTitleText);
			
			// Example: (false, "Settings", false) before the splash screens are done shows no
			// button, an empty title and the logo. After startup, (false, null, true) shows the
			// back arrow, a null title and the logo, while (false, "Settings", true) shows the
			// back arrow and "Settings" without a logo.
			if (!areStartupSplashScreensAreDone && !showBackButtonInActionBar)
			{
				panelToolbarLogo.setVisibility(View.VISIBLE);
				imageViewToolbarLogo.setVisibility(View.VISIBLE);
				setScreenTitle("");
			}
			else
			{
				if (screenTitleText == null) // LOGO SHOULD BE VISIBLE WHEN SUB SCREEN IS ABOUT THINGS THAT DOES NOT HAVE SPECIFIC NAME IN LOGO
				{
					panelToolbarLogo.setVisibility(View.VISIBLE);
					imageViewToolbarLogo.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Restores the logo image in place of the two-line status; the two panels are always toggled
	 * opposite to each other.
	 */
	public void clearToolbarSystemStatus()
	{
		panelToolbarLogoImage.setVisibility(View.VISIBLE);
		panelToolbarSystemStatus.setVisibility(View.GONE);
	}

	/**
	 * Only line2 is recolored, with textColorId treated as a color resource id; line1 keeps its
	 * layout color.
	 */
	public void setToolbarSystemStatus(String line1, String line2, int textColorId)
	{
		panelToolbarLogoImage.setVisibility(View.GONE);
		panelToolbarSystemStatus.setVisibility(View.VISIBLE);
		textViewToolbarSystemStatus1.setText(line1);
		textViewToolbarSystemStatus2.setText(line2);
		textViewToolbarSystemStatus2.setTextColor(U.deprecated_resources_getColor(activity.getResources(),textColorId));
	}
	
	/**
	 * Clears and rebuilds the whole drawer list, so items reflect the current app state each time.
	 */
	public void updateMenuOnAppStateChange()
	{
		rebuildMenu();
	}
	
	
	/** LISTENERS */
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			implonClick(view);
		}
	};
	
	private View.OnClickListener backArrowOnClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			implBackArrowonClick(view);
		}
	};
	
	/**
	 * Reached only through the toggle's navigation listener while the drawer indicator is
	 * disabled.
	 */
	private void implBackArrowonClick(View view)
	{
		activity.onTitlebarBackArrow();
	}
	
	private void implonClick(View view)
	{
		if (view == imageViewToolbarButtonLocationSettingsProblem)
		{
			L.warn(" [zz_top_button__no_locator] - button clicked");
			activity.onClickOnToolbarButtonLocationSettingsProblem();
		}
		else if (view == imageViewToolbarButtonViewOrderInfo)
		{
			L.warn(" [zz_top_button__in_order_event] - button clicked");
			activity.onClickOnToolbarButtonViewOrderInfo();
		}
		else if (view == imageViewToolbarButtonProcessQrScan)
		{
			L.warn(" [zz_top_button__qr_scan] - button clicked");
			activity.onClickOnToolbarButtonProcessQrScan();
		}
	}
	
	/**
	 * Only the two tagged item types carry a MenuItemDefinition. Expandable parents have no tag
	 * and match neither check, so they trigger no action here. Returning false leaves the drawer's
	 * default click handling in place.
	 */
	private boolean implmenuonItemClick(View view, int position, IDrawerItem drawerItem)
	{
		if (drawerItem instanceof TaxistarsPrimaryDrawerItem)
		{
			MenuItemDefinition menuItemDefinition = ((TaxistarsPrimaryDrawerItem)drawerItem).getObjectTag();
			activity.executeActionForMenuItem(menuItemDefinition);
		}
		else if (drawerItem instanceof TaxistarsImageDrawerItem)
		{
			MenuItemDefinition menuItemDefinition = ((TaxistarsImageDrawerItem)drawerItem).getObjectTag();
			activity.executeActionForMenuItem(menuItemDefinition);
		}

		return false;
	}
	
	/**
	 * Reads Toolbar's private title TextView through reflection to make long titles scroll; any
	 * failure is caught and reported through L.warn, and the title keeps its default behaviour.
	 */
	private void setMarqueeForTitle() {
		try {
			Field f = Toolbar.class.getDeclaredField("mTitleTextView");
			f.setAccessible(true);
			TextView tv = (TextView) f.get(toolbarMainActivity);
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setMarqueeRepeatLimit(-1); // forever
			// A marquee only scrolls while its TextView is selected, so without this line the
			// title would stay still.
			tv.setSelected(true);
		} catch (Throwable x) {
			L.warn("x in reflectTitle", x);
		}
	}
	
	/**
	 * Removes every item and rebuilds the list from MenuUtils.getTopLevelMenuItems. Example: a
	 * definition with two children becomes one expandable item holding two level-2 sub-items; a
	 * definition with no children and menuIconId2 > 0 becomes an icon-only image item. A null
	 * children array and an empty one are treated the same.
	 */
	protected void rebuildMenu() 
	{
		drawer.removeAllItems();

		List<MenuItemDefinition> menuItems = MenuUtils.getTopLevelMenuItems();
		for (int i=0; i<menuItems.size(); i++)
		{
			MenuItemDefinition menuItem = menuItems.get(i);

			BaseDescribeableDrawerItem drawerItem;
			if (menuItem.children != null && menuItem.children.length != 0)
			{
				List<IDrawerItem> subMenus = new ArrayList<IDrawerItem>();
				for (int j=0; j<menuItem.children.length;j++)
				{
					MenuItemDefinition menuSubItem = menuItem.children[j];
					PrimaryDrawerItem subDrawerItem = new TaxistarsPrimaryDrawerItem()
							.withObjectTag(menuSubItem).withLevel(2).withIcon(menuSubItem.menuIconId).withSelectable(false);

					// exMenuText, when set, overrides the menuNameId string resource; the same
					// rule applies to parents and to plain items.
					if (menuSubItem.exMenuText != null)
						subDrawerItem.withName(menuSubItem.exMenuText);
					else
						subDrawerItem.withName(menuSubItem.menuNameId);

					subMenus.add(subDrawerItem);
				}
				// The expandable parent gets no object tag, so clicking it only expands or
				// collapses its sub-items.
				ExpandableDrawerItem expandableDrawerItem = new ExpandableDrawerItem()
						.withIcon(menuItem.menuIconId).withSubItems(subMenus);
				drawerItem = expandableDrawerItem;
				if (menuItem.exMenuText != null)
					expandableDrawerItem.withName(menuItem.exMenuText);
				else
					expandableDrawerItem.withName(menuItem.menuNameId);
			}
			else
			{
				if (menuItem.menuIconId2 > 0)
				{
					// No name is set on the image item; only the tag and menuIconId are given
					// here.
					drawerItem = new TaxistarsImageDrawerItem().withObjectTag(menuItem).withIcon(menuItem.menuIconId).withSelectable(false);
				}
				else
				{
					PrimaryDrawerItem primaryDrawerItem = new TaxistarsPrimaryDrawerItem().withObjectTag(menuItem).withIcon(menuItem.menuIconId).withSelectable(false);
					drawerItem = primaryDrawerItem;
					if (menuItem.exMenuText != null)
						primaryDrawerItem.withName(menuItem.exMenuText);
					else
						primaryDrawerItem.withName(menuItem.menuNameId);
				}
			}
			// Items are added in list order, so the drawer order follows the order of
			// getTopLevelMenuItems.
			drawer.addItem(drawerItem);
			
		}
	}
}
