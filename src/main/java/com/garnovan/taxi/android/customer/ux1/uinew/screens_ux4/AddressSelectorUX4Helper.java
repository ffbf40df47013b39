/*
 * Binds one address panel of a screen to a map address connector and styles the panel for one of
 * four point modes. The constructor looks up the panel views and applies the mode's prefix text,
 * icon and icon gravity. It then creates a MapAddressConnectorZ with this object as its parent, so
 * connector updates come back through doSyncWithLocAddressComponent. Each sync refreshes the
 * server point name under the address and is then passed on to the outer parent, if one was given.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.ILocAddressSelectionHelperParent;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.MapAddressConnectorZ;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

public class AddressSelectorUX4Helper implements ILocAddressSelectionHelperParent
{
	/**
	 * Mode values the constructor accepts; any other value makes it throw.
	 */
	public static final int MODE_POINT_ORDER_A = 1;
	public static final int MODE_POINT_ORDER_B = 2;
	public static final int MODE_POINT_Z_FAV = 3;
	public static final int MODE_POINT_Z_SHORTCUT = 4;

	private final SingletonsHolder singletonsHolder;
	private final View view;
	private final int mode;
	
	/**
	 * Outer listener that gets each sync after this helper has refreshed its own views; may be
	 * null.
	 */
	public final ILocAddressSelectionHelperParent parent;
	
	public final TextView textViewPanelPrefix;
	public final TextView textViewResolvedAddress;
	public final View progressBarResolveStatus;
	public final ImageButton buttonClosePanel;

	public final TextView textViewPointServerName;
	public final ImageView imageViewPanelPrefixIcon;
	public final ImageView imageViewPointShortcutIcon;
	
	public final MapAddressConnectorZ mapAddressConnector;

	
	public AddressSelectorUX4Helper(SingletonsHolder singletonsHolder, View view, int mode,
			ILocAddressSelectionHelperParent parent)
	{
		this.singletonsHolder = singletonsHolder;
		this.view = view;
		this.mode = mode;
		this.parent = parent;
		
		textViewPanelPrefix = findById(R.id.textViewPanelPrefix);
		textViewResolvedAddress = findById(R.id.textViewResolvedAddress);
		textViewPointServerName = findById(R.id.textViewPointServerName);
		imageViewPanelPrefixIcon = findById(R.id.imageViewPanelPrefixIcon);
		
		
		imageViewPointShortcutIcon = findById(R.id.imageViewShortcutIcon);
		// The tint is set once here, and the image changes made later in installPointExtraInfo
		// keep it.
		imageViewPointShortcutIcon.setColorFilter(U.getPrimaryButtonSkinColor());
		progressBarResolveStatus = findById(R.id.progressBarResolveStatus);
		buttonClosePanel = findById(R.id.buttonClosePanel);
		// reconnect mode passed to the map address connector (101 unless a point A/B mode overrides it)
		int mapMode = 101;
		// Stays 0 for every mode except point B, where it holds the empty-address hint handed to
		// the connector.
		int nullLabAddressLabelId = 0;
		// Only point A asks the connector to reverse geocode.
		boolean needReverseGeocode = false;
		if(this.mode == MODE_POINT_ORDER_A)
		{
			// Point A and B panels show the close button; the Z modes leave it as the layout sets
			// it.
			buttonClosePanel.setVisibility(View.VISIBLE);
			textViewPanelPrefix.setText(R.string.screen_ux4_home__label_point_a_prefix);
			imageViewPanelPrefixIcon.setImageResource(R.drawable.icon_ux4_top_bar__point_a_sel);
			// The cast needs the icon's parent to be a LinearLayout. Gravity aligns the icon in
			// that row: bottom for A, top for B and shortcut, center for Z favourite.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageViewPanelPrefixIcon.getLayoutParams();
			layoutParams.gravity = Gravity.BOTTOM;
			imageViewPanelPrefixIcon.setLayoutParams(layoutParams);
			
			mapMode = 102;
			needReverseGeocode = true;
		}
		else if(this.mode == MODE_POINT_ORDER_B)
		{
			buttonClosePanel.setVisibility(View.VISIBLE);
			textViewPanelPrefix.setText(R.string.screen_ux4_home__label_point_b_prefix);
			imageViewPanelPrefixIcon.setImageResource(R.drawable.icon_ux4_top_bar__point_b_sel);
			nullLabAddressLabelId = R.string.screen_ux4_home__label_point_b_empty_hint;
			// The hint is written directly so the panel is not blank before the connector reports
			// any address.
			textViewResolvedAddress.setText(R.string.screen_ux4_home__label_point_b_empty_hint);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageViewPanelPrefixIcon.getLayoutParams();
			layoutParams.gravity = Gravity.TOP;
			imageViewPanelPrefixIcon.setLayoutParams(layoutParams);
			
			mapMode = 100;
			needReverseGeocode = false;
		}
		else if(this.mode == MODE_POINT_Z_FAV)
		{
			textViewPanelPrefix.setText(R.string.common_ux4__label_point_z_prefix);
			imageViewPanelPrefixIcon.setImageResource(R.drawable.icon_ux4_top_bar__point_z_sel);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageViewPanelPrefixIcon.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			imageViewPanelPrefixIcon.setLayoutParams(layoutParams);
			
			mapMode = 101;
			needReverseGeocode = false;
		}
		else if(this.mode == MODE_POINT_Z_SHORTCUT)
		{
			textViewPanelPrefix.setText(R.string.common_ux4__label_point_z_prefix);
			// Shortcut mode keeps the Z prefix text but reuses the point B icon.
			imageViewPanelPrefixIcon.setImageResource(R.drawable.icon_ux4_top_bar__point_b_sel);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageViewPanelPrefixIcon.getLayoutParams();
			layoutParams.gravity = Gravity.TOP;
			imageViewPanelPrefixIcon.setLayoutParams(layoutParams);
			
			mapMode = 101;
			needReverseGeocode = false;
		}
		else
		{
			// Unknown modes fail here, before any connector is created.
			throw new RuntimeException("unexpected mode [" + this.mode + "]");
		}
		
		// Created last because it needs the already bound address text view and progress view, and
		// it takes this helper as its parent.
		mapAddressConnector = new MapAddressConnectorZ(
				this.singletonsHolder, 
				this,
				textViewResolvedAddress, 
				progressBarResolveStatus, 
				needReverseGeocode
				);
		mapAddressConnector.setReconnectMode(mapMode);
		mapAddressConnector.setNullLabAddressLabelId(nullLabAddressLabelId);
	}
	

	
	/**
	 * Sets the server point name, and shows the shortcut icon only for a nonzero resource id. An
	 * id of 0 clears the image and sets it GONE, so it takes no space. Both callers shown pass 0.
	 */
	private void installPointExtraInfo(String serverPointName, int shortcutIconResId)
	{
		textViewPointServerName.setText(serverPointName);
		
		imageViewPointShortcutIcon.setImageResource(shortcutIconResId);
		if(shortcutIconResId != 0) imageViewPointShortcutIcon.setVisibility(View.VISIBLE);
		else imageViewPointShortcutIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Derives the server point name from the address's external data. A null address, missing
	 * external data or no matching POI in the model each give an empty name. The external data
	 * must be a LocAddressBeanExternalData or the cast throws.
	 */
	private void installPointExtraInfo(LocAddressBean locAddress)
	{
		if(locAddress == null)
		{
			installPointExtraInfo("", 0);
			return;
		}
		
		String serverPoiName = "";
		LocAddressBeanExternalData externalData = (LocAddressBeanExternalData)locAddress.getExternalData();
		if(externalData != null)
		{
			LocalPOI poi = this.singletonsHolder.model.getAnyPOI(externalData);
			if(poi != null)
			{
				serverPoiName = poi.getServerPOIName();
			}
		}
		
		installPointExtraInfo(serverPoiName, 0);
	}
	
	
	
	
	/**
	 * Called by the connector; extra info is refreshed first so the outer parent sees the panel
	 * already updated.
	 */
	@Override
	public void doSyncWithLocAddressComponent()
	{
		installPointExtraInfo(this.mapAddressConnector.getCurrentLabIfOk());
		
		if(this.parent != null)
		{
			this.parent.doSyncWithLocAddressComponent();
		}
	}

	/**
	 * Same refresh as a sync, but without notifying the parent.
	 */
	public void syncExtraInfo()
	{
		installPointExtraInfo(this.mapAddressConnector.getCurrentLabIfOk());
	}

	
	
	public String getPointDebugInfo()
	{
		return this.mapAddressConnector.getPointDebugInfo();
	}
	
	
	
	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findById(int id)
	{
		return (T)V.findById(view, id);
	}
}
