/*
 * Describes one entry of a two-level menu: its icon and name resource ids, an optional replacement
 * label, and either the action it runs or an action code. A group entry also holds its child
 * entries. The chained constructors all end in the ten-argument one, which derives the stored
 * action and decides whether the entry is a leaf or a group. The two copy constructors clone an
 * entry with new children or new label text. MenuUtils finds entries by their bare oaction or by
 * actionCode and rebuilds them through the copy constructors.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2;

import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;

public final class MenuItemDefinition {

    public final int menuIconId;
    /**
     * Second icon id; it is 0 unless one of the constructors that take menuIconId2 is used.
     */
    public final int menuIconId2;
    public final int menuNameId;

    /** Custom menu text, or null if none was set. */
    public final String exMenuText;

    /**
     * Action to run: the very same object as oaction when no argument was given, otherwise a
     * ViewAction built from oaction and the argument.
     */
    public final ViewAction action;
    /**
     * Bare action without its argument, kept so that lookups can compare by identity against
     * ViewActions constants even for entries that carry an argument.
     */
    public final ViewAction oaction;

    /**
     * Optional string code, used by entries defined without a ViewAction or by groups that must be
     * removable by code; it is null in every entry built by the copy constructors.
     */
    public final String actionCode;

    /**
     * Never null after the main constructor, because leaves get an empty array.
     */
    public final MenuItemDefinition[] children;
    public final boolean isMenuGroup;

    //for debug
    public final String menuDebugName;
    public final String menuDebugName2;

    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            ViewAction oaction) {
        // Resolves to the eight-argument constructor below with no custom text, argument or
        // children, so the entry is a leaf whose action is the same object as oaction and whose
        // menuIconId2 is 0.
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, null, oaction, null, null);
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            String actionCode) {
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, null, null, null, null, actionCode);
    }


    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            ViewAction oaction, Object actionArgument) {
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, null, oaction, actionArgument, null);
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            MenuItemDefinition[] children) {
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, null, null, null, children);
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            MenuItemDefinition[] children, String actionCode) {
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, null, null, null, children, actionCode);
    }


    public MenuItemDefinition(
            int menuIconId,
            int menuIconId2,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            ViewAction oaction) {
        this(menuIconId, menuIconId2, menuNameId, menuDebugName, menuDebugName2, null, oaction, null, null, null);
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuIconId2,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            String actionCode) {
        this(menuIconId, menuIconId2, menuNameId, menuDebugName, menuDebugName2, null, null, null, null, actionCode);
    }


    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            String exMenuText,
            ViewAction oaction, Object actionArgument, MenuItemDefinition[] children) {
        this(menuIconId, menuNameId, menuDebugName, menuDebugName2, exMenuText, oaction, actionArgument, children, null);
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            String exMenuText,
            ViewAction oaction, Object actionArgument, MenuItemDefinition[] children, String actionCode ) {
        // Supplies 0 as menuIconId2 for every constructor that does not take a second icon.
        this(menuIconId, 0, menuNameId, menuDebugName, menuDebugName2, exMenuText, oaction, actionArgument, children, actionCode);
    }

    /**
     * Copies every field from other but uses the given children; isMenuGroup is copied rather than
     * recomputed, and actionCode is set to null instead of copied.
     */
    public MenuItemDefinition(MenuItemDefinition other, MenuItemDefinition[] children) {
        this.oaction = other.oaction;
        this.action = other.action;
        this.menuNameId = other.menuNameId;
        this.exMenuText = other.exMenuText;
        this.menuIconId = other.menuIconId;
        this.menuIconId2 = other.menuIconId2;
        this.actionCode = null;
        this.isMenuGroup = other.isMenuGroup;
        this.children = children;
        menuDebugName = other.menuDebugName;
        menuDebugName2 = other.menuDebugName2;
    }

    /**
     * Copies other with a new label; the children array is shared with other rather than
     * duplicated, and actionCode again becomes null.
     */
    public MenuItemDefinition(MenuItemDefinition other, String exMenuText) {
        this.oaction = other.oaction;
        this.action = other.action;
        this.menuNameId = other.menuNameId;
        this.exMenuText = exMenuText;
        this.menuIconId = other.menuIconId;
        this.menuIconId2 = other.menuIconId2;
        this.actionCode = null;
        this.isMenuGroup = other.isMenuGroup;
        this.children = other.children;
        menuDebugName = other.menuDebugName;
        menuDebugName2 = other.menuDebugName2;
    }

    public MenuItemDefinition(
            int menuIconId,
            int menuIconId2,
            int menuNameId,
            String menuDebugName,
            String menuDebugName2,
            String exMenuText,
            ViewAction oaction, Object actionArgument,
            MenuItemDefinition[] children, String actionCode ) {

        this.menuIconId = menuIconId;
        this.menuIconId2 = menuIconId2;
        this.menuNameId = menuNameId;
        this.menuDebugName = menuDebugName;
        this.menuDebugName2 = menuDebugName2;
        this.exMenuText = exMenuText;
        this.oaction = oaction;
        // Example: an entry built with SHOW_STATISTICS and a period argument gets action = new
        // ViewAction(SHOW_STATISTICS, period), while oaction stays SHOW_STATISTICS.
        if (actionArgument == null) {
            this.action = oaction;
        } else {
            this.action = new ViewAction(oaction, actionArgument);
        }
        this.actionCode = actionCode;
        // A null array marks a leaf and is replaced by an empty one, so children.length can always
        // be read. Any non-null array, even an empty one, marks a group, which is how MenuUtils
        // spots groups that filtering has emptied.
        if (children == null) {
            this.isMenuGroup = false;
            this.children = new MenuItemDefinition[0];
        } else {
            this.isMenuGroup = true;
            this.children = children;
        }
    }

}
