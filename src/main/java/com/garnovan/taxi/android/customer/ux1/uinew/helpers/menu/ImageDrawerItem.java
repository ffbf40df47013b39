package com.garnovan.taxi.android.customer.ux1.uinew.helpers.menu;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;

import java.util.List;

/**
 * Drawer row that shows only its image (the icon), without a name. It reuses the primary item
 * layout under its own view type.
 */
public abstract class ImageDrawerItem extends BaseDescribeableDrawerItem<ImageDrawerItem, ImageDrawerItem.ViewHolder> {

	@Override
	public int getType() {
		return R.layout.material_drawer_item_primary;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.material_drawer_item_primary;
	}

	@Override
	public void bindView(ViewHolder viewHolder, List<Object> payloads) {
		super.bindView(viewHolder, payloads);
		bindViewHelper(viewHolder);
		onPostBindView(this, viewHolder.itemView);
	}

	@Override
	public ViewHolder getViewHolder(View v) {
		return new ViewHolder(v);
	}

	public static class ViewHolder extends BaseViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}
}
