/*
 * Image drawer item that carries a MenuItemDefinition. withObjectTag returns this typed as
 * ImageDrawerItem, so callers must keep a TaxistarsImageDrawerItem reference to call getObjectTag
 * later.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.taxi.android.customer.ux1.uinew.helpers.menu.ImageDrawerItem;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;

class TaxistarsImageDrawerItem extends ImageDrawerItem {

    private MenuItemDefinition objectTag;

    public ImageDrawerItem withObjectTag(MenuItemDefinition objectTag) {
        this.objectTag = objectTag;
        return this;
    }

    public MenuItemDefinition getObjectTag() {
        return this.objectTag;
    }
}
