/*
 * Lists What's New entries as questions that expand to show their answers when tapped. createView
 * sets the screen title, builds a list adapter from string array resources and attaches it to the
 * list view; each tap is logged and passed to the adapter, which tracks the single expanded row
 * and redraws the list.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class WhatsNewScreen extends AbstractUXScreen {

    private WhatsNewScreenListAdapter adapter;

    public WhatsNewScreen(SingletonsHolder singletonsHolder, Object param) {
        super(singletonsHolder, R.layout.screen_whats_new);
        this.screenDebugPrefix = "screen_whats_new";
        this.logScreenExit = true;
    }

    @Override
    protected void createView() {
        super.createView();

        setScreenTitle(R.string.screen_whatsnew__title_allcaps);

        this.adapter = new WhatsNewScreenListAdapter(this.singletonsHolder);

        ListView list = (ListView) findById(R.id.listMain);
        list.setAdapter(this.adapter);
        // The listener field is initialized with the object, before createView runs, so it is
        // non-null here.
        list.setOnItemClickListener(this.onItemClickListener);

        // The logged count is the number of questions the adapter loaded.
        logScreenEvent("init [" + this.adapter.getCount() + "]");
    }

    ///////////////////////////////////////////////////////////////////////////
    // SCREEN CUSTOM ACTIONS
    ///////////////////////////////////////////////////////////////////////////

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            implonItemClick(parent, view, position, id);
        }
    };

    /**
     * Forwards the clicked position to the adapter, which toggles that row open or closed.
     */
    private void implonItemClick(AdapterView<?> parent, View view, int position, long id) {
        logScreenEvent("onItemClick [" + position + "]");
        this.adapter.onItemClicked(position);
    }

}
