/*
 * Produces the menu that is actually shown. It takes the raw tree from UIConfigData.menu_factory
 * and strips or relabels entries at the top level and one level down, by account type, build
 * flags, user data and server configuration. It then removes groups that ended up empty. The
 * result is built once and kept in static fields together with the two server-pushed texts, which
 * must be loaded first because the filter reads them. getTopLevelMenuItems returns a new list over
 * that cached array on each call and trims it while an order is in progress.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_PushedText;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MenuUtils {

    /**
     * Cached filtered tree: null until the first getTopLevelMenuItems call, and nothing here
     * resets it, so later configuration changes do not alter it.
     */
    private static MenuItemDefinition[] topLevelItems;

    /**
     * Server text read from the local server config during the first build; null means the
     * matching server-menu entry is removed rather than relabelled.
     */
    private static LocalConfig_PushedText pushedText_menu_pos_1;

    private static LocalConfig_PushedText pushedText_menu_promotion_pos_1;


    public static List<MenuItemDefinition> getTopLevelMenuItems() {
        // Copying into an ArrayList gives a list that can shrink, which Arrays.asList cannot, and
        // keeps the removals below from touching the cached array.
        final List<MenuItemDefinition> topLevelMenuItems =
                new ArrayList<MenuItemDefinition>(
                        Arrays.asList(getTopLevelMenuItemsImpl())
                );

        // While an order is active, the last two top-level menu items are hidden.
        if (AppStateHelper.isInOrder()) {
            // Removes the last item twice, so seven entries become five; this needs at least two
            // entries, or remove throws IndexOutOfBoundsException.
            topLevelMenuItems.remove(topLevelMenuItems.size() - 1);
            topLevelMenuItems.remove(topLevelMenuItems.size() - 1);
        }

        return topLevelMenuItems;
    }

    private static MenuItemDefinition[] getTopLevelMenuItemsImpl() {
        if (topLevelItems == null) {
            final LocalServerConfig localConfig = TaxiCustomerApplication00.getSingletonsHolder().model.getLocalServerConfig();

            // Both reads happen before rebuildTopLevelItems because adjustedMenuOptionsLocal
            // checks these fields.
            pushedText_menu_pos_1 = localConfig.getPushedText("dialog_in_menu_pos_1");
            pushedText_menu_promotion_pos_1 = localConfig.getPushedText("webview_in_menu_promotion_pos_1");

            topLevelItems = rebuildTopLevelItems();
            // Runs after the children are filtered, so a group whose children were all removed
            // (for example payments in a corporate build that also hides statistics) disappears.
            topLevelItems = removeEmptyMenuGroups(topLevelItems);
        }

        return topLevelItems;
    }

    private static MenuItemDefinition[] removeEmptyMenuGroups(MenuItemDefinition[] ai) {
        // Walks backwards so that removing index i shifts only entries that were already checked.
        for (int i = ai.length - 1; i >= 0; i--) {
            if (ai[i].isMenuGroup && ai[i].children.length == 0) {
                ai = removeItem(ai, i);
            }
        }
        return ai;
    }

    private static MenuItemDefinition[] rebuildTopLevelItems() {
        // Filters exactly two levels, the top-level array and then each entry's direct children;
        // deeper entries are left as defined.
        MenuItemDefinition[] ai = adjustedMenuOptionsLocal(UIConfigData.menu_factory.getMenuItems());

        for (int i = 0; i < ai.length; i++) {
            ai[i] = adjustedMenuItem(ai[i]);
        }
        return ai;
    }

    private static MenuItemDefinition adjustedMenuItem(MenuItemDefinition menuItem) {
        final MenuItemDefinition[] ai = adjustedMenuOptionsLocal(menuItem.children);
        // Identity test: removeMenuOption returns a new array when it drops something, but
        // replaceMenuOptionText writes into the same array. After a relabel alone, the original
        // entry is kept, and its children array already holds the new label.
        if (ai == menuItem.children) {
            return menuItem;
        } else {
            return new MenuItemDefinition(menuItem, ai);
        }
    }

    private static MenuItemDefinition[] adjustedMenuOptionsLocal(MenuItemDefinition[] ai) {

        // Leaves have empty children arrays, so they return here unchanged.
        if (ai.length == 0) {
            return ai;
        }

        MenuItemDefinition[] aiNew = ai;

        if (DevConstants.isCorporateAccount) {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND);
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_PROMOTIONS_VIEW_5_ENTER_ANY_PROMO_CODE);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_HISTORY_TMP2);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_PAYMENT_INSTRUMENTS);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN);
            aiNew = removeMenuOption(aiNew, "DUMMY_GROUP_PROMOTIONS");
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN);
        }

        if (UIConfigData.global__disable_invite_friend_workflow) {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND);
        }

        if (!TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().isDistributorCodeForLoggedUserIncludedInAppDistributorCodes()) {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND);
        }

        // Exactly one of the two statistics variants is removed, whichever the config flag does
        // not select.
        if (UIConfigData.config_hide_epayments_from_statistics_screen) {
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_STATISTICS);
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_STATISTICS_NO_EPAYMENTS);
        }

        if (DevConstants.env_is_ux3) {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_EXTERNAL_QR_SCAN);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_QR_SCAN_SCREEN);
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_QR_SCAN_SCREEN);
        }

        // NOTE: These menu items are used in testing scenario to be able to fully recreate app state,
        // emulating install+first start with specified referral code.
        if (!DevConstants.show_temp_menu_to_simulate_referral_code) {
            aiNew = removeMenuOption(aiNew, ViewActions.TEMP_CONFIGURE_INSTALL_REFERRAL_CODE);
            aiNew = removeMenuOption(aiNew, ViewActions.TEMP_RESTART_IN_WELCOME_MODE);
        }

        // Example: with no text pushed for dialog_in_menu_pos_1, the first top-level entry of the
        // factory list is removed; with text, that entry takes menu_name as its label.
        if (pushedText_menu_pos_1 != null) {
            aiNew = replaceMenuOptionText(aiNew,
                    ViewActions.OPEN_SERVER_MENU_POS_1,
                    pushedText_menu_pos_1.menu_name);
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_SERVER_MENU_POS_1);
        }

        if (pushedText_menu_promotion_pos_1 != null) {
            aiNew = replaceMenuOptionText(aiNew,
                    ViewActions.OPEN_SERVER_MENU_PROMO_POS_1,
                    pushedText_menu_promotion_pos_1.menu_name);
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_SERVER_MENU_PROMO_POS_1);
        }

        if ("XOMG".equals(DevConstants.env_app_publisher_code)) {
            // Do nothing, show all these menu options
        } else {
            aiNew = removeMenuOption(aiNew, ViewActions.OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN);
            aiNew = removeMenuOption(aiNew, ViewActions.SHOW_PAYMENT_INSTRUMENTS);
        }

        return aiNew;
    }

    /**
     * Replace menu item text. Used to customize label from the server side.
     */
    private static MenuItemDefinition[] replaceMenuOptionText(MenuItemDefinition[] ai, ViewAction action, String menuText) {

        final int idx = findIndex(ai, action);
        if (idx == -1) {
            return ai;
        }

        final MenuItemDefinition menuItem = ai[idx];

        // Writes into the passed array, and only the first entry with this action is relabelled.
        ai[idx] = new MenuItemDefinition(menuItem, menuText);

        return ai;
    }

    private static MenuItemDefinition[] removeMenuOption(MenuItemDefinition[] ai, ViewAction action) {
        // Only the first matching entry is removed; a second entry with the same action would
        // stay.
        final int idx = findIndex(ai, action);
        if (idx == -1) {
            return ai;
        }

        return removeItem(ai, idx);
    }

    private static MenuItemDefinition[] removeMenuOption(MenuItemDefinition[] ai, String menuActionCode) {
        final int idx = findIndex(ai, menuActionCode);
        if (idx == -1) {
            return ai;
        }

        return removeItem(ai, idx);
    }

    private static int findIndex(MenuItemDefinition[] ai, ViewAction action) {
        for (int i = 0; i < ai.length; i++) {
            // Compares oaction by reference, so entries built with an argument still match their
            // plain ViewActions constant, and entries whose oaction is null never match.
            if (ai[i].oaction == action) {
                return i;
            }
        }
        return -1;
    }

    private static int findIndex(MenuItemDefinition[] ai, String menuActionCode) {
        for (int i = 0; i < ai.length; i++) {
            // Calling equals on the code argument skips entries whose actionCode is null without a
            // NullPointerException.
            if (menuActionCode.equals(ai[i].actionCode)) {
                return i;
            }
        }
        return -1;
    }

    private static MenuItemDefinition[] removeItem(MenuItemDefinition[] ai, int removeIndex) {
        // Example: [a, b, c] with removeIndex 1 gives [a, c]; removeIndex must be a valid index,
        // or the copy loop writes past the end of the shorter array.
        final MenuItemDefinition[] newAi = new MenuItemDefinition[ai.length - 1];

        int newAiIndex = 0;
        for (int i = 0; i < ai.length; i++) {
            if (removeIndex == i) {
            } else {
                newAi[newAiIndex] = ai[i];
                newAiIndex++;
            }
        }
        return newAi;
    }

}
