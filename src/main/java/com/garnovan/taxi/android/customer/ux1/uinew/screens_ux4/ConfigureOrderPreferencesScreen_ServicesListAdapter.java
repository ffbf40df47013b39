/*
 * Lists the services of one LocalUX4MetaService as rows with a name, a logo loaded from the
 * service's icon URL and a checkbox, and marks the meta service's current service as selected.
 * Rows are recycled through a ViewHolder stored in each row's tag. Because a recycled row keeps
 * the previous item's state, getView sets every selected flag, checkbox image and color filter on
 * each call.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

public class ConfigureOrderPreferencesScreen_ServicesListAdapter extends BaseAdapter
{
		private final SingletonsHolder singletonsHolder;

		private final LocalUX4MetaService metaServiceInfo;
		
		
		public ConfigureOrderPreferencesScreen_ServicesListAdapter(
				SingletonsHolder singletonsHolder,
				LocalUX4MetaService metaServiceInfo
				)
		{
			
			super();
			
			this.singletonsHolder = singletonsHolder;
			
			this.metaServiceInfo = metaServiceInfo;
		}

		
		
		
		@Override
		public int getCount()
		{
			// Count and items are read from the meta service on each call; no copy is kept here.
			return this.metaServiceInfo.getServicesCount();
		}

		@Override
		public LocalUX4Service getItem(int position)
		{
			return this.metaServiceInfo.getService(position);
		}

		
		@Override
		public long getItemId(int position)
		{
			// Row ids are positions, so an id does not stay tied to a service if the list order
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = convertView;
			ViewHolder holder;
			if(result == null)
			{
				
				result = LayoutInflater.from(this.singletonsHolder.activityContext).inflate(R.layout.screen_ux4_configure_order_preferences__services_list_item, null);
				
				holder = new ViewHolder(result);
				
				result.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			LocalUX4Service itemInfo = getItem(position);

			// Compared by reference, so only the exact object returned as current is marked.
			boolean isCurrentService = (itemInfo == this.metaServiceInfo.getCurrentService());
			
			holder.textViewServiceName.setText(itemInfo.get_service_name());
			
			this.singletonsHolder.imageFetcher.loadSimpleImage(
					itemInfo.get_service_icon_absolute_url(), 
					holder.imageViewServiceLogo, 
					R.drawable.icon_ux4_default_service_logo
					);
			
			if(isCurrentService)
			{
				holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_check_yes);
				holder.panelListItem.setSelected(true);        
				holder.textViewServiceName.setSelected(true);
				// The current service's logo has no tint; other logos get the skin color unless
				// the service disables the filter.
				holder.imageViewServiceLogo.setColorFilter(null);
			}
			else
			{
				holder.imageViewCheckbox.setImageResource(R.drawable.icon_order_check_no);
				holder.imageViewCheckbox.setImageResource(0);
				holder.panelListItem.setSelected(false);
				holder.textViewServiceName.setSelected(false);
				
				if(itemInfo.service_icon_disable_color_filter())
				{
					holder.imageViewServiceLogo.setColorFilter(null);
				}
				else
				{
					holder.imageViewServiceLogo.setColorFilter(U.getPrimaryButtonSkinColor());
				}
			}
			
			return result;
		}
		
		
		
		/**
		 * Caches the four row views found once per inflated row, so recycled rows skip the
		 * lookups.
		 */
		private static class ViewHolder
		{
			private View panelListItem;
			private TextView textViewServiceName;
			private ImageView imageViewServiceLogo;
			private ImageView imageViewCheckbox;

			
			
			public ViewHolder(View localView)
			{
				this.panelListItem = V.findById(localView, R.id.panelListItem);
				this.textViewServiceName = V.findById(localView, R.id.textViewServiceName);
				this.imageViewServiceLogo = V.findById(localView, R.id.imageViewServiceLogo);
				this.imageViewCheckbox = V.findById(localView, R.id.imageViewCheckbox);
			}
		}
}
