/*
 * Collects first name, last name, password and a confirmation for a new account, checks them in
 * that order, and stores the trimmed values in startupAuthModel.register before starting
 * HelperStartupAuth's register transition. The action button (doOnAction) and the keyboard Done
 * action (protectedimplonEditorAction) both go to doRegisterAccount. They differ only in the
 * origin label, "button" or "keyboard", that is written with the submit or error log line. The
 * constructor turns on the user info panel and exit logging and takes its debug prefix from the
 * shared startupAuthModel.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_4_1_RegisterTaxistarsAccount extends YLoginWizard_AbstractScreen {

	public YLoginWizard_Step_4_1_RegisterTaxistarsAccount(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_4_1_register_taxistars_acccount);
		this.displayUserInfoPanel = true;
		// startupAuthModel is read right after super(...), so it has to be usable once the base
		// constructor returns; the step suffix is handed to getScreenDebugPrefix to build this
		// screen's label.
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_4_1_register");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		// The base setup runs before the findById lookups below, which read views from the layout
		// passed to the constructor.
		super.createView();
		setScreenTitle(R.string.screen_login_ystep_4_1_register_account__title_allcaps);

		paneleditTextFirstName = (TextInputLayout) findById(R.id.paneleditTextFirstName);
		paneleditTextLastName = (TextInputLayout) findById(R.id.paneleditTextLastName);
		paneleditTextPassword = (TextInputLayout) findById(R.id.paneleditTextPassword);
		paneleditTextConfirmedPassword = (TextInputLayout) findById(R.id.paneleditTextConfirmedPassword);

		editTextFirstName = (EditText) findById(R.id.editTextFirstName);
		editTextFirstName.addTextChangedListener(textWatcher);

		editTextLastName = (EditText) findById(R.id.editTextLastName);
		editTextLastName.addTextChangedListener(textWatcher);

		editTextPassword = (EditText) findById(R.id.editTextPassword);
		editTextPassword.addTextChangedListener(textWatcher);

		editTextConfirmedPassword = (EditText) findById(R.id.editTextConfirmedPassword);
		editTextConfirmedPassword.addTextChangedListener(textWatcher);
		// The inherited editor-action listener is attached only to the confirmation field, so that
		// is the field from which the keyboard's Done action can start registration.
		editTextConfirmedPassword.setOnEditorActionListener(protectedonEditorActionListener);

		// Pressing this button calls doOnAction, which runs the same validation path as the
		// keyboard Done action.
		installActionButton(R.string.screen_login_ystep_4_1_register_account__button_register_allcaps);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		logScreenEvent("view");
	}

	@Override
	public void showView() {
		super.showView();
		// With the dev flag set, all four fields get non-empty text and both password fields get
		// the same devPassword, so every check in doRegisterAccount passes.
		if (DevConstants.autoFillRegisterInfo) {
			editTextFirstName.setText("a");
			editTextLastName.setText("z");
			editTextPassword.setText(DevConstants.devPassword);
			editTextConfirmedPassword.setText(DevConstants.devPassword);
		}
	}

	private EditText editTextFirstName;
	private EditText editTextLastName;
	private EditText editTextPassword;
	private EditText editTextConfirmedPassword;

	private TextInputLayout paneleditTextFirstName;
	private TextInputLayout paneleditTextLastName;
	private TextInputLayout paneleditTextPassword;
	private TextInputLayout paneleditTextConfirmedPassword;

	@Override
	protected boolean protectedimplonEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consummed = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doRegisterAccount("keyboard");
			consummed = true;
		}
		return consummed;
	}

	@Override
	protected void doOnAction() {
		doRegisterAccount("button");
	}

	/**
	 * Hides the keyboard and clears the errors on all four panels so that no message stays from an
	 * earlier attempt. It then runs five checks in a fixed order: each field must be non-empty,
	 * and the confirmation must equal the password. The first failing check logs the origin and
	 * the reason and returns, so later fields are not checked and nothing is registered.
	 */
	private void doRegisterAccount(String debugOrigin) {

		U.hideKeyboard();

		EditTextValidator.resetErrorMessage(paneleditTextFirstName);
		EditTextValidator.resetErrorMessage(paneleditTextLastName);
		EditTextValidator.resetErrorMessage(paneleditTextPassword);
		EditTextValidator.resetErrorMessage(paneleditTextConfirmedPassword);
		if (!EditTextValidator.processBeforeSubmit(editTextFirstName, paneleditTextFirstName, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__first_name_is_empty_toast)) {
			logSubmitError(debugOrigin, "empty editTextFirstName [" + editTextFirstName.getText().toString() + "]");
			return;
		}

		if (!EditTextValidator.processBeforeSubmit(editTextLastName, paneleditTextLastName, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__last_name_is_empty_toast)) {
			logSubmitError(debugOrigin, "empty editTextLastName [" + editTextLastName.getText().toString() + "]");
			return;
		}

		if (!EditTextValidator.processBeforeSubmit(editTextPassword, paneleditTextPassword, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__password_is_empty_toast)) {
			logSubmitError(debugOrigin, "empty editTextPassword [" + editTextPassword.getText().toString() + "]");
			return;
		}

		if (!EditTextValidator.processBeforeSubmit(editTextConfirmedPassword, paneleditTextConfirmedPassword, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__confirm_password_is_empty_toast)) {
			logSubmitError(debugOrigin, "empty editTextConfirmedPassword [" + editTextConfirmedPassword.getText().toString() + "]");
			return;
		}

		// This check runs only after both password fields have passed the non-empty check. For
		// example, "abc" against "abd" fails here with the confirm_password_is_different message.
		if (!EditTextValidator.processBeforeSubmit(editTextConfirmedPassword, paneleditTextConfirmedPassword, editTextPassword, EditTextValidator.VALIDATE_EQUAL_NON_EMPTY, R.string.common__confirm_password_is_different)) {
			// passwords are not written to the log
			logSubmitError(debugOrigin, "diff passwords");
			return;
		}

		// Reached only when all five checks have passed.
		logScreenEvent("submit [" + debugOrigin + "]");

		doTransitionRegister();
	}

	private void doTransitionRegister() {
		// Values are trimmed before they are stored, so a first name typed as " Ana " is stored as
		// "Ana"; install takes them in the order password, first name, last name.
		String password = editTextPassword.getText().toString().trim();
		String firstName = editTextFirstName.getText().toString().trim();
		String lastName = editTextLastName.getText().toString().trim();
		// The data is written to the shared model before the transition. Step 4.2 later reads
		// register.password from this same model to log in.
		startupAuthModel.register.install(password, firstName, lastName);
		HelperStartupAuth.doTransition_DO_REGISTER(singletonsHolder);
	}

	/**
	 * Attached to all four fields. Each change in any of them calls handleTextChanged, and the
	 * before and after callbacks do nothing.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handleTextChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void handleTextChanged() {
	}
}
