/*
 * Shows two tabbed lists of drivers, the favourites and the black list, taken from a
 * LocalDriversBelovedLists object passed in as the screen's extra parameter and kept in the model
 * while the screen lives. Each list has its own FavDriversListAdapter, but both share one adapter
 * listener, one scroll listener and one popup listener. Tapping a photo opens driver details.
 * Tapping a row's popup button remembers that driver and position, shows a popup of actions chosen
 * by the driver's beloved status, and highlights the row while the popup is open. A chosen action
 * is run by BelovedStatusChangeHelper, whose callback stores the returned lists in the model and
 * reloads both adapters.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopup;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopupActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.BelovedStatusChangeHelper;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;

public class FavDriversScreen extends AbstractUXScreen {

    private TabHost tabHost;
	private ListView listViewFav;
	private FavDriversListAdapter listViewFavAdapter;
	private ListView listViewUnfav;
	private FavDriversListAdapter listViewUnfavAdapter;
	
	public FavDriversScreen(SingletonsHolder singletonsHolder, Object extraParam) {
		super(singletonsHolder, R.layout.screen_report_drivers);
		// The lists are kept in the model rather than in a field, and reloadScreenData always
		// reads them back from there.
		model.setTempLocalDriversBelovedLists((LocalDriversBelovedLists) extraParam);
		dialogManager = singletonsHolder.dialogManager;
		tasksHelper = singletonsHolder.tasksHelper;
		screenDebugPrefix = "screen_fav_drivers";
		logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_fav_drivers__title_allcaps);

		initTabs();
        
	    listViewFav = (ListView) findById(R.id.listViewFav);
	    listViewUnfav = (ListView) findById(R.id.listViewUnfav);

	    // one scroll listener shared by both lists
	    final AbsListView.OnScrollListener scrollListener = singletonsHolder.imageFetcher.getScrollListener();

	    // listViewFav
		
	    {
		    listViewFavAdapter = new FavDriversListAdapter(singletonsHolder, adapterListener);
	        listViewFav.setAdapter(listViewFavAdapter);

	        TextView textViewNo = (TextView) findById(R.id.textViewFavNoData);
	        textViewNo.setText(R.string.info_common__fav_driver_list__no_data);
	        // The text view takes the list's place whenever the adapter reports zero rows.
	        listViewFav.setEmptyView(textViewNo);

	        listViewFav.setOnScrollListener(scrollListener);
	    }

	    
	    // listViewUnfav

	    {
		    listViewUnfavAdapter = new FavDriversListAdapter(singletonsHolder, adapterListener);
	        listViewUnfav.setAdapter(listViewUnfavAdapter);
	        
	        TextView textViewNo = (TextView) findById(R.id.textViewUnfavNoData);
	        textViewNo.setText(R.string.info_common__unfav_driver_list__no_data);
	        listViewUnfav.setEmptyView(textViewNo);
	        
	        listViewUnfav.setOnScrollListener(scrollListener);
	    }
	    
		// Loads both adapters now, then sets a flag so the next ownership callback skips an
		// identical reload.
		reloadScreenData();
	    ignoreNextReload = true;
	    
		L.warn("[" + screenDebugPrefix + "] init [" + listViewFavAdapter.getCount() + "|" + listViewUnfavAdapter.getCount() + "]");
	}
	
	@Override
	public void onPreGotScreenOwnership() {
	    // Consumes the flag set by createView once; every later call reloads both lists from the
	    // model.
	    if (ignoreNextReload) {
            ignoreNextReload = false;
            return;
        }
	    
	    reloadScreenData();
	}
	
	@Override
	public void teardown() {
		super.teardown();
		// Clears the lists held in the model once the screen is torn down.
		model.setTempLocalDriversBelovedLists(null);
	}
	
	private boolean ignoreNextReload;
	
	public void reloadScreenData() {
		final LocalDriversBelovedLists lists = model.getTempLocalDriversBelovedLists();	
	    // favouriteList feeds the first tab's list and blackList feeds the second's.
	    listViewFavAdapter.reload(lists.favouriteList);
	    listViewUnfavAdapter.reload(lists.blackList);
	}
    
    private void initTabs() {
        tabHost = (TabHost) findById(android.R.id.tabhost);
        // setup must run before any addTab call, because the host is found by id rather than
        // created by a TabActivity.
        tabHost.setup();

        final FrameLayout tabContentView = tabHost.getTabContentView();
        // All content children start hidden; the TabHost makes the selected tab's content visible.
        for (int i = 0; i < tabContentView.getChildCount(); i++) {
        	tabContentView.getChildAt(i).setVisibility(View.GONE);
        }

        // The layout must hold at least two content children: index 0 becomes the favourites tab
        // and index 1 the black list tab.
        setupTab(tabContentView.getChildAt(0), "tab_0", R.drawable.icon_report_drivers_fav);
        setupTab(tabContentView.getChildAt(1), "tab_1", R.drawable.icon_report_drivers_unfav);
    }
    
    private void setupTab(final View view, final String tag, int imageResId) {
        View tabIndicator = createTabView(tabHost.getContext(), imageResId);
        // The factory returns the existing child view instead of creating one, so each tab's
        // content is the list already wired up in createView.
        TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabIndicator).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return view;
            }
        });
        tabHost.addTab(setContent);
    }
    
    private static View createTabView(Context context, int resImageId) {
        // Builds an icon-only tab indicator from a small layout.
        View view = LayoutInflater.from(context).inflate(R.layout.common_single_tab_icon, null);
        ImageView imageViewTabIcon = (ImageView) V.findById(view, R.id.imageViewTabIcon);
        imageViewTabIcon.setImageResource(resImageId);
        return view;
    }
	
	//
	// implonClickOnDriverPhoto 
	//
	
	private FavDriversListAdapter.AdapterListener adapterListener = new FavDriversListAdapter.AdapterListener() {
		@Override
		public void onClickOnDriverPhoto(int pos, LocalDriverInfo driverInfo, View wholeListItemView) {
			implonClickOnDriverPhoto(pos, driverInfo, wholeListItemView);
		}

		@Override
		public void popupButtonPressed(int pos, LocalDriverInfo driverInfo, View wholeListItemView) {
			implpopupButtonPressed(pos, driverInfo, wholeListItemView);
		}
	};
	
	private void implonClickOnDriverPhoto(int pos, LocalDriverInfo driverInfo, View wholeListItemView) {
		singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_DRIVER_DETAILS, driverInfo);
	}
	
	//
	// implpopupButtonPressed popup 
	//
	
	private void implpopupButtonPressed(int pos, LocalDriverInfo driverInfo, View wholeListItemView) {
		// The driver and position are stored for the popup callbacks, which receive only the
		// chosen action.
		this.objectForPopup = driverInfo;
		this.objectForPopupPos = pos;
		
		// The actions offered depend on the driver's current beloved status.
		final CommonPopupActionUIInfo[] popupInfos = AllUIActions.getActionsForFavStatus(driverInfo.getBelovedStatus());
		new DefaultPopup(ctx, popupActionListener, popupInfos).showPopup(wholeListItemView);
	}
	
	private LocalDriverInfo objectForPopup;
	private int objectForPopupPos;
	
	
	private DefaultPopupActionListener popupActionListener = new DefaultPopupActionListener() {
		@Override
		public void onPopupShown() {
			FavDriversScreen.this.implonPopupShown();
		}

		@Override
		public void onPopupDismissed() {
			FavDriversScreen.this.implonPopupDismissed();
		}

		@Override
		public void onPopupItemSelected(CommonPopupActionUIInfo popupInfo) {
			FavDriversScreen.this.implonPopupItemSelected(popupInfo);
		}
	};
	
	private void implonPopupShown() {
		// The same position is sent to both adapters, so both lists highlight that row index while
		// the popup is open.
		listViewFavAdapter.setPopupPos(objectForPopupPos);
		listViewUnfavAdapter.setPopupPos(objectForPopupPos);
	}
	
	private void implonPopupDismissed() {
		// -1 clears the highlight in both lists.
		listViewFavAdapter.setPopupPos(-1);
		listViewUnfavAdapter.setPopupPos(-1);
	}
	
	private void implonPopupItemSelected (CommonPopupActionUIInfo info) {
		executeAction(info);
	} 
	
	private void executeAction(CommonPopupActionUIInfo info) {
		final BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener() {
			@Override
			public void onDriverStatusChanged(LocalDriversBelovedLists lists, int tid) {
				FavDriversScreen.this.implonDriverStatusChanged(lists, tid);
			}
		};
		// The action id of the chosen popup entry is applied to the driver stored when the popup
		// opened.
		new BelovedStatusChangeHelper(singletonsHolder, objectForPopup, info.actionId, listener, 202).execute();
	}	
	
	private void implonDriverStatusChanged(LocalDriversBelovedLists lists, int tid) {
		// The returned lists replace the model's copy before both adapters reload from it.
		model.setTempLocalDriversBelovedLists(lists);
		reloadScreenData();
	}
	
}
