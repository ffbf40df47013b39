/*
 * Shows a developer-only spinner for choosing the logon server on the startup screen and copies
 * the chosen server into stored preferences and the runtime environment. The constructor hides the
 * panel and stops unless this is startup and the dev selector flag is on. Otherwise it fills the
 * spinner from a fixed list of four host and port options, selects the option that matches the
 * stored server name, and then writes that option back. After that, each selection made in the
 * spinner writes the new host and port again through the listener.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.util.ArrayList;

public class HelperServerSelector {

	/**
	 * Host, port and display label for one spinner entry, all fixed at construction.
	 */
	public static class LoginServerOption {
		public final String serverName;
		public final int serverPort;
		public final String text;

		public LoginServerOption(String serverName, int serverPort, String text) {
			this.serverName = serverName;
			this.serverPort = serverPort;
			this.text = text;
		}
	}

	public static class SpinnerLoginServerAdapter extends BaseAdapter {

		private Context ctx;
		private ArrayList<LoginServerOption> options;

		public SpinnerLoginServerAdapter(Context ctx, Model model) {
			this.ctx = ctx;
			reload();
		}

		/**
		 * Rebuilds the option list from scratch and tells attached views that the old data is
		 * invalid; the constructor calls it, so options is set before any view asks for it.
		 */
		public void reload() {

			options = new ArrayList<HelperServerSelector.LoginServerOption>();

			{
				String serverName = "api.ridehail.example";
				int serverPort = 80;
				String text = serverName + " (https - prod)";
				options.add(new LoginServerOption(serverName, serverPort, text));
			}
			{
				String serverName = "api2.ridehail.example";
				int serverPort = 80;
				String text = serverName + " (https - dev)";
				options.add(new LoginServerOption(serverName, serverPort, text));
			}
			{
				String serverName = "172.16.121.123";
				int serverPort = 8080;
				String text = serverName + ":" + serverPort + " (dev 1)";
				options.add(new LoginServerOption(serverName, serverPort, text));
			}
			{
				String serverName = "172.16.121.31";
				int serverPort = 8080;
				String text = serverName + ":" + serverPort + " (dev 2)";
				options.add(new LoginServerOption(serverName, serverPort, text));
			}

			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// The null guard only matters before reload has run.
			return options == null ? 0 : options.size();
		}

		@Override
		public LoginServerOption getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No holder is kept; the text view is looked up on every call, whether the row is new
			// or recycled.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ctx);
				convertView = inflater.inflate(R.layout.common_server_selector_list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.listItemTextView1);
			// String concatenation turns a null label into the text "null" instead of throwing.
			String text = "" + getItem(position).text;
			tv.setText(text);
			return convertView;
		}

	}

	private View view;

	private SingletonsHolder singletonsHolder;

	private boolean isStartup;

	private Spinner spinnerServerSelector;

	private SpinnerLoginServerAdapter spinnerAdapter;

	/**
	 * Forwards spinner events to the outer helper; init attaches it before the first setSelection
	 * call.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			HelperServerSelector.this.implonItemSelected(parent, view, position, id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			HelperServerSelector.this.implonNothingSelected(parent);
		}
	};

	public HelperServerSelector(SingletonsHolder singletonsHolder, View view, boolean isStartup) {
		this.singletonsHolder = singletonsHolder;
		this.isStartup = isStartup;
		this.view = view;
		init();
	}

	private void init() {
		View panelServerSelector = V.findById(view, R.id.panelServerSelector);
		// When this branch hides the panel, the spinner and adapter stay null; the other methods
		// are reached only from init after this point or from the spinner's listener.
		if (isStartup == true && DevConstants.enableLogonServerSelector == true) {
			panelServerSelector.setVisibility(View.VISIBLE);
		} else {
			panelServerSelector.setVisibility(View.GONE);
			return;
		}
		spinnerServerSelector = (Spinner) V.findById(view, R.id.spinnerServerSelector);
		spinnerAdapter = new SpinnerLoginServerAdapter(singletonsHolder.activityContext, singletonsHolder.model);
		spinnerServerSelector.setAdapter(spinnerAdapter);
		spinnerServerSelector.setOnItemSelectedListener(onItemSelectedListener);
		// Order matters: reading the stored choice into the spinner first means the write-back
		// keeps it, while writing first would store whatever item the spinner starts on.
		configureComboFromEnv();
		configureEnvFromCombo();
	}

	private void configureEnvFromCombo() {
		if (DevConstants.enableLogonServerSelector == false) {
			return;
		}
		LoginServerOption item = (LoginServerOption) spinnerServerSelector.getSelectedItem();
		// Stores the choice under fixed keys so configureComboFromEnv can restore it on the next
		// startup, and mirrors it into DevConstants before the config provider is refreshed from
		// preferences.
		StaticPreferences.putString("LOGON_SERVER", item.serverName);
		StaticPreferences.putInteger("LOGON_SERVER_PORT", item.serverPort);
		DevConstants.env_server_name = item.serverName;
		DevConstants.env_server_port = item.serverPort;
		U.updateConfigProviderFromPreferences();
	}

	private void configureComboFromEnv() {
		if (DevConstants.enableLogonServerSelector == false) {
			return;
		}
		// Only the host name is compared, not the port; for example, a stored value equal to the
		// third option's host selects index 2, and a name that matches no option falls back to
		// index 0, the first option.
		String server_name = StaticPreferences.getString("LOGON_SERVER", DevConstants.configServerName);
		int selectedItem = 0;
		for (int i = 0; i < spinnerAdapter.getCount(); i++) {
			String server_name2 = spinnerAdapter.getItem(i).serverName;
			if (server_name.equals(server_name2)) {
				selectedItem = i;
				break;
			}
		}
		spinnerServerSelector.setSelection(selectedItem);
	}

	private void implonItemSelected(AdapterView<?> parent, View view, int position, long id) {
		configureEnvFromCombo();
	}

	/**
	 * Nothing selected leaves the stored server unchanged.
	 */
	private void implonNothingSelected(AdapterView<?> parent) {

	}
}
