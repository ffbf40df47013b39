/*
 * Builds and renders the rows of a location-picker list. reload() picks a list mode from the
 * select mode in the InternalManagePOIPack, the external list mode and any search results. It then
 * loads POIWrapper entries from the model (saved points, trip history, server suggestions or
 * search results) and sorts them by priority. Next it drops history and suggestions near an
 * earlier entry and, in end-point mode, swaps entries for nearby saved points. Finally it sorts
 * for display and caps the count. getView binds each entry to one of four row layouts, and
 * popup-button taps reach the AdapterListener with the row position and item.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the reloaded rows in listData; getCount, getItem and getView read only that cache, so
 * nothing shown changes until reload() runs again.
 */
public class SelectLocationFromSearchListAdapter_ux4 extends BaseAdapter {
	
	/**
	 * <PRE>
	 * used values of 
	 * lpoi.type
	 * 
	 * <b>Value:</b>    <b>Description:</b>
	 * 10002           trip history
	 * 10003           trip history
	 * 10004           search(LocSourceBean)
	 * 10005           server_suggestions
	 * </PRE>
	 */
    //used to prioritize visual order of records
    public static class POIWrapper {
    	/**
    	 * Shared by all wrappers and incremented in each constructor, so createdCounter reflects
    	 * creation order; the comparators use it to keep search results and suggestions in the
    	 * order they were loaded.
    	 */
    	public static int staticCreateCounter;
    	
        /**
         * Caches the distance string and the age string at creation, so they reflect the moment of
         * the reload, not the moment a row is drawn.
         */
        public POIWrapper(LocalPOI _lpoi, float _distanceToDeviceLocation) {
            this.lpoi = _lpoi;
            this.distanceToDeviceLocation = _distanceToDeviceLocation;
            // The float distance is truncated before formatting, e.g. 123.9 becomes 123.
            this.distanceToDeviceLocationst = U.formatDistanceInMeters((int)this.distanceToDeviceLocation);
            this.createdCounter = staticCreateCounter++;
            if (lpoi.type==LocalPOI.TYPE_USER_TRIP_START || lpoi.type==LocalPOI.TYPE_USER_TRIP_END) {
            	// Only trip-start and trip-end points get a relative age such as "5 minutes ago",
            	// measured from now with second resolution; other types keep an empty string. The
            	// ""+ turns the CharSequence into a String.
            	this.timeAgoAsString = ""+DateUtils.getRelativeTimeSpanString(lpoi.stamp_create_at_gmt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            } else {
            	this.timeAgoAsString = "";
            }
        }
        
        final public LocalPOI lpoi;
        final public float distanceToDeviceLocation;
        final public String distanceToDeviceLocationst;
        final public String timeAgoAsString;
        final public int createdCounter;
        /**
         * Stays 0 unless replaceSuggestionsWithUserPOIs puts this saved point in place of a
         * suggestion or history entry, in which case it holds that entry's type.
         */
        public int replacedPoiType;
        public boolean isUserDefinedPoi() { return lpoi.isUserDefinedPoi(); }
        public boolean isCorporatePoi() { return lpoi.isCorporatePoi(); }
        public boolean isGeneralPoi() { return lpoi.isGeneralPoi(); }

        public boolean isAnyTypeOfPoi() { return lpoi.isAnyTypeOfPoi(); }
        public boolean isTripHistoryPoi() { return lpoi.isTripHistoryPoi(); }
        public boolean isSearchPoi() { return lpoi.isSearchPoi(); }
        public boolean isServerSuggestion() { return lpoi.isServerSuggestion(); }
        
        /**
         * Saved points get a base of "poi", "corp_poi" or "other_poi", prefixed by what they
         * replaced: a user point that replaced a server suggestion yields "suggestion_poi", a
         * corporate point that replaced a trip end yields "history_corp_poi". Checks run in order,
         * so any saved point never reaches the suggestion, search or history labels.
         */
        public String getItemSourceAsString() {
        	if (isAnyTypeOfPoi()) {
            	String base; 
            	if (isUserDefinedPoi()) {
            		base = "poi";
            	} else if (isCorporatePoi()) {
            		base = "corp_poi";
            	} else {
            		base = "other_poi";
            	}
            	if (replacedPoiType == LocalPOI.TYPE_SERVER_SUGGESTION) {
            		return "suggestion_"+base;
            	} else if (replacedPoiType == LocalPOI.TYPE_USER_TRIP_START
            			   || replacedPoiType == LocalPOI.TYPE_USER_TRIP_END) {
            		return "history_"+base;
            	} else {
            		return base;
            	}
        	} else if (isServerSuggestion()) {
        		return "suggestion";
        	} else if (isSearchPoi()) {
        		return "search";
        	} else if (isTripHistoryPoi()) {
        		return "history";
        	} else {
        		return "N/A";
        	}
        }
    }
    
    //abstract methods ------------------------------------------------------------
    
    public static interface AdapterListener {
    	/**
    	 * Asked for each row during getView; false hides the button with GONE so it takes no
    	 * space.
    	 */
    	public boolean popupButtonIsVisible(POIWrapper wrapperInfo);
    	/**
    	 * Receives the position and wrapper stored at the row's last bind, plus the whole row
    	 * view.
    	 */
    	public void popupButtonPressed(final int pos, final POIWrapper wrapperInfo, final View wholeListItemView);
    }    
    
    /**
     * Stores the inputs and reloads at once, so wrapper.selectMode must be one
     * calculateListDataMode accepts or construction throws; externalSearchResults is still null
     * here, so search mode is never chosen at construction.
     */
    public SelectLocationFromSearchListAdapter_ux4(SingletonsHolder _singletonsHolder, InternalManagePOIPack _wrapper, int _externalListMode, AdapterListener _listener) {
        this.singletonsHolder = _singletonsHolder;
        this.wrapper = _wrapper;
        this.externalListMode = _externalListMode;
        this.listener = _listener;
        reload();
    }    
    
    /**
     * An external list mode of 0 means the list mode comes from wrapper.selectMode alone.
     */
    public SelectLocationFromSearchListAdapter_ux4(SingletonsHolder _singletonsHolder, InternalManagePOIPack _wrapper, AdapterListener _listener) {
    	this(_singletonsHolder, _wrapper, 0 , _listener);
    }    
    
    private void regenerateListDataMode() {
        this.listDataMode = calculateListDataMode(this.wrapper, this.externalListMode, this.externalSearchResults);
    }
    
    /**
     * The mode picks which sources are loaded, which display sort runs and whether the 20-item cap
     * applies.
     */
    public static final int LIST_MODE_SEARCH_RESULTS            = 3001;
    public static final int LIST_MODE_ALL_USER_POIS             = 3002;   //all user POIs
    public static final int LIST_MODE_ALL_KINDS_OF_POIS         = 3003;   //user POIs and global POIs
    public static final int LIST_MODE_ORDER_END_POINT           = 3021;   //more complicated, server suggestions are added
    public static final int LIST_MODE_ORDER_START_POINT         = 3022;   //more complicated, server suggestions are added
    public static final int LIST_MODE_LOCAL_HISTORY_INFO        = 3023;
    
    /**
     * Search mode wins whenever the array is non-null, even if empty. Otherwise a non-zero
     * external mode lists saved points: all kinds for selectMode 17221, 17222, 17223, 17224 or
     * 17207, only the user's for any other value. With external mode 0, 17222 or 17224 gives
     * end-point mode, 17221 or 17223 start-point mode, 17203 or 17207 local-history mode, and
     * anything else throws. For example selectMode 17222 gives ALL_KINDS with a non-zero external
     * mode but ORDER_END_POINT with 0.
     */
    private static int calculateListDataMode(InternalManagePOIPack _wrapper, int _externalListMode, LocAddressBean[] externalSearchResults) {
    	if (externalSearchResults!=null) {
    		return LIST_MODE_SEARCH_RESULTS;
    	} else if (_externalListMode!=0) {
    		if (_wrapper.selectMode==17221
    				|| _wrapper.selectMode==17222
    				|| _wrapper.selectMode==17223
    				|| _wrapper.selectMode==17224
    				|| _wrapper.selectMode==17207) {
    			return LIST_MODE_ALL_KINDS_OF_POIS;
    		}
    		return LIST_MODE_ALL_USER_POIS;
    	} else if (_wrapper.selectMode==17222
    			|| _wrapper.selectMode==17224) {
    		return LIST_MODE_ORDER_END_POINT;
    	} else if (_wrapper.selectMode==17221
    			|| _wrapper.selectMode==17223) {
    		return LIST_MODE_ORDER_START_POINT;
    	} else if (_wrapper.selectMode==17203
    	    		|| _wrapper.selectMode==17207) {
    		return LIST_MODE_LOCAL_HISTORY_INFO;
    	} else {
    		throw new RuntimeException("unexpected case");
    	}
    }
    
    //privates
    private final SingletonsHolder singletonsHolder;
    /**
     * Supplies selectMode and serverSuggestions to each reload.
     */
    private final InternalManagePOIPack wrapper;
    private final int externalListMode;
    private final AdapterListener listener;
    
    /**
     * Recomputed at the start of each reload and read by the later steps of that reload.
     */
    private int listDataMode;
	/**
	 * Replaced whole on each reload.
	 */
	private List<POIWrapper> listData; //cache
	/**
	 * Position of the row drawn with the popup background; -1 matches no row.
	 */
	private int popupPos = -1;
	/**
	 * null means not in search mode; an empty array means search mode with no rows.
	 */
	private LocAddressBean[] externalSearchResults;
	/**
	 * Device location read at the start of reloadData, kept so replaceSuggestionsWithUserPOIs
	 * measures from the same location later in the same reload.
	 */
	private LocSourceBean temp_hack_last_lsb;
	
    /**
     * One listener serves every popup button; the row is found from the clicked button's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			implonClick(v);
		}
	};
	
	/**
	 * Redraws all rows so the highlight moves; pass -1 to clear it.
	 */
	public void setPopupPos(int popupPos) {
		this.popupPos = popupPos;
        notifyDataSetChanged();
	}

	/**
	 * A null list still switches to search mode with no rows, because an empty array is stored
	 * rather than null.
	 */
	public void setSearchResultsData(ArrayList<LocAddressBean> externalSearchResults) {
		if (externalSearchResults==null) {
			this.externalSearchResults = new LocAddressBean[0];
		} else {
			this.externalSearchResults = externalSearchResults.toArray(new LocAddressBean[0]);
		}
		reload();
	}

	/**
	 * Clearing the array returns the list to the mode given by selectMode and the external list
	 * mode.
	 */
	public void disableSearchResults() {
		this.externalSearchResults = null;
		reload();
	}
	
	public void reload() {
		regenerateListDataMode();
		ArrayList<POIWrapper> tempList = reloadData();
		dump("  --- reloadData", tempList, 5);
		// Saved points come first, then server suggestions, then trip history; see
		// ComparatorOrderByPriority for order within a group.
		sortPointsByPriority(tempList);
		dump("  --- sortPointsByPriority", tempList, 5);
		// Keeps the first entry near each spot; since the priority sort ran first, a suggestion
		// within 50 of a saved point is dropped, and so is a history point near any kept entry.
		tempList = filterCloseDuplicates(tempList);
		dump("  --- filterCloseDuplicates", tempList, 5);
		// Only in end-point mode are surviving suggestions and history entries swapped for a saved
		// point within 50 of them.
		if (listDataMode==LIST_MODE_ORDER_END_POINT) {
			replaceSuggestionsWithUserPOIs(tempList);
		}
		// Runs after the swaps; in end-point mode it changes nothing, so suggestions stay ahead of
		// history.
		sortPointsByVisualOrder(tempList);
		dump("  --- sortPointsByVisualOrder", tempList, 5);
		// Full lists of saved points and search results are not capped; the end-point, start-point
		// and local-history modes keep the first 20 rows after the display sort.
		if (listDataMode!=LIST_MODE_SEARCH_RESULTS 
				&& listDataMode!=LIST_MODE_ALL_USER_POIS
				&& listDataMode!=LIST_MODE_ALL_KINDS_OF_POIS) {
			tempList = filterTooManyItemsTotal(tempList);
			dump("  --- filterTooManyItemsTotal", tempList, 5);
		}
		this.listData = tempList;
        notifyDataSetChanged();
	}
	
	/**
	 * Copies entries until MAX_ALLOWED_TOTAL_ITEMS are held, e.g. 35 in gives the first 20; an
	 * empty input gives an empty list.
	 */
	private ArrayList<POIWrapper> filterTooManyItemsTotal(ArrayList<POIWrapper> dataIn) {
		ArrayList<POIWrapper> outList = new ArrayList<POIWrapper>();
		for (int x=0; x<dataIn.size(); x++) {
			outList.add(dataIn.get(x));
			if (outList.size()>=MAX_ALLOWED_TOTAL_ITEMS) {
				break;
			}
		}
		return outList;
	}

	/**
	 * Search results and saved points always pass; a history or suggestion entry passes only if no
	 * kept entry lies closer than MIN_ALLOWED_DISTANCE. For example a suggestion 30 from a kept
	 * saved point is dropped, one 70 away is kept. Any other type throws.
	 */
	private ArrayList<POIWrapper> filterCloseDuplicates(ArrayList<POIWrapper> dataIn) {
		ArrayList<POIWrapper> outList = new ArrayList<POIWrapper>();
		for (int x=0; x<dataIn.size(); x++) {
			POIWrapper nextPOIWrapper = dataIn.get(x);
			if (nextPOIWrapper.isSearchPoi()) {
				//any results from search will be shown
				outList.add(nextPOIWrapper);
			} else if (nextPOIWrapper.isAnyTypeOfPoi()) {
				//any results from poi will be shown
				outList.add(nextPOIWrapper);
			} else if (nextPOIWrapper.isTripHistoryPoi() 
					|| nextPOIWrapper.isServerSuggestion()) {
				//history and suggestions are dropped when a close point is already in the list
				int existingIndex = findClosePointForInsert(nextPOIWrapper, outList, MIN_ALLOWED_DISTANCE);
				if (existingIndex==-1) {
					outList.add(dataIn.get(x));
				}
			} else {
				throw new RuntimeException("unexpected type [" + nextPOIWrapper.lpoi.type + "]");
			}
		}
		return outList;
	}

	//throws exception if not suggestion or history
	private int findClosePointForInsert(POIWrapper findItTemplate, ArrayList<POIWrapper> listDataScan, int minDistance) {
		// Only suggestions and history may be checked against the kept list; other types throw.
		if (findItTemplate.isSearchPoi() || findItTemplate.isAnyTypeOfPoi()) {
			throw new RuntimeException("unexpected type [" + findItTemplate.lpoi.type + "]");
		}
		if (!findItTemplate.isServerSuggestion() && !findItTemplate.isTripHistoryPoi()) {
			throw new RuntimeException("unexpected type [" + findItTemplate.lpoi.type + "]");
		}
		return findClosePointImpl(findItTemplate, listDataScan, minDistance);
	}
	
	//throws exception if not suggestion or history
	private int findClosePointForReplace(POIWrapper findItTemplate, ArrayList<POIWrapper> listDataScan, int minDistance) {
		// Requires only that the searched-for entry be a suggestion or history; the list scanned
		// holds saved points.
		if (!findItTemplate.isServerSuggestion() && !findItTemplate.isTripHistoryPoi()) {
			throw new RuntimeException("unexpected type [" + findItTemplate.lpoi.type + "]");
		}
		return findClosePointImpl(findItTemplate, listDataScan, minDistance);
	}

	/**
	 * Returns the index of the first entry in list order lying closer than minDistance, or -1 when
	 * none does or the list is empty; a distance equal to minDistance does not count.
	 */
	private int findClosePointImpl(POIWrapper findItTemplate, ArrayList<POIWrapper> listDataScan, int minDistance) {
		LocalPOI findIt = findItTemplate.lpoi;
		for (int x=0; x<listDataScan.size(); x++) {
			LocalPOI nextPOIWrapper = listDataScan.get(x).lpoi;
			if (U.distanceBetween(nextPOIWrapper.getLatitude(), nextPOIWrapper.getLongitude()
					                                   , findIt.getLatitude(), findIt.getLongitude()) < minDistance) {
				return x;
			}
		}
		return -1;
	}

	private void sortPointsByPriority(ArrayList<POIWrapper> outList) {
		Collections.sort(outList, new ComparatorOrderByPriority());
	}
	
	/**
	 * Start-point mode orders all kinds together by distance; end-point mode keeps the priority
	 * order; the other modes use the default order, which throws if saved points are mixed with
	 * other types, so those lists must stay single-kind.
	 */
	private void sortPointsByVisualOrder(ArrayList<POIWrapper> outList) {
		if (listDataMode==LIST_MODE_SEARCH_RESULTS) {
			Collections.sort(outList, new ComparatorOrderByVisualOrderDefault());
		} else if (listDataMode==LIST_MODE_ALL_USER_POIS && listDataMode==LIST_MODE_ALL_KINDS_OF_POIS) {
			Collections.sort(outList, new ComparatorOrderByVisualOrderDefault());
		} else if (listDataMode==LIST_MODE_ORDER_END_POINT) {
			//no reordering for visual fields for this mode
			return;
		} else if (listDataMode==LIST_MODE_ORDER_START_POINT) {
			Collections.sort(outList, new ComparatorOrderByVisualOrderAllByDistance());
		} else {
			Collections.sort(outList, new ComparatorOrderByVisualOrderDefault());
		}
	}

    /**
     * Reads the search results array, so it must be non-null here; each entry not flagged
     * duplicate becomes a search-type point measured from the device location.
     */
    private void loadDataSearchResults(ArrayList<POIWrapper> outList, LocSourceBean temp_hack_last_lsb) {
    	for (int x=0; x<externalSearchResults.length; x++) {
    		if (externalSearchResults[x].isDuplicate()==false) {
    			LocalPOI poi = U.createLocalPOIFromLab(externalSearchResults[x], LocalPOI.TYPE_SEARCH_RESULT);
    			float distanceToDeviceLocation = U.distanceBetween(temp_hack_last_lsb.getLatitude(), temp_hack_last_lsb.getLongitude()
                        , poi.getLatitude(), poi.getLongitude());
    			outList.add(new POIWrapper(poi, distanceToDeviceLocation));
    		}
    	}
    }

	/**
	 * Every history entry must be a trip start or trip end; any other type throws rather than
	 * being skipped.
	 */
	private void loadDataHistoryPoints(ArrayList<POIWrapper> outList, LocSourceBean temp_hack_last_lsb) {
        List<LocalPOI> localpois_history = singletonsHolder.model.getLocalPOIPack().localpois_history;
        for (int x=0; x<localpois_history.size(); x++) {
            LocalPOI poi = localpois_history.get(x);
            if (poi.type==LocalPOI.TYPE_USER_TRIP_START 
            		|| poi.type==LocalPOI.TYPE_USER_TRIP_END) {
                float distanceToDeviceLocation = U.distanceBetween(temp_hack_last_lsb.getLatitude(), temp_hack_last_lsb.getLongitude()
                                             , poi.getLatitude(), poi.getLongitude());
                outList.add(new POIWrapper(poi, distanceToDeviceLocation));
            } else {
                throw new RuntimeException("unexpected type [" + poi.type + "]");
            }
        }
    }

	/**
	 * true loads only the user's saved points; false loads the user's points and then the global
	 * points.
	 */
	private void loadDataForSavedFavouritesPoints(ArrayList<POIWrapper> outList, LocSourceBean temp_hack_last_lsb, boolean loadLocalpois_user) {
		if (loadLocalpois_user==true) {
	        loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, singletonsHolder.model.getLocalPOIPack().localpois_user, loadLocalpois_user);
		} else {
	        loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, singletonsHolder.model.getLocalPOIPack().localpois_user, true);
	        loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, singletonsHolder.model.getLocalPOIPack().localpois_global, false);
		}
	}
	
	/**
	 * Every entry must be a saved point whose user-defined flag equals expectUserDefined; a
	 * mismatch throws, so the user list may hold only user-defined points and the global list
	 * none.
	 */
	private void loadDataForSavedFavouritesPoints(ArrayList<POIWrapper> outList, LocSourceBean temp_hack_last_lsb, List<LocalPOI> poilist, boolean expectUserDefined) {
        for (int x=0; x<poilist.size(); x++) {
            LocalPOI poi = poilist.get(x);
            if (!poi.isAnyTypeOfPoi()) {
            	throw new RuntimeException("unexpected type [" + poi.type + "]");
            }
            if (expectUserDefined==true && poi.isUserDefinedPoi()==false) {
            	throw new RuntimeException("unexpected type [" + poi.type + "]");
            }
            if (expectUserDefined==false && poi.isUserDefinedPoi()==true) {
            	throw new RuntimeException("unexpected type [" + poi.type + "]");
            }
            float distanceToDeviceLocation = U.distanceBetween(temp_hack_last_lsb.getLatitude(), temp_hack_last_lsb.getLongitude()
                                         , poi.getLatitude(), poi.getLongitude());
            outList.add(new POIWrapper(poi, distanceToDeviceLocation));
        }
	}
	/**
	 * Caps the rows after the display sort and the server suggestions loaded.
	 */
	private static int MAX_ALLOWED_TOTAL_ITEMS = 20;
	/**
	 * Radius for treating two points as the same spot, in the units U.distanceBetween returns.
	 */
	private static int MIN_ALLOWED_DISTANCE = 50;
	/**
	 * Loads at most maxItemsToLoad entries from the front of the list; every one loaded must be a
	 * server suggestion or this throws.
	 */
	private void loadDataServerSuggestions(ArrayList<POIWrapper> outList, List<LocalPOI> localpois_suggest, int maxItemsToLoad, LocSourceBean temp_hack_last_lsb) {
		int count = localpois_suggest.size();
		if (count>maxItemsToLoad) {
			count = maxItemsToLoad;
		}
        for (int x=0; x<count; x++) {
            LocalPOI poi = localpois_suggest.get(x);
            if (poi.type==LocalPOI.TYPE_SERVER_SUGGESTION) {
                float distanceToDeviceLocation = U.distanceBetween(temp_hack_last_lsb.getLatitude(), temp_hack_last_lsb.getLongitude()
                                             , poi.getLatitude(), poi.getLongitude());
               outList.add(new POIWrapper(poi, distanceToDeviceLocation));
            } else {
                throw new RuntimeException("unexpected lpoi.type [" + poi.type + "]");
            }
        }        
	}
	
	/**
	 * For each entry, finds the first saved point within MIN_ALLOWED_DISTANCE in a freshly loaded
	 * list of user and global points and puts that wrapper in its slot, recording the replaced
	 * type. The wrappers come from a new load each time, so replacedPoiType never carries over
	 * between reloads.
	 */
	private void replaceSuggestionsWithUserPOIs(ArrayList<POIWrapper> outList) {
        ArrayList<POIWrapper> listDataPOIs = new ArrayList<POIWrapper>();
		// Uses the device location stored by reloadData earlier in the same reload.
		this.loadDataForSavedFavouritesPoints(listDataPOIs, temp_hack_last_lsb, false);
		for (int x=0; x<outList.size(); x++) {
			POIWrapper nextPOIWrapper = outList.get(x);
			// outList here holds only suggestions and history, as loaded for end-point mode, so
			// the type check in findClosePointForReplace passes.
			int existingIndex = this.findClosePointForReplace(nextPOIWrapper, listDataPOIs, MIN_ALLOWED_DISTANCE);
			if (existingIndex>=0) {
				//a user POI nearby takes the place of the suggestion or history entry
				listDataPOIs.get(existingIndex).replacedPoiType = nextPOIWrapper.lpoi.type;
				outList.set(x, listDataPOIs.get(existingIndex));
			}
		}
	}
    
    /**
     * Loads unsorted entries for the current mode; each branch returns at once.
     */
    private ArrayList<POIWrapper> reloadData() {


    	LocSourceBean temp_hack_last_lsb = this.singletonsHolder.model.getDeviceLocationLsb();
        // Kept for replaceSuggestionsWithUserPOIs, which runs later in reload without a parameter
        // for it.
        this.temp_hack_last_lsb = temp_hack_last_lsb;
        ArrayList<POIWrapper> outList = new ArrayList<POIWrapper>();

        if (listDataMode==LIST_MODE_ALL_USER_POIS) {
        	loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, true);
        	return outList;
        
        } else if (listDataMode==LIST_MODE_ALL_KINDS_OF_POIS) {
            loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, false);
        	return outList;
        	
        } else if (listDataMode==LIST_MODE_SEARCH_RESULTS) {
            loadDataSearchResults(outList, temp_hack_last_lsb);
        	return outList;
        
        } else//LIST_MODE_LOCAL_HISTORY_INFO
        if (listDataMode==LIST_MODE_LOCAL_HISTORY_INFO) {
        	// Local-history mode loads nothing, so the list is empty.
        	return outList;
        
        } else if (listDataMode==LIST_MODE_ORDER_START_POINT) {
        	// Start point: up to 20 suggestions, then all history, then user and global saved
        	// points.
        	List<LocalPOI> localpois_suggest = wrapper.serverSuggestions;
        	// A missing suggestion list is logged with a stack trace and treated as empty so the
        	// other sources still load.
        	if (localpois_suggest==null) {
        		L.warn("  ** (serverSuggestions == null)", new Throwable());
        		localpois_suggest = new ArrayList<LocalPOI>();
        	}
        	
	        // Passes the smaller of the list size and 20; e.g. 25 suggestions load the first 20.
	        loadDataServerSuggestions(outList, localpois_suggest, localpois_suggest.size()<=MAX_ALLOWED_TOTAL_ITEMS ? localpois_suggest.size() : MAX_ALLOWED_TOTAL_ITEMS, temp_hack_last_lsb);
            loadDataHistoryPoints(outList, temp_hack_last_lsb);
            loadDataForSavedFavouritesPoints(outList, temp_hack_last_lsb, false);
        	return outList;
        
        } else if (listDataMode==LIST_MODE_ORDER_END_POINT) {
        	// End point: suggestions and history only; saved points enter later through
        	// replaceSuggestionsWithUserPOIs.
        	List<LocalPOI> localpois_suggest = wrapper.serverSuggestions;
        	if (localpois_suggest==null) {
        		L.warn("(serverSuggestions == null)");
        		localpois_suggest = new ArrayList<LocalPOI>();
        		
        	}
        	
	        loadDataServerSuggestions(outList, localpois_suggest, localpois_suggest.size()<=MAX_ALLOWED_TOTAL_ITEMS ? localpois_suggest.size() : MAX_ALLOWED_TOTAL_ITEMS, temp_hack_last_lsb);
            loadDataHistoryPoints(outList, temp_hack_last_lsb);
        	
            return outList;
        }
        
        throw new RuntimeException("unknown selectMode [" + wrapper.selectMode + "]");
    }    
    
    @SuppressWarnings("static-method")
	private void dump(String string, ArrayList<POIWrapper> outList, int max) {
	}

	@Override
    public int getCount() {
        return listData.size();
    }
    @Override
    public POIWrapper getItem(int position) {
        return listData.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item across reloads.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // Must match the size of the layout array, since getItemViewType returns indexes 0 to 3
        // into it.
        return 4;
    }
    
    //layouts indexed by item view type
    private static int[] LAYUOT_FILE_FOR_DIFFERENT_TYPE = new int[] {
    	R.layout.common_ux4_address_list__item_server_suggestion,
        R.layout.common_ux4_address_list__item_search_result,
    	R.layout.common_ux4_address_list__item_user_poi,
        R.layout.common_ux4_address_list__item_local_history
    };
    
    @Override
    public int getItemViewType(int position) {
    	// 0 server suggestion, 1 search result, 2 any saved point, 3 everything else, which in the
    	// loaded lists is trip history.
    	POIWrapper nextPOIWrapper = getItem(position);
		if (nextPOIWrapper.lpoi.type==LocalPOI.TYPE_SERVER_SUGGESTION) {
	    	return 0;
    	} else
		if (nextPOIWrapper.lpoi.type==LocalPOI.TYPE_SEARCH_RESULT) {
	    	return 1;
    	} else
		if (nextPOIWrapper.lpoi.isAnyTypeOfPoi()) {
	    	return 2;
    	} else {
	    	return 3;
    	}
    }

    public View getView(int position, View rowView, ViewGroup parent) {
    	ViewHolder holder;
        // Inflates only for a new row; a recycled row keeps the holder stored in its tag. The list
        // hands back rows of the same view type, so the layout matches the item.
        if (rowView == null) {
			int viewType = getItemViewType(position);
			int layoutId = LAYUOT_FILE_FOR_DIFFERENT_TYPE[viewType];
			rowView = LayoutInflater.from(singletonsHolder.activityContext).inflate(layoutId, null);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
            // The button's tag is the holder, so implonClick reads the position and item from the
            // row's latest bind.
            holder.panelPopupButton.setTag(holder);
            holder.panelPopupButton.setOnClickListener(onClickListener);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final POIWrapper nextPOIWrapper = getItem(position);
        // Refreshed on every bind, since recycled rows show different items.
        holder.update_info(nextPOIWrapper, position);
        // The background is set in both branches so a recycled row does not keep the highlight.
        if (position==this.popupPos) {
        	rowView.setBackgroundResource(R.drawable.common_open_list_popup_button_bg1);
        } else {
        	rowView.setBackgroundResource(R.drawable.common_list_item_row_bgr);
        }
        
		holder.textViewPOIName.setText(nextPOIWrapper.lpoi.getServerPOIName());
		// Cleared first because saved-point rows set no second name and would otherwise show text
		// from a recycled row.
		holder.textViewPOIName2.setText("");
		holder.textViewPOIAddress.setText(nextPOIWrapper.lpoi.getResolvedAddress());
		holder.textViewDistance.setText(nextPOIWrapper.distanceToDeviceLocationst);
		if (nextPOIWrapper.lpoi.type==LocalPOI.TYPE_SERVER_SUGGESTION) {
			holder.textViewPOIName2.setText(U.ygetHtml(R.string.common_ux4__address_list__list_prefix_server_suggestion));
			holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_suggest);
		} else if (nextPOIWrapper.lpoi.type==LocalPOI.TYPE_SEARCH_RESULT) {
			holder.textViewPOIName2.setText(U.ygetHtml(R.string.common_ux4__address_list__list_prefix_search));
			holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_search);
		} else if (nextPOIWrapper.lpoi.isAnyTypeOfPoi()) {
	    	if (nextPOIWrapper.lpoi.isUserDefinedPoi()) {
				holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_favourite);
	    	} else if (nextPOIWrapper.lpoi.isCorporatePoi()) {
				holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_corp_poi);
	    	} else {
				holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_other_poi);
	    	}
		} else {
			holder.imageViewItemIcon.setImageResource(R.drawable.icon_ux4_universal_search_list_history);
			// History rows show their age in parentheses, e.g. "(5 minutes ago)".
			holder.textViewPOIName2.setText("(" + nextPOIWrapper.timeAgoAsString + ")");
    	}
        
        if (listener.popupButtonIsVisible(nextPOIWrapper)) {
        	holder.panelPopupButton.setVisibility(View.VISIBLE);
        } else {
        	holder.panelPopupButton.setVisibility(View.GONE);
        }
        return rowView;
    }
    
    /**
     * The clicked view is the popup button, whose tag is the row's ViewHolder.
     */
    private void implonClick(View v) {
    	ViewHolder holder = (ViewHolder) v.getTag();
		listener.popupButtonPressed(holder.pos, holder.wrapperInfo, holder.wholeListItemView);
	}

	//privates
    private static class ViewHolder {
        /**
         * Item and position from the last bind, read when the popup button is tapped.
         */
        private POIWrapper wrapperInfo;
        private int pos;
        private View wholeListItemView;
		private TextView textViewPOIName;
		private TextView textViewPOIName2;
		private TextView textViewPOIAddress;
		private TextView textViewDistance;
		private ImageView imageViewItemIcon;
        private View panelPopupButton;
        
        private ViewHolder(View _wholeListItemView) {
        	wholeListItemView = _wholeListItemView;
			this.textViewPOIName = (TextView) V.findById(_wholeListItemView, R.id.textViewPOIName);
			this.textViewPOIName2 = (TextView) V.findById(_wholeListItemView, R.id.textViewPOIName2);
			this.textViewPOIAddress = (TextView) V.findById(_wholeListItemView, R.id.textViewPOIAddress);
			this.textViewDistance = (TextView) V.findById(_wholeListItemView, R.id.textViewDistance);
			this.imageViewItemIcon = (ImageView) V.findById(_wholeListItemView, R.id.imageViewItemIcon);
			this.panelPopupButton = V.findById(_wholeListItemView, R.id.panelPopupButton);
        }
        
        private void update_info(POIWrapper _wrapperInfo, int _pos) {
            wrapperInfo = _wrapperInfo;  
            this.pos = _pos; 
        }
    }

	/**
	 * Search results sort only among themselves, by creation order; mixing them with any other
	 * type throws. Otherwise saved points come first, then suggestions, then the rest. Saved
	 * points go general first, then corporate, then by ascending distance; suggestions keep
	 * creation order; the rest go newest first. For example a corporate point 900 away precedes a
	 * user point 100 away, which precedes any suggestion.
	 */
	private static class ComparatorOrderByPriority implements Comparator<POIWrapper> {
		public int compare(POIWrapper o1, POIWrapper o2) {
			return compareImpl(o1, o2);
		}

		public int compareImpl(POIWrapper o1, POIWrapper o2) {
			if (o1.isSearchPoi() && !o2.isSearchPoi()) {
		    	throw new RuntimeException("cannot mix normal results - (o1.isSearchPoi() && !o2.isSearchPoi())");
			} else if (!o1.isSearchPoi() && o2.isSearchPoi()) {
		    	throw new RuntimeException("cannot mix normal results - (!o1.isSearchPoi() && o2.isSearchPoi())");
			} else if (o1.isSearchPoi() && o2.isSearchPoi()) {
	    		return o1.createdCounter-o2.createdCounter;
			}
			if (o1.isAnyTypeOfPoi() && !o2.isAnyTypeOfPoi()) {
		    	return -1;
			} else if (!o1.isAnyTypeOfPoi() && o2.isAnyTypeOfPoi()) {
		    	return 1;
			}
			if (o1.isServerSuggestion() && !o2.isServerSuggestion()) {
		    	return -1;
			} else if (!o1.isServerSuggestion() && o2.isServerSuggestion()) {
		    	return 1;
			}
			// Both entries are now in the same group, so if o1 is a saved point, o2 is too.
			if (o1.isAnyTypeOfPoi()) {
				if (o1.isGeneralPoi() && !o2.isGeneralPoi()) {
					return -1;
				} else if (!o1.isGeneralPoi() && o2.isGeneralPoi()) {
					return 1;
				}
				if (o1.isCorporatePoi() && !o2.isCorporatePoi()) {
					return -1;
				} else if (!o1.isCorporatePoi() && o2.isCorporatePoi()) {
					return 1;
				}

				float res = (o1.distanceToDeviceLocation-o2.distanceToDeviceLocation);
				if (res<0) return -1;
				if (res>0) return 1;
				return 0;
			} else if (o1.isServerSuggestion()) {
	    		return o1.createdCounter-o2.createdCounter;
			}
	    	// Larger stamp first: o1 newer returns -1, o1 older returns 1, equal stamps 0.
	    	return o1.lpoi.stamp_create_at_gmt<=o2.lpoi.stamp_create_at_gmt ? (o1.lpoi.stamp_create_at_gmt<o2.lpoi.stamp_create_at_gmt ? 1 : 0) : -1;
		}
	}

	/**
	 * Display order for single-kind lists. Search results go by creation order. Saved points go
	 * general first, then corporate, then by distance. Other entries go newest first by stamp.
	 * Mixing search results or saved points with other types throws.
	 */
	private static class ComparatorOrderByVisualOrderDefault implements Comparator<POIWrapper> {
		public int compare(POIWrapper o1, POIWrapper o2) {
			if (o1.isSearchPoi() && !o2.isSearchPoi()) {
		    	throw new RuntimeException("cannot mix normal results - (o1.isSearchPoi() && !o2.isSearchPoi())");
			} else if (!o1.isSearchPoi() && o2.isSearchPoi()) {
		    	throw new RuntimeException("cannot mix normal results - (!o1.isSearchPoi() && o2.isSearchPoi())");
			} else if (o1.isSearchPoi() && o2.isSearchPoi()) {
	    		return o1.createdCounter-o2.createdCounter;
			}
			if (o1.isAnyTypeOfPoi() && !o2.isAnyTypeOfPoi()) {
		    	throw new RuntimeException("cannot mix results - (o1.isAnyTypeOfPoi() && !o2.isAnyTypeOfPoi())");
			} else if (!o1.isAnyTypeOfPoi() && o2.isAnyTypeOfPoi()) {
		    	throw new RuntimeException("cannot mix results - (!o1.isAnyTypeOfPoi() && o2.isAnyTypeOfPoi())");
			}
			if (o1.isAnyTypeOfPoi() && o2.isAnyTypeOfPoi()) {
				if (o1.isGeneralPoi() && !o2.isGeneralPoi()) {
					return -1;
				} else if (!o1.isGeneralPoi() && o2.isGeneralPoi()) {
					return 1;
				}
				if (o1.isCorporatePoi() && !o2.isCorporatePoi()) {
					return -1;
				} else if (!o1.isCorporatePoi() && o2.isCorporatePoi()) {
					return 1;
				}

				float res = (o1.distanceToDeviceLocation-o2.distanceToDeviceLocation);
				if (res<0) return -1;
				if (res>0) return 1;
				return 0;
			}
	    	return o1.lpoi.stamp_create_at_gmt<=o2.lpoi.stamp_create_at_gmt ? (o1.lpoi.stamp_create_at_gmt<o2.lpoi.stamp_create_at_gmt ? 1 : 0) : -1;
		}
	}
	
	/**
	 * Accepts saved points, history and suggestions, ordered only by distance, nearest first; a
	 * search result throws. Equal distances return 0, and since Collections.sort is stable, such
	 * entries keep their priority order.
	 */
	private static class ComparatorOrderByVisualOrderAllByDistance implements Comparator<POIWrapper> {
		public int compare(POIWrapper o1, POIWrapper o2) {
			if (!o1.isAnyTypeOfPoi() && !o1.isTripHistoryPoi() && !o1.isServerSuggestion()) {
		    	throw new RuntimeException("bad o1.lpoi.type [" + o1.lpoi.type + "]");
			}
			if (!o2.isAnyTypeOfPoi() && !o2.isTripHistoryPoi() && !o2.isServerSuggestion()) {
		    	throw new RuntimeException("bad o2.lpoi.type [" + o2.lpoi.type + "]");
			}
			
			float res = (o1.distanceToDeviceLocation-o2.distanceToDeviceLocation);
			if (res<0) return -1;
			if (res>0) return 1;
			return 0;
		}
	}
}
