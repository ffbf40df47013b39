/*
 * Lets the user edit the free-text message of the order being configured. The message is capped at
 * 100 characters and comes with a clear button and a spinner of predefined messages that is hidden
 * at creation. On entry the text is loaded from the model's local order request and its trimmed
 * form is remembered. On exit the trimmed text is written back and an analytics event says whether
 * it changed. Picking a message copies it into the field, and editing the field away from that
 * message resets the spinner to its placeholder at position 0.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.configure_order;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ConfigureOrderMessageScreen  extends AbstractUXScreen  {

	public ConfigureOrderMessageScreen(SingletonsHolder singletonsHolder, Object enterScreenConfig) {
		super(singletonsHolder, R.layout.screen_configure_order_message);
		this.screenDebugPrefix = "screen_configure_order_message";
		this.logScreenExit = true;
	}
	
	
	// ----------------------------------------------------------------------------------------------------
	// model & controller for UI 
	
	private static final int MAX_MESSAGE_CHARACTERS = 100; 
	private View buttonClearText;
	private EditText editTextMessage;
	private Spinner spinnerPredefinedMessage;
    private ConfigureOrderMessagePredefinedMessagesAdapter adapter;
	private String debugStringOnCreate;
	
	// ----------------------------------------------------------------------------------------------------
	// initialization

	@Override
	protected void createView() {
		super.createView();
		aa_reportScreenInit();

		this.setScreenTitle(R.string.screen_ux4_configure_order_message__title_allcaps);
		
		this.editTextMessage = (EditText)findById(R.id.editTextMessage);
		
		this.buttonClearText = findById(R.id.buttonClearText);
		this.buttonClearText.setOnClickListener(onClickListener);
		
		// The length filter also applies to setText, so any stored or predefined text longer than
		// MAX_MESSAGE_CHARACTERS is cut to that length. A cut predefined text then no longer
		// matches its option.
		this.editTextMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_MESSAGE_CHARACTERS)});
		this.editTextMessage.addTextChangedListener(textWatcher);
		
		this.spinnerPredefinedMessage = (Spinner)findById(R.id.spinnerPredefinedMessage);
		this.adapter = new ConfigureOrderMessagePredefinedMessagesAdapter(singletonsHolder);
		this.spinnerPredefinedMessage.setAdapter(this.adapter);
		this.spinnerPredefinedMessage.setOnItemSelectedListener(onItemSelectedListener);
		this.spinnerPredefinedMessage.setVisibility(View.GONE);
		
		this.debugStringOnCreate = this.getDebugString();
	}
	
	public void onGotScreenOwnership() {
	}
	
	public void onPreGotScreenOwnership() {
		// Setting the text fires the text watcher, which resets the spinner to the placeholder if
		// the loaded text differs from a predefined message that is still selected.
		this.editTextMessage.setText(this.model.getLocalOrderRequestInfo().getOrderMessage());
		// The baseline is taken after the text is loaded, so on exit only edits made during this
		// visit count as an update.
		this.debugStringOnCreate = this.getDebugString();
		this.reloadData();
		
		String str = this.editTextMessage.getText().toString();
		// The log reads "init" for an empty message and "init [text]" otherwise.
		this.logScreenEvent("init" +(str.length()>0 ?(" [" +str+ "]") :str));
	}

	public void onLostScreenOwnership() {
		this.model.getLocalOrderRequestInfo().setOrderMessage(this.editTextMessage.getText().toString().trim());
		U.hideKeyboard();
		
		// Both strings are trimmed, so a change only in outer spaces, for example "abc" becoming
		// "abc ", is reported as canceled.
		if(this.debugStringOnCreate.equals(this.getDebugString())) {
			this.aa_reportEvent("action", "configure_order_message_canceled");
		} else {
			this.aa_reportEvent("action", "configure_order_message_updated");
		}
	}
	
	private String getDebugString() {
		return this.editTextMessage.getText().toString().trim();
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() { public void onClick(View view)	{
		ConfigureOrderMessageScreen.this.implonClick(view);
	}};
	private void implonClick(View view) {
		if(view == this.buttonClearText) {
			// Clearing fires the text watcher, so a selected predefined message is also reset to
			// the placeholder.
			this.editTextMessage.setText("");
			this.logScreenEvent("clear text");
			
		} 
		
	}

	@Override
	protected void logScreenExit(String reason) {
		// Logs the exit reason with the raw, untrimmed text and its length. The flag is set true
		// in the constructor.
		if(this.logScreenExit) {
			String str = this.editTextMessage.getText().toString();					
			L.warn("["+screenDebugPrefix+"] " + reason + " - chars [" + str.length() +"], editTextMessage [" + str +"]");
		}
	}	
	
	private TextWatcher textWatcher = new TextWatcher() { 
			public void afterTextChanged(Editable s)             {ConfigureOrderMessageScreen.this.implafterTextChanged();}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
	};

	private void implafterTextChanged() {
		String predefinedText = this.getSelectedPredefinedText();
		String currentText = this.editTextMessage.getText().toString();
		// Example: with option 1 selected, the field holds its text, and typing one more character
		// makes the strings differ, so the spinner goes back to position 0. When the spinner
		// itself wrote the text, the strings match and the selection is kept.
		if(predefinedText != null) {
			if(!currentText.equals(predefinedText)) {
				// text was manually modified, so clear select option to make it clear the option is not pure anymore.
				this.spinnerPredefinedMessage.setSelection(0);
			}
		}
		
	}
	
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() { 
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			implonItemSelected(parent, view, position, id);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private void implonItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String predefinedText = this.getSelectedPredefinedText();
		// Choosing the placeholder, including the reset made by implafterTextChanged, leaves the
		// typed text as it is.
		if(predefinedText == null) {
			// user just selected dummy select option.
			return;
		}
		// This setText fires implafterTextChanged, which finds equal strings and keeps the
		// selection.
		this.editTextMessage.setText(predefinedText);
	}
	
	private String getSelectedPredefinedText() {
		ConfigureOrderMessagePredefinedMessagesAdapter.PredefinedMessageOption predefinedMessageOption = (ConfigureOrderMessagePredefinedMessagesAdapter.PredefinedMessageOption)this.spinnerPredefinedMessage.getSelectedItem();
		// The adapter always holds at least the placeholder, so the spinner has a selected item to
		// read.
		if(predefinedMessageOption.isDummySelectOption()) {
			// no text selected
			return null;
		}
		return predefinedMessageOption.text;
	}

	private void reloadData() {
	}


}
