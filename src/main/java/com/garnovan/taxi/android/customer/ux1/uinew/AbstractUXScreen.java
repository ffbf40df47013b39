/*
 * Base for the app's screens built on BaseFragment: it picks the root layout (a shared template or
 * the screen's own), puts the screen's content into the template's container, and wires the
 * optional bottom action buttons to one shared click listener. Clicks, item clicks and editor
 * actions are gated by U.isScreenUiAccessible before reaching the protected hooks subclasses
 * override. Nested tab screens are kept in tabScreens and get showView, teardown and ownership
 * callbacks from this screen. The expected call order is createView, showView, pre-got, got, lost
 * (repeatable), then teardown; with monitorScreenState on, each step checks debugScreenState and
 * passes a warning with a stack trace to L.warn when the order is broken. Going back delegates to
 * CommonPanelStackScreen.theStackScreen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AA;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack.CommonPanelStackScreen;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.ui.BaseFragment;
import com.garnovan.taxi.android.utils.ViewTagParser;

import java.util.ArrayList;

public abstract class AbstractUXScreen extends BaseFragment implements IAppScreen {
	/**
	 * Lifecycle steps checked when monitorScreenState is on; teardown expects ON_LOST, so
	 * ownership must be lost before a screen is torn down.
	 */
	private static enum DebugScreenState { ON_CREATE, ON_SHOW, ON_PRE, ON_GOT, ON_LOST, ON_TEARDOWN }

	/**
	 * Mode codes for setupCommonNavigationBar; the base implementation of that method ignores its
	 * argument, so any meaning lies with overriding screens.
	 */
	protected static final int NAVBAR_MODE_SCREEN_TITLE_ONLY = 1;
	protected static final int NAVBAR_MODE_WITH_CREATE = 2;
	protected static final int NAVBAR_MODE_WITH_UPDATE = 3;
	protected static final int NAVBAR_MODE_WITH_UPDATE_DELETE = 4;
	protected static final int NAVBAR_MODE_VENDOR_LOGO_ONLY = 5;
	protected static final int NAVBAR_MODE_HOME_SCREEN = 6;
	protected static final int NAVBAR_CONFIGURE_ORDER_SCREEN = 7;
	protected static final int NAVBAR_MODE_MENU_SCREEN = 8;
	protected static final int NAVBAR_IN_ORDER_SCREEN = 9;

	/**
	 * A null template means contentViewId itself becomes the root layout and no content is
	 * inserted in createView.
	 */
	public static enum ScreenTemplate {
		TEMPLATE_TYPE_n1,
		TEMPLATE_TYPE_n1_2
	}

	/**
	 * Only written while monitorScreenState is true, so with monitoring off it stays null.
	 */
	private DebugScreenState debugScreenState;
	/**
	 * Stored and returned verbatim by the hack_ accessors; nothing else in this class reads it.
	 */
	private int hack_lastAttachedScreenReplaceMode;
	/**
	 * Used as the bracketed tag in exit and event messages, as the name fallback for
	 * aa_reportEvent calls and as the source of extractScreenName; containing "in_order"
	 * suppresses the " (order)" suffix.
	 */
	public String screenDebugPrefix = "N/A";
	protected boolean monitorScreenState;
	protected String monitorScreenStateDebugPrefix = "N/A";
	/**
	 * Second switch for logScreenExit, checked only after DevConstants.log_config_logScreenExit is
	 * on.
	 */
	protected boolean logScreenExit = false;

	/** ==================================================================================================================
	 ** TabHost
	 */
	protected TabHost tabHost;
	/**
	 * Only grows, so tags stay unique: the first addTabScreen uses "tab_0" and leaves the counter
	 * at 1.
	 */
	protected int tabCounter = 0;

	/**
	 * Children receive lifecycle calls from this screen in the order they were added.
	 */
	protected ArrayList<AbstractUXScreen> tabScreens = new ArrayList<AbstractUXScreen>();

	/**
	 * True from onStackGotScreenOwnership until onStackLostScreenOwnership.
	 */
	private boolean isTopLevelScreen;

	protected final SingletonsHolder singletonsHolder;
	protected Context application;
	protected Model model;
	protected final ScreenTemplate template;
	protected final int contentViewId;

	protected ITasksHelper tasksHelper;
	protected IDialogManager dialogManager;

	public AbstractUXScreen(SingletonsHolder singleholder, int contentViewId) {
		this(singleholder, null, contentViewId);
	}

	public AbstractUXScreen(SingletonsHolder singleholder, ScreenTemplate template, int contentViewId) {
		// getMainViewId must be static because it runs inside the super(...) argument list, before
		// this object's fields are set.
		super(singleholder.activityContext,
				getMainViewId(template, contentViewId));

		this.singletonsHolder = singleholder;
		this.template = template;
		this.contentViewId = contentViewId;

		// Copies of the holder's shared services so subclasses can reach them directly.
		this.application = singleholder.application;
		this.model = singleholder.model;
		this.tasksHelper = singleholder.tasksHelper;
		this.dialogManager = singleholder.dialogManager;
	}

	/**
	 * Example: TEMPLATE_TYPE_n1 returns template_screen_type_1 as the root, and contentViewId is
	 * inflated into it later in createView; null returns contentViewId unchanged.
	 */
	private static int getMainViewId(ScreenTemplate template, int contentViewId) {
		/*
		 * contentViewId - given by *THIS* screen
		 */

		if (template == null) {
			return contentViewId;
		}
		switch (template) {
			case TEMPLATE_TYPE_n1:
				return R.layout.template_screen_type_1;

			case TEMPLATE_TYPE_n1_2:
				return R.layout.template_screen_type_1_2;

			// Only reached if ScreenTemplate gains a constant with no case here.
			default:
				throw new RuntimeException("unexpected template [" + template + "]");
		}
	}

	/**
	 * The host set here is also the parent that teardown removes the view from.
	 */
	public void setHosts(ViewGroup host) {
		super.setHost(host);
	}

	@Override
	protected void createView() {
		super.createView();

		if (monitorScreenState) {
			if (debugScreenState != null) {
				// should have been null, otherwise it means teardown is not
				// handled
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}

			debugScreenState = DebugScreenState.ON_CREATE;
		}

		// With a template, the root is the shared layout, so the screen's own content is inflated
		// now and inserted at index 0 of panelTemplateContentContainer, ahead of the template's
		// other children.
		if (this.template != null) {
			ViewGroup panelTemplateContent = (ViewGroup) findById(R.id.panelTemplateContentContainer);
			View contentView = LayoutInflater.from(this.singletonsHolder.activityContext).inflate(contentViewId, null);

			// In a LinearLayout, height 0 with weight 1 makes the content take the space left by
			// sibling views such as the bottom bar; in a FrameLayout it fills the parent.
			if (panelTemplateContent instanceof LinearLayout) {
				contentView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						0, 1));

				panelTemplateContent.addView(contentView, 0);
			}
			else
			if (panelTemplateContent instanceof FrameLayout) {
				contentView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, 1));

				panelTemplateContent.addView(contentView, 0);
			}
			else {
				// Also thrown when the template has no such container, since null fails both
				// instanceof checks.
				throw new RuntimeException("unexpected type of panelTemplateContentContainer: " + panelTemplateContent);
			}

		}

		// The bottom buttons are optional in a layout; listeners are attached only when the panel
		// exists, and the helpers further down null-check the same panel fields.
		this.textViewButtonBottomAction = (TextView) findById(R.id.textViewButtonBottomAction);
		this.panelButtonBottomAction = findById(R.id.panelButtonBottomAction);
		if (this.panelButtonBottomAction != null) {
			this.panelButtonBottomAction.setOnClickListener(this.protectedonClickListener);
		}

		this.textViewButtonBottomAltAction = (TextView) findById(R.id.textViewButtonBottomAltAction);
		this.panelButtonBottomAltAction = findById(R.id.panelButtonBottomAltAction);
		if (this.panelButtonBottomAltAction != null) {
			this.panelButtonBottomAltAction.setOnClickListener(this.protectedonClickListener);
		}

		// Starts hidden; the installActionButton and installAltActionButton overloads are what
		// show it.
		this.panelBottomNavigationBar = findById(R.id.panelBottomNavigationBar);
		if (this.panelBottomNavigationBar != null) {
			this.panelBottomNavigationBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected View wrapWithTemplate(View mainView) {
		return staticwrapWithTemplate(mainView);
	}

	/*
	 * Wraps the main view into the layout named by its "template" view tag (if any).
	 */
	private View staticwrapWithTemplate(View mainView) {
		// Null when the view's tag has no "template" key, and the view is then returned unwrapped.
		String templateName = ViewTagParser.getViewTagValueByKey("template", mainView.getTag());

		if (templateName == null) {
			return mainView;
		}

		String packageName = this.singletonsHolder.application.getPackageName();

		// The tag value is a layout name resolved at runtime, so a misspelled name yields 0 and
		// the check below throws.
		int templateResourceLayoutId = this.ctx.getResources().getIdentifier(templateName, "layout", packageName);

		if (templateResourceLayoutId <= 0) {
			throw new RuntimeException(" ** (templateResourceLayoutId <= 0) for [templateName: " + templateName
					+ "]");
		}

		View template = LayoutInflater.from(this.ctx).inflate(templateResourceLayoutId, null);
		template.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// The returned wrapper is still GONE, while mainView inside it is made visible.
		template.setVisibility(View.GONE);

		mainView.setVisibility(View.VISIBLE);

		// Same container rule as createView: index 0 with weights for LinearLayout, full size for
		// FrameLayout, anything else, including no container, throws.
		ViewGroup panelTemplateContent = (ViewGroup) template.findViewById(R.id.panelTemplateContentContainer);

		if (panelTemplateContent instanceof LinearLayout) {
			mainView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					0, 1));
			panelTemplateContent.addView(mainView, 0);
		}
		else
		if (panelTemplateContent instanceof FrameLayout) {
			mainView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1));
			panelTemplateContent.addView(mainView, 0);
		}
		else {
			throw new RuntimeException("unexpected type of panelTemplateContentContainer: " + panelTemplateContent);
		}

		return template;
	}

	@Override
	public void showView() {
		super.showView();

		// Warns unless createView was the last step.
		if (this.monitorScreenState) {
			if (debugScreenState != DebugScreenState.ON_CREATE) {
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}

			debugScreenState = DebugScreenState.ON_SHOW;
		}

		// Tab screens are shown after this screen, in insertion order.
		for (int i = 0; i < tabScreens.size(); ++i) {
			tabScreens.get(i).showView();
		}
	}

	@Override
	public boolean isDialogDisplayedAsScreen() { return false; }

	@Override
	public boolean propagateTouchEventsToLowerViews() { return false; }

	@Override
	public void teardown() {
		super.teardown();

		// Expects ON_LOST, the state left by onLostScreenOwnership.
		if (this.monitorScreenState) {
			if (debugScreenState != DebugScreenState.ON_LOST) {
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}

			debugScreenState = DebugScreenState.ON_TEARDOWN;
		}

		// Children are torn down after this screen's own teardown, then the view is detached if a
		// host was set.
		for (int i = 0; i < tabScreens.size(); ++i) {
			tabScreens.get(i).teardown();
		}

		if (host != null) {
			host.removeView(view);
		}
	}

	@Override
	public void onStackPreGotScreenOwnership() {
		// Children get the plain onPreGotScreenOwnership, not the onStack variant, so tabs nested
		// inside a tab screen are not reached by these calls.
		for (int i = 0; i < tabScreens.size(); ++i) {
			tabScreens.get(i).onPreGotScreenOwnership();
		}

		// Runs after the children, so an override sees its tabs already prepared.
		onPreGotScreenOwnership();
	}

	@Override
	public void onStackGotScreenOwnership() {
		for (int i = 0; i < tabScreens.size(); ++i) {
			tabScreens.get(i).onGotScreenOwnership();
		}

		// Set before onGotScreenOwnership so an override already sees isTopLevelScreen() as true.
		setisTopLevelScreen(true);
		onGotScreenOwnership();
	}

	@Override
	public void onStackLostScreenOwnership() {
		for (int i = 0; i < tabScreens.size(); ++i) {
			tabScreens.get(i).onLostScreenOwnership();
		}

		// Cleared before onLostScreenOwnership so an override already sees false.
		setisTopLevelScreen(false);
		onLostScreenOwnership();
	}

	public void onPreGotScreenOwnership() {
		if (this.monitorScreenState) {
			// ON_SHOW covers the first ownership and ON_LOST covers regaining it, so pre, got and
			// lost can cycle repeatedly before teardown.
			if (debugScreenState != DebugScreenState.ON_SHOW && debugScreenState != DebugScreenState.ON_LOST) {
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}
			debugScreenState = DebugScreenState.ON_PRE;
		}
	}

	public void onGotScreenOwnership() {
		if (this.monitorScreenState) {
			if (debugScreenState != DebugScreenState.ON_PRE) {
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}
			debugScreenState = DebugScreenState.ON_GOT;
		}
	}

	public void onLostScreenOwnership() {
		if (this.monitorScreenState) {
			if (debugScreenState != DebugScreenState.ON_GOT) {
				L.warn("   * unexpected debugScreenState [" + debugScreenState + "]", new Throwable());
			}
			debugScreenState = DebugScreenState.ON_LOST;
		}

	}

	protected void logMonitorScreenState(String msg) {
	}

	/**
	 * Receives the TabHost's current index from implonTabChanged; the base ignores it.
	 */
	protected void onNewSelectedTab(int selectedTab) {
	}

	@Override
	protected View findViewById(int id) {
		// Returns null instead of throwing when asked before the view exists.
		return view != null ? view.findViewById(id) : null;
	}

	/** =============================================================================================================
	 * Navigation Bar
	 */
	protected View panelBottomNavigationBar;

	/** ==================================================================================================================
	 * Common Navigation Bar
	 */
	protected void setupCommonNavigationBar(int navBarMode) {
	}

	/** ==================================================================================================================
	 ** Main Action
	 */
	protected TextView textViewButtonBottomAction;
	protected View panelButtonBottomAction;

	/** ==================================================================================================================
	 ** Main Alt-Action
	 */
	protected TextView textViewButtonBottomAltAction;
	protected View panelButtonBottomAltAction;

	private String savedScreenTitle;
	private boolean screenTitleDisplayBack = true;

	/**
	 * Null until a setScreenTitle overload runs; the back flag defaults to true.
	 */
	public String getScreenTitle() {
		return savedScreenTitle;
	}

	public boolean getScreenTitleDisplayBack() {
		return screenTitleDisplayBack;
	}

	/**
	 * The single-argument overloads keep the back button shown.
	 */
	protected void setScreenTitle(int screenTitleStrId) {
		setScreenTitle(screenTitleStrId, true);
	}

	protected void setScreenTitle(String screenTitleStr) {
		setScreenTitle(screenTitleStr, true);
	}

	protected void setScreenTitle(int screenTitleStrId, boolean displayBackButton) {
		// The resource id is resolved through U.xgetString at call time, so the stored title is
		// text, not an id.
		savedScreenTitle = U.xgetString(screenTitleStrId);
		screenTitleDisplayBack = displayBackButton;
	}

	protected void setScreenTitle(String screenTitleStr, boolean displayBackButton) {
		savedScreenTitle = screenTitleStr;
		screenTitleDisplayBack = displayBackButton;
	}

	/** ==================================================================================================================
	 * set Screen Name
	 */
	protected void setScreenName(int screen) {
	}

	/**
	 * Requires listMain and textViewNoData in the layout; the list then shows the message view
	 * whenever its adapter is empty.
	 */
	protected void setListEmptyMessage(int messageResId) {
		ListView list = (ListView) findById(R.id.listMain);
		TextView emptyView = (TextView) findById(R.id.textViewNoData);

		emptyView.setText(U.ygetHtml(messageResId));

		list.setEmptyView(emptyView);
	}

	/** ==================================================================================================================
	 ** Add Tab Screen
	 */
	protected void addTabScreen(int tabTitleStrId, final AbstractUXScreen tabScreen) {
		// The TabHost is looked up lazily on the first tab; setup() must run before addTab, and
		// the view must already exist for findById to succeed.
		if (tabHost == null) {
			tabHost = (TabHost) findById(android.R.id.tabhost);
			tabHost.setup();
			tabHost.setOnTabChangedListener(onTabChangeListener);
		}

		TabHost tabs = tabHost;

		FrameLayout hostRoot = tabs.getTabContentView();
		// Post-increment: the first tab gets "tab_0" and the counter becomes 1.
		String tabTag = "tab_" + tabCounter++;

		FrameLayout contentView = new FrameLayout(ctx);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		hostRoot.addView(contentView);

		// Hidden until the TabHost selects this tab.
		contentView.setVisibility(View.GONE);

		// The new frame becomes the child screen's host, and registering the child below makes it
		// receive this screen's lifecycle calls.
		tabScreen.setHost(contentView);

		tabScreens.add(tabScreen);

		setupTab(contentView, tabTag, tabTitleStrId);
	}

	private void setupTab(View contentView, String tag, int tabTitleStrId) {
		TabHost tabs = tabHost;

		View tabview = createTabView(tabs.getContext(), tabTitleStrId);
		final View final_contentView = contentView;

		// The factory hands back the frame already added to the tab content view, so TabHost shows
		// that frame rather than building new content.
		TabSpec setContent = tabs.newTabSpec(tag).setIndicator(tabview).setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return final_contentView;
			}
		});

		tabs.addTab(setContent);
	}

	/** ==================================================================================================================
	 ** View for the Tab
	 */
	private static View createTabView(final Context context,
			int tabTitleStrId) {

		// Each indicator is a fresh inflation whose label is set from the string resource id.
		View view = LayoutInflater.from(context).inflate(R.layout.common_single_tab_text, null);
		((TextView) V.findById(view, R.id.textViewTabText)).setText(tabTitleStrId);

		return view;
	}

	/** ==================================================================================================================
	 * Listener for tab changes
	 */
	private OnTabChangeListener onTabChangeListener = new OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			implonTabChanged(tabId);
		}
	};

	protected void implonTabChanged(String tabId) {
		// Tab changes are ignored while the fragment isn't visible; the hook is given the index,
		// not the tag.
		if (!isVisible()) {
			return;
		}

		int tabIndex = tabHost.getCurrentTab();

		onNewSelectedTab(tabIndex);
	}

	@Override
	public boolean onHardwareBackKey(boolean fromTiteBar) {
		// Subclasses override the no-argument version; when it returns false the exit is recorded
		// with a tag that tells the title-bar back from the hardware key.
		boolean consumed = this.onHardwareBackKey();

		if (!consumed) {
			logScreenExit(fromTiteBar ? "onTitlebarBack" : "onHardwareBackKey");
		}

		return consumed;
	}

	@Override
	public boolean onHardwareBackKey() {
		// The base consumes nothing, so back always falls through.
		return false;
	}

	/** ==================================================================================================================
	 * AltAction
	 */

	protected void doOnAltAction() {
	}

	/** ==================================================================================================================
	 * Action
	 */

	protected void doOnAction() {
	}

	/**
	 * One listener shared by every view the screen wires; the bottom panels go to doOnAction or
	 * doOnAltAction, and every click then also reaches protectedimplonClick.
	 */
	protected View.OnClickListener protectedonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			implonClick(v);
		}
	};

	private void implonClick(View v) {
		// With protection on, a click on a screen whose UI U.isScreenUiAccessible rejects is
		// dropped, with errors shown.
		if (enableClickProtection) {
			if (!isScreenUiAccessible(v)) {
				return;
			}
		}

		if (v == this.panelButtonBottomAction) {
			doOnAction();
		}
		else
		if (v == this.panelButtonBottomAltAction) {
			doOnAltAction();
		}

		// Also runs for the bottom buttons, so an override must not repeat doOnAction for them.
		protectedimplonClick(v);
	}

	protected void protectedimplonClick(View v) {
	}

	protected AdapterView.OnItemClickListener protectedonItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter,
				View view,
				int position,
				long id) {

			implonItemClick(adapter, view, position, id);
		}
	};

	private void implonItemClick(AdapterView<?> adapter,
			View view,
			int position,
			long id) {

		// Same gate as clicks, checked against the AdapterView.
		if (enableClickProtection) {
			if (!isScreenUiAccessible(adapter)) {
				return;
			}
		}

		protectedimplonItemClick(adapter, view, position, id);
	}

	protected void protectedimplonItemClick(AdapterView<?> adapter,
			View view,
			int position,
			long id) {
	}

	protected TextView.OnEditorActionListener protectedonEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return implonEditorAction(v, actionId, event);
		}
	};

	private boolean implonEditorAction(TextView v, int actionId, KeyEvent event) {
		// Example: actionId 6 gives the reason "**implonEditorAction_6**".
		String reason = "**implonEditorAction_" + actionId + "**";

		// Unlike clicks, this check ignores enableClickProtection; returning true when blocked
		// marks the action handled so the TextView's default handling doesn't run.
		if (!isScreenUiAccessible(v, reason)) {
			return true; // was CONSUMED (by me)
		}

		return protectedimplonEditorAction(v, actionId, event);
	}

	protected boolean protectedimplonEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Setting false lets clicks and item clicks through without the accessibility check.
	 */
	protected boolean enableClickProtection = true;

	/**
	 * The label is set only when the panel exists, but the navigation bar is shown
	 * unconditionally, so the layout must contain panelBottomNavigationBar; this overload sets raw
	 * text while the others pass through U.ygetHtml.
	 */
	protected void installActionButton(String actionLabelForButton) {
		if (this.panelButtonBottomAction != null) {
			this.textViewButtonBottomAction.setText(actionLabelForButton);
			this.panelButtonBottomAction.setVisibility(View.VISIBLE);
		}

		this.panelBottomNavigationBar.setVisibility(View.VISIBLE);
	}

	protected void installActionButton(int actionLabelForButton) {
		if (this.panelButtonBottomAction != null) {
			this.textViewButtonBottomAction.setText(U.ygetHtml(actionLabelForButton));
			this.panelButtonBottomAction.setVisibility(View.VISIBLE);
		}

		this.panelBottomNavigationBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike installActionButton(String), the text goes through U.ygetHtml.
	 */
	protected void installAltActionButton(String actionLabelForButton) {
		if (this.panelButtonBottomAltAction != null) {
			this.textViewButtonBottomAltAction.setText(U.ygetHtml(actionLabelForButton));

			this.panelButtonBottomAltAction.setVisibility(View.VISIBLE);
		}

		this.panelBottomNavigationBar.setVisibility(View.VISIBLE);
	}

	protected void installAltActionButton(int actionLabelForButton) {
		if (this.panelButtonBottomAltAction != null) {
			this.textViewButtonBottomAltAction.setText(U.ygetHtml(actionLabelForButton));

			this.panelButtonBottomAltAction.setVisibility(View.VISIBLE);
		}

		this.panelBottomNavigationBar.setVisibility(View.VISIBLE);
	}

	/**
	 * No-op when the layout has no action panel, as in the three helpers below.
	 */
	protected void buttonAction_setEnabled(boolean enabled) {
		if (this.panelButtonBottomAction != null) {
			this.panelButtonBottomAction.setEnabled(enabled);
		}
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	protected void buttonAction_setVisibility(int visibile) {
		if (this.panelButtonBottomAction != null) {
			this.panelButtonBottomAction.setVisibility(visibile);
		}
	}

	protected void buttonAltAction_setEnabled(boolean enabled) {
		if (this.panelButtonBottomAltAction != null) {
			this.panelButtonBottomAltAction.setEnabled(enabled);
		}
	}

	protected void buttonAltAction_setVisibility(int visibile) {
		if (this.panelButtonBottomAltAction != null) {
			this.panelButtonBottomAltAction.setVisibility(visibile);
		}
	}

	public void hack_attachLastScreenReplaceMode(int hack_lastAttachedScreenReplaceMode) {
		this.hack_lastAttachedScreenReplaceMode = hack_lastAttachedScreenReplaceMode;
	}

	public int hack_getLastAttachedScreenReplaceMode() {
		return this.hack_lastAttachedScreenReplaceMode;
	}

	/**
	 * Unlike doOnBack, there is no null check on the stack screen here.
	 */
	protected void scheduleStackResetOnNextShow() {
		CommonPanelStackScreen.theStackScreen.scheduleStackResetOnNextShow();
	}

	protected void doOnBack() {
		doOnBack(1);
	}

	protected void doOnBack(String msg) {
		doOnBack(1, msg);
	}

	protected void doOnBack(int twoScreensBackOrMore) {
		doOnBack(twoScreensBackOrMore, null);
	}

	/**
	 * Example: doOnBack(2, null) records "doOnBack [screens: 2]" and asks the stack screen to
	 * close this panel with a count of 2; with no stack screen it warns and nothing closes.
	 */
	protected void doOnBack(int screensBack, String msg) {
		if (msg == null) {
			msg = "doOnBack";
		}
		if (screensBack == 1) {
			logScreenExit(msg);
		}
		else {
			logScreenExit(msg + " [screens: " + screensBack + "]");
		}

		if (CommonPanelStackScreen.theStackScreen == null) {
			L.warn("(CommonPanelStackScreen.theStackScreen == null)", new Throwable());
			return;
		}

		CommonPanelStackScreen.theStackScreen.onCloseStackPanel(this, screensBack);
	}

	protected void logScreenExit(String msg) {
		// Both the global DevConstants flag and this screen's logScreenExit must be true.
		if (!DevConstants.log_config_logScreenExit) {
			return;
		}

		if (this.logScreenExit) {
			final String isInOrderSuffix;
			// Example: prefix "screen_home" while AppStateHelper.isInOrder() is true gives
			// "[screen_home (order)] msg"; a prefix containing "in_order" never gets the suffix.
			if (AppStateHelper.isInOrder() == false || this.screenDebugPrefix.indexOf("in_order") != -1) {
				isInOrderSuffix = "";
			}
			else {
				isInOrderSuffix = " (order)";
			}

			L.warn("[" + this.screenDebugPrefix + isInOrderSuffix + "] " + msg);
		}
	}

	public void logSubmitError(String postReason, String errorReason) {
		// Example: ("pay", "no card") produces "cannot submit [pay] - no card".
		logScreenEvent("cannot submit [" + postReason + "] - " + errorReason);
	}

	public void logScreenEvent(String msg) {
		// Gated only by the global flag, not by this screen's logScreenExit.
		if (!DevConstants.log_config_logScreenEvent) {
			return;
		}

		final String isInOrderSuffix;
		if (AppStateHelper.isInOrder() == false || this.screenDebugPrefix.indexOf("in_order") != -1) {
			isInOrderSuffix = "";
		}
		else {
			isInOrderSuffix = " (order)";
		}

		L.warn("[" + this.screenDebugPrefix + isInOrderSuffix + "] " + msg);
	}

	protected String aa_screenName;

	/**
	 * Example: "screen_home" gives "home"; other prefixes are returned unchanged and null gives
	 * "N/A".
	 */
	protected String extractScreenName() {
		if (this.screenDebugPrefix == null) {
			return "N/A";
		}

		if (this.screenDebugPrefix.startsWith("screen_")) {
			return this.screenDebugPrefix.substring("screen_".length());
		}

		return this.screenDebugPrefix;
	}

	protected void aa_reportScreenInit() {
		String screenName = extractScreenName();

		aa_reportScreenInit(screenName);
	}

	protected void aa_reportScreenInit(String screenName) {
		// Remembered so later aa_reportEvent calls use it instead of screenDebugPrefix.
		aa_screenName = screenName;

		AA.reportScreenInit(screenName);
	}

	public void aa_reportEvent(String category, String action) {
		// Falls back to screenDebugPrefix until aa_reportScreenInit has run.
		AA.reportEvent(this.aa_screenName == null ? this.screenDebugPrefix : this.aa_screenName, category, action);
	}

	public void aa_reportEventWithValue(String category, String action, long value) {
		AA.reportEventWithValue(this.aa_screenName == null ? this.screenDebugPrefix : this.aa_screenName, category, action, value);
	}

	private void setisTopLevelScreen(boolean tls) {
		isTopLevelScreen = tls;
	}

	public boolean isTopLevelScreen() {
		return isTopLevelScreen;
	}

	protected boolean isScreenUiAccessible(View v) {
		return isScreenUiAccessible(v, true);
	}

	protected boolean isScreenUiAccessible(View v, boolean showErrors) {
		// The result comes from U.isScreenUiAccessible with this screen and the holder; the reason
		// is null unless the String overload supplies one.
		return U.isScreenUiAccessible(singletonsHolder, this, v, null, showErrors);
	}

	protected boolean isScreenUiAccessible(View v, String reason) {
		return U.isScreenUiAccessible(singletonsHolder, this, v, reason, true);
	}

	protected void setSoftInputMode_SOFT_INPUT_ADJUST_RESIZE() {
		Activity activity = MainActivityTmp.getInstance();

		// Changes the window of MainActivityTmp's instance, so the mode applies to the whole
		// activity until changed again, not just to this screen.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected void setSoftInputMode_SOFT_INPUT_ADJUST_PAN() {
		Activity activity = MainActivityTmp.getInstance();

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public boolean consumeHardwareKeys() {
		// The base claims hardware keys; subclasses may override to return false.
		return true;
	}

}
