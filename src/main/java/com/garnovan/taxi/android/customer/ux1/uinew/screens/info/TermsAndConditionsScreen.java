/*
 * Shows a prepared styled text in a single TextView, either as a standalone screen with its own
 * title or inside a tabs screen without one. The constructor decodes its argument into the text
 * and the mode flag, and createView applies both, so neither changes for the screen's life.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.text.Spanned;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class TermsAndConditionsScreen extends AbstractUXScreen {

    private Spanned htmlText;
    private boolean isCalledFromTabsScreen;

    private TextView textViewTermsAndConditions;

    public TermsAndConditionsScreen(SingletonsHolder singletonsHolder, Object arg) {
        super(singletonsHolder, R.layout.screen_terms_conditions);
        this.screenDebugPrefix = "screen_terms";
        this.logScreenExit = true;
        // The argument is either a bare Spanned, meaning standalone, or an Object[] holding
        // {Spanned, Boolean}; anything else fails the casts below.
        if (arg instanceof Spanned) {
            this.htmlText = (Spanned) arg;
            this.isCalledFromTabsScreen = false;
        }
        else {
            Object[] values = (Object[]) arg;
            this.htmlText = (Spanned) values[0];
            this.isCalledFromTabsScreen = (Boolean) values[1];
        }
    }

    @Override
    protected void createView() {
        super.createView();

        if (this.isCalledFromTabsScreen) {
            logScreenEvent("view (in tabs)");
        }
        else {
            setScreenTitle(R.string.screen_welcome_terms_and_conditions__title_allcaps);
            logScreenEvent("view (standalone)");
        }

        this.textViewTermsAndConditions = (TextView) findById(R.id.textViewTermsAndConditions);
        this.textViewTermsAndConditions.setText(this.htmlText);
    }

}
