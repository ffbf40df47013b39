/*
 * Checks EditText contents before a form submit and shows a failure on the wrapping
 * TextInputLayout. processBeforeSubmit delegates to isValid. On failure it loads the message from
 * a string resource, sets it as the layout's error and moves focus to the first field.
 * resetErrorMessage clears that error again.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class EditTextValidator {
	
	/**
	 * Int codes passed as type. Any other value makes isValid throw.
	 */
	public static final int NO_VALIDATION       = 13001;
	public static final int VALIDATE_NON_EMPTY  = 13002;
	public static final int VALIDATE_EMAIL      = 13003;
	public static final int VALIDATE_EQUAL_NON_EMPTY = 13004;
	
	public static void resetErrorMessage(TextInputLayout tilCompanyName){
		tilCompanyName.setError(null);
	}
	
	/** Validates the field; on failure shows the error message and focuses the field. */
	public static boolean processBeforeSubmit(EditText editText, TextInputLayout textInputLayout, int type, int resid_error_message){
		return processBeforeSubmit(editText, textInputLayout, null, type, resid_error_message);
	}
	
	/** Validates the field; on failure shows the error message and focuses the field. */
   public static boolean processBeforeSubmit(EditText editText, TextInputLayout textInputLayout, EditText editText2, int type, int resid_error_message){
      boolean isValidAfterSubmit = isValid(editText, editText2, type);
      if(isValidAfterSubmit){
         return true;
      }
      
      String messageValidation = U.xgetString(resid_error_message);
      textInputLayout.setError(messageValidation);
      editText.requestFocus();
      
      return false;
   }
   
   public static boolean isValid(EditText editText, int type) {
      return isValid(editText, null, type);
	}
	
	public static boolean isValid(EditText editText, EditText editText2, int type) {
	   
	   // A second field must be given exactly when comparing two fields. A mismatch in either
	   // direction throws instead of validating.
	   if(type==VALIDATE_EQUAL_NON_EMPTY && editText2==null){
	      throw new RuntimeException("(type == VALIDATE_EQUAL_NON_EMPTY && editText2 == null)");
	   }
      if(type!=VALIDATE_EQUAL_NON_EMPTY && editText2!=null){
         throw new RuntimeException("(type != VALIDATE_EQUAL_NON_EMPTY && editText2 != null)");
      }
      
      // Text is trimmed before every check, so a field of only spaces counts as empty, and "a "
      // equals " a".
      String value = editText.getText().toString().trim();
		
		switch (type) {
		case NO_VALIDATION:
			// no error
			break;
		case VALIDATE_NON_EMPTY:
			if(value.length()==0){
				return false;
			}			
			break;
			
	     case VALIDATE_EQUAL_NON_EMPTY: {
	          if(value.length()==0){
	             return false;
	          }            
	          // The second value is trimmed as well. It needs no separate empty check, because it
	          // must equal the non-empty first value.
	          String value2 = editText2.getText().toString().trim();
	          if(!value.equals(value2)){
	             return false;
	          }
	       }
	       break;
			
		case VALIDATE_EMAIL:
			if(value.length()==0){
				return false;
			}
			if(!U.isEmailValid(value, null)){
				return false;
			}
			break;

		default:
			throw new RuntimeException(" isValid - bad type [" + type + "]");
		}
		
		return true;
	}
	
}
