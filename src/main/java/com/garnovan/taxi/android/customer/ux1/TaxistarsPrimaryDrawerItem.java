/*
 * Primary drawer item that carries a MenuItemDefinition. withObjectTag returns this typed as
 * PrimaryDrawerItem, so getObjectTag needs a TaxistarsPrimaryDrawerItem reference.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;

class TaxistarsPrimaryDrawerItem extends PrimaryDrawerItem {

    private MenuItemDefinition objectTag;

    public PrimaryDrawerItem withObjectTag(MenuItemDefinition objectTag) {
        this.objectTag = objectTag;
        return this;
    }

    public MenuItemDefinition getObjectTag() {
        return this.objectTag;
    }
}
