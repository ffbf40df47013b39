/*
 * Shortcuts. findById returns findViewById's result typed by the caller's target, so a wrong type
 * fails with ClassCastException at the call site. showStackScreen forwards unchanged to
 * CommonPanelStackScreen.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack.CommonPanelStackScreen;

public class V {

    public static <T extends View> T findById(View view, int id) {
        return view.findViewById(id);
    }

    public static void showStackScreen(Class<?> clazz, Object scanned_qr_code, int flgWorkflowMode) {
        CommonPanelStackScreen.showStackScreen(clazz, scanned_qr_code, flgWorkflowMode);
    }
}
