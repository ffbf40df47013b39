/*
 * Base for dialogs that build their view from a layout. The constructor keeps the singletons,
 * model, dialog type, listener and format args; the no-argument createView later forwards the
 * stored listener and args to the protected createView, which subclasses must override because
 * this base version throws. setupButtons wires the back and action buttons to onClickListener and
 * rearranges them when both are shown. onKeyboardBackKey always consumes the key, and closes the
 * dialog only if a back button is visible.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

public class NormalDialogView extends AbstractDialogView {

    /**
     * Subclasses use this for tasksHelper, toasts and the application; model below is a copy of
     * its model reference taken at construction.
     */
    protected SingletonsHolder singletonsHolder;
    protected Model model;
    protected DialogType dialogType;
    /**
     * When non-null, toString returns this instead of the default object text.
     */
    protected String dialogVisualId;

    /**
     * Held from construction until the deferred createView() call passes them to the subclass's
     * createView.
     */
    IDialogActionListener tmplistener;
    Object[] tmpformatArgs;

    NormalDialogView(SingletonsHolder singletonsHolder, int zOrderOffset, IDialogActionListener tmplistener, Context context,
            DialogManager dialogManager, DialogType dialogType, Object... tmpformatArgs) {
        super(context, dialogManager);

        this.singletonsHolder = singletonsHolder;
        this.model = this.singletonsHolder.model; // shortcut

        // Subclasses may overwrite this after super returns, as both injected-event dialogs do.
        this.zOrderOffset = zOrderOffset;
        this.dialogType = dialogType;
        this.tmplistener = tmplistener;
        this.tmpformatArgs = tmpformatArgs;
    }

    /**
     * delayed creation as soon as needed
     */
    @Override
    public void createView() {
        createView(tmplistener, tmpformatArgs);
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Must be overridden by subclasses
     */
    protected void createView(IDialogActionListener listener, Object... formatArgs) {
        // Reached only when a subclass does not override this, so the failure shows at view
        // creation time.
        throw new RuntimeException(" ** unexpected call to createView");
    }

    // ------------------------------------------------------------------

    /**
     * special case to create a pair of back/action (dialog.buttonDialogBack1/2) and (dialog.buttonDialogAction)
     *
     * @param backResId to setText(resId), 0 if not needed
     * @param actionResId to setText(resId), 0 if not needed
     */
    protected void setupButtons(int backResId, int actionResId) {
        setupButtons(backResId, null, actionResId, null);
    }

    /**
     * For each button group a resource id greater than 0 wins over the text, and a 0 id with null
     * text leaves that group untouched. For example, setupButtons(ok, 0) sets both back labels and
     * shows back1, and leaves the action button as the layout defines it.
     */
    protected void setupButtons(int backResId, String backText, int actionResId, String actionText) {

        Button btnBack1 = (Button) V.findById(view, R.id.buttonDialogBack1);
        Button btnBack2 = (Button) V.findById(view, R.id.buttonDialogBack2);
        Button btnAction = (Button) V.findById(view, R.id.buttonDialogAction);

        if (backResId > 0 || backText != null) {
            if (backResId > 0) {
                btnBack1.setText(backResId);
                btnBack2.setText(backResId);
            } else {
                btnBack1.setText(backText);
                btnBack2.setText(backText);
            }
            btnBack1.setOnClickListener(onClickListener);
            btnBack1.setVisibility(View.VISIBLE);
            // Back2 gets its listener here but stays hidden until both back and action are
            // visible.
            btnBack2.setOnClickListener(onClickListener);
        }

        if (actionResId > 0 || actionText != null) {
            if (actionResId > 0) {
                btnAction.setText(actionResId);
            } else {
                btnAction.setText(actionText);
            }
            btnAction.setOnClickListener(onClickListener);
            btnAction.setVisibility(View.VISIBLE);
        }

        // if both are shown, switch to the second back button and space the action button from it
        if (btnBack1.getVisibility() == View.VISIBLE && btnAction.getVisibility() == View.VISIBLE) {
            btnBack1.setVisibility(View.GONE);
            btnBack2.setVisibility(View.VISIBLE);

            int pixels = (int) U.convertDpToPixel(10.0F);
            // The cast requires the action button's parent to be a LinearLayout; any other parent
            // throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnAction.getLayoutParams();

            lp.setMargins(pixels, 0, 0, 0);

            btnAction.setLayoutParams(lp);
        }
    }

    /**
     * Returns true in every case, so the back key never passes through. When no back button is
     * visible, the key does nothing and the dialog stays open.
     */
    public boolean onKeyboardBackKey() {
        // check for back buttons and if found - simulate back on them
        boolean backButton1Visibility = view.findViewById(R.id.buttonDialogBack1) != null
                && view.findViewById(R.id.buttonDialogBack1).getVisibility() == View.VISIBLE;

        boolean backButton2Visibility = view.findViewById(R.id.buttonDialogBack2) != null
                && view.findViewById(R.id.buttonDialogBack2).getVisibility() == View.VISIBLE;

        if (backButton1Visibility || backButton2Visibility) {
            onActionBack();
        }
        return true;
    }

    // ------------------------------------------------------------------

    public void refresh() {
    }

    // ------------------------------------------------------------------

    @Override
    public String toString() {
        // Falls back to Object's class-and-hash text when no visual id is set.
        return null != dialogVisualId ? dialogVisualId : super.toString();
    }
}
