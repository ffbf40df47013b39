/*
 * Lets the user pick an app language from a list and applies it only after a confirmation dialog.
 * Tapping a row switches the language without restarting, so the list, message and button are
 * redrawn in the new language. The confirm button is enabled only while the selection differs from
 * `initialSelectedLanguage`, which `showView` captures. Confirming in the dialog stores the
 * language with the restart flag and restarts the app. Tearing the screen down without confirming
 * calls `resetLang`, which restores the captured language. A one-shot layout listener scrolls the
 * list so the current language's row is visible.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.CommonLanguagesListAdapter;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.lang.LangManager;
import com.garnovan.taxi.customer.lib.DialogType;

public class ChangeLanguageScreen extends AbstractUXScreen {
    
    private ListView listMain;
    private TextView textViewMessage;
    
    private CommonLanguagesListAdapter adapter;
    
    private AdapterView.OnItemClickListener onItemClickListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    
    /**
     * ISO code that was active when the screen was last shown. It is the baseline for enabling the
     * confirm button and the value `resetLang` restores.
     */
    private String initialSelectedLanguage;
    
    private LangManager langManager;
    
    /**
     * Makes the global-layout handler scroll the list at most once, even though the listener fires
     * on every later layout pass until teardown.
     */
    private boolean onGlobalLayoutProcessedOnce;
    
    public ChangeLanguageScreen(SingletonsHolder singletonsHolder, Object data) {
        super(singletonsHolder, R.layout.screen_change_language);
        
        // Field initialization
        this.langManager = singletonsHolder.langManager;
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                implonItemClick(parent, view, position, id);
            }
        };
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                implonGlobalLayout();
            }
        };
        
        // Tag that `logScreenEvent` output from this screen carries.
        screenDebugPrefix = "screen_change_lang";
        
        enableClickProtection = false;
    }
    
    @Override
    protected void createView() {
        super.createView();
        
        textViewMessage = (TextView)findById(R.id.textViewMessage);
        
        installActionButton(R.string.dialog_common_button_confirm_label);
        
        adapter = new CommonLanguagesListAdapter(singletonsHolder, true);
        
        listMain = (ListView)findById(R.id.listMain);
        listMain.setAdapter(adapter);
        listMain.setOnItemClickListener(onItemClickListener);
        
        // Rows exist only after the first layout pass, so the scroll to the current language waits
        // for this listener rather than running here.
        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        
    }
    
    @Override
    public void showView() {
        super.showView();
        // Captured on every show, so each visit to the screen starts from the language active at
        // that moment.
        initialSelectedLanguage = langManager.getLangIsoCode();
        
        syncUILangs();
    }
    
    @Override
    public void teardown() {
        // The listener is removed before the base teardown so that no layout callback reaches this
        // screen afterwards.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        super.teardown();
        
        // Any language that was tapped but never confirmed is reverted here.
        resetLang();
    }
    
    void resetLang() {
        if (!initialSelectedLanguage.equals(langManager.getLangIsoCode())) {
            logScreenEvent("resetLang");
            
            // no restart when resetting the language
            langManager.setLangIsoCode(initialSelectedLanguage, false);
            // Refreshes the rows so the restored language is drawn as the selected one.
            adapter.notifyDataSetChanged();
            syncUILangs();
        }
        // Runs even when nothing was reverted, so the list still scrolls to the active language.
        ensureThatCurrentLangIsVisibleInList();
    }
    
    private void syncUILangs() {
        // Text and button label are set again on each sync so they are re-read after a language
        // switch.
        textViewMessage.setText(U.xgetString(R.string.screen_change_language__message));
        installActionButton(R.string.dialog_common_button_confirm_label);
        
        // For example, with "en" captured, tapping "de" enables the button and tapping "en" again
        // disables it.
        buttonAction_setEnabled(!initialSelectedLanguage.equals(langManager.getLangIsoCode()));
    }
    
    private void ensureThatCurrentLangIsVisibleInList() {
        // -1 means the list has not laid out any rows yet, so visible positions are meaningless.
        if (listMain.getLastVisiblePosition() == -1) {
            return;
        }
        
        int posForCurrentLang = adapter.getPosForCurrentLang();
        // For example, with rows 0–6 visible and the current language at 10, the list jumps to row
        // 10; a negative position skips the scroll.
        if ((posForCurrentLang >= 0) && 
                ((posForCurrentLang < listMain.getFirstVisiblePosition()) || (posForCurrentLang > listMain.getLastVisiblePosition()))) {
            
            logScreenEvent(" ensureThatCurrentLangIsVisibleInList - setSelection(" +posForCurrentLang + ") ["
                    +listMain.getFirstVisiblePosition() +" / " + listMain.getLastVisiblePosition() + "] pos: " +posForCurrentLang);
            
            listMain.setSelection(posForCurrentLang);
        }
    }
    
    @Override
    protected void doOnAction() {
        
        // At this point the new language is already active without a restart; the dialog only
        // decides whether it becomes permanent.
        logScreenEvent("new lang [" + langManager.getLangIsoCode() + "] - request confirm");
        
        DialogContentV3.Builder b = new DialogContentV3.Builder()
                .buttonBackTextId(R.string.common_button_label__cancel_allcaps)
                .buttonActionTextId(R.string.dialog_common_button_ok_label)
                .title1TextId(R.string.dialog_change_language_confirm_header)
                .message1TextId(R.string.dialog_change_language_confirm_message);
        
        IDialogActionListener dialogActionListener = new IDialogActionListener() {
            public void onDialogAction(ActionType actionType, Object... data) {
                implDialogAction(actionType);
            };
        };
        singletonsHolder.dialogManager.showDialog(dialogActionListener, DialogType.COMMON_DIALOG_V3, b.build());
        
    }
    
    private void implDialogAction(IDialogActionListener.ActionType actionType) {
        // Cancel leaves the previewed language in place, and teardown later reverts it. Every
        // other action type counts as confirmation.
        if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
            logScreenEvent("new lang [" + langManager.getLangIsoCode() + "] - canceled");
        } else {
            logScreenEvent("new lang [" + langManager.getLangIsoCode() + "] - confirmed");
            // Sets the already active code again, this time with the restart flag, and then
            // restarts the app.
            langManager.setLangIsoCode(langManager.getLangIsoCode(), true);
            U.restartApp(ctx, "change lang - restart");
        }
    }
    
    private void implonGlobalLayout() {
        
        // Layout can fire before any rows exist; those passes return early without setting the
        // flag, so a later pass still does the scroll.
        if (listMain.getLastVisiblePosition() == -1) {
            return;
        }
        
        if (onGlobalLayoutProcessedOnce) {
            return;
        }
        onGlobalLayoutProcessedOnce = true;
        
        ensureThatCurrentLangIsVisibleInList();
    }
    
    private void implonItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        String iso_code = adapter.getItem(position).getIso_code();
        // Applied right away without a restart, as a preview until the user confirms.
        langManager.setLangIsoCode(iso_code, false);
        
        logScreenEvent("languageChanged [" + langManager.getLangIsoCode() + "]");
        
        adapter.notifyDataSetChanged();
        
        syncUILangs();
    }
    
}
