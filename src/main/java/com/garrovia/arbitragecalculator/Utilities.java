package com.garrovia.arbitragecalculator;

import android.text.TextWatcher;
import android.widget.EditText;

class Utilities {
	
	//method to delete commas from a String
	public static String RemoveCommas(String s) {
		StringBuilder str = new StringBuilder(s);
		// Removes every comma, so "1,000.5" becomes "1000.5".
		while (str.indexOf(",") != -1)
		{
			str.deleteCharAt(str.indexOf(","));
		}
		return str.toString();
	}
	
	// method to check if text inside textboxes is valid
	public static boolean CheckIfInputIsValid(String[] inputs) {
        for (int i = 0; i < inputs.length; i++)
        {
            // Empty input fails here; a null entry throws instead.
            if (inputs[i].matches("")) 
            	return false; 
            try{
            	Double.parseDouble(Utilities.RemoveCommas(inputs[i]));
            }
            catch(NumberFormatException e){
            	return false;
            }
        }
        return true;
    }
	
	//method to disable TextChangedListener, edit text field and enable the TextChangedListener back
	public static void EditTextField(EditText editText, TextWatcher textWatcher, String input){
		// Detach first so setText does not fire the watcher, which would otherwise react to its
		// own edit.
		editText.removeTextChangedListener(textWatcher);
		editText.setText(input);
		editText.addTextChangedListener(textWatcher);
	}
}
