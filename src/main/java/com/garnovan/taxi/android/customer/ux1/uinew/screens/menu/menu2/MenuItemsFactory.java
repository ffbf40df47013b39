package com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2;

/**
 * Supplies the drawer menu entries (UIConfigData.menu_factory).
 */
public interface MenuItemsFactory {

    MenuItemDefinition[] getMenuItems();
}
