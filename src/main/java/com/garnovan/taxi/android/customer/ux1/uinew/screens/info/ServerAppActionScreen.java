/*
 * A web view screen whose page url, bottom button label and button target all come from
 * GlobalStaticData.hack_serverAppActionOnStartup. createView shows the bottom navigation bar and
 * the action button, then sets webViewUrl for the base WebViewScreen. Tapping the button opens
 * action_url in the external browser. The static object is read without a null check, so it must
 * be set before this screen is created.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.GlobalStaticData;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ServerAppActionScreen extends WebViewScreen {

	public ServerAppActionScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_webview_info_screen);
		screenDebugPrefix = "screen_server_app_action";
		jsLogPrefix = "server_app_action";
	}
	
	@Override
	protected void createView() {
		super.createView();
			
		logScreenEvent("init");		
		
		setScreenTitle("", false);
		
		final View panelBottomNavigationBar = findById(R.id.panelBottomNavigationBar);
		final View panelButtonBottomAction = findById(R.id.panelButtonBottomAction);
		final TextView textViewButtonBottomAction = (TextView)findById(R.id.textViewButtonBottomAction);
				
		panelBottomNavigationBar.setVisibility( View.VISIBLE );
		panelButtonBottomAction.setVisibility( View.VISIBLE );
		textViewButtonBottomAction.setText( GlobalStaticData.hack_serverAppActionOnStartup.button_label );
		panelButtonBottomAction.setOnClickListener(onClickListener);
		
		this.webViewUrl = GlobalStaticData.hack_serverAppActionOnStartup.content_url;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
	
	private void implonClick(View view) 
	{
		// action_url is read at click time, so the button follows the static object's current
		// value rather than the value it had at createView.
		logScreenEvent("action - open url: " + GlobalStaticData.hack_serverAppActionOnStartup.action_url);
		U.openUrlInBrowser( GlobalStaticData.hack_serverAppActionOnStartup.action_url );
	}
	
}
