/*
 * Mode codes grouped by range: 0 and 1 sit below MIN_MODE_WHICH_MODIFIES_STACK (100), the replace
 * codes are 101 and 102, and the remove codes run from 201 to 207. None of the fields is final, so
 * any code can reassign them.
 */
package com.garnovan.taxi.android.customer.ux1;

public class UIConstants
{
    public static int REPLACE_TOP_SCREEN_WITHOUT_ANIMATION = 101;
    public static int REPLACE_TOP_SCREEN_WITH_ANIMATION = 102;

    public static int NEW_STACK_SCREEN = 0;
    public static int NEW_STACK_SCREEN_WITHOUT_ANIMATION = 1;

    public static int MIN_MODE_WHICH_MODIFIES_STACK = 100; // marker

    public static int REMOVE_ALL_BELOW_EXCEPT_HOME_AFTER_ANIMATION_COMPLETES = 201;
    public static int REMOVE_ALL_BELOW_EXCEPT_HOME_AND_IN_ORDER_AFTER_ANIMATION_COMPLETES = 202;

    public static int REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION = 205;
    public static int REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES = 206;
    public static int REMOVE_TWO_BELOW_AFTER_ANIMATION_COMPLETES = 207;


}
