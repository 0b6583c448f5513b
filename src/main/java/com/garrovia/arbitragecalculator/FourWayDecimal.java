/*
 * Computes stakes for a four-outcome arbitrage in decimal odds, deriving each outcome's implied
 * share 1/odd from the four odds. From any one of the total stake, the target profit or a single
 * stake, it fills in the other money fields and the profit percentage. Each editable field has a
 * FourWayWatcher that records the last money field edited and, once the four odds pass validation,
 * calls ChooseCalculator to pick a Calculate method. Views, watchers and parsed strings live in
 * static fields assigned by onCreateView, so the static calculations rely on it having run.
 * Choosing another odds format swaps this fragment for FourWayFraction.
 */
package com.garrovia.arbitragecalculator;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FourWayDecimal extends Fragment {
	/**
	 * Tags which field a watcher belongs to; LastEdited holds one of the money values so
	 * ChooseCalculator knows which input to calculate from.
	 */
	private enum Editables{
		Odd1Field, Odd2Field, Odd3Field, Odd4Field,
		Amount1Field, Amount2Field, Amount3Field, Amount4Field,
		ProfitAmountField, TotalAmountField
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fourway_decimal, container, false);

		Total = v.findViewById(R.id.FourWay_Total);
		Odd1 = v.findViewById(R.id.FourWay_Odd1);
		Odd2 = v.findViewById(R.id.FourWay_Odd2);
		Odd3 = v.findViewById(R.id.FourWay_Odd3);
		Odd4 = v.findViewById(R.id.FourWay_Odd4);
		Amount1 = v.findViewById(R.id.FourWay_Amount1);
		Amount2 = v.findViewById(R.id.FourWay_Amount2);
		Amount3 = v.findViewById(R.id.FourWay_Amount3);
		Amount4 = v.findViewById(R.id.FourWay_Amount4);
		ProfitAmount = v.findViewById(R.id.FourWay_Profit);
		ProfitPercentage = v.findViewById(R.id.FourWay_Percentage);
		OddsFormatSpinner = v.findViewById(R.id.OddsFormatSpinner);

		// US symbols give '.' as decimal point and ',' for grouping, with at most two fraction
		// digits; text read back is passed through Utilities.RemoveCommas before
		// Double.parseDouble.
		decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		decimalFormat.setMaximumFractionDigits(2);
		// Until the user edits a money field, the total stake is the preferred input.
		LastEdited = Editables.TotalAmountField;
		
		// Each watcher is kept in a static field so the calculators can pass it, with its
		// EditText, to Utilities.EditTextField when writing results.
		TotalAmountWatcher = new FourWayWatcher(Editables.TotalAmountField);
		ProfitAmountWatcher = new FourWayWatcher(Editables.ProfitAmountField);
		Odd1Watcher = new FourWayWatcher(Editables.Odd1Field);
		Odd2Watcher = new FourWayWatcher(Editables.Odd2Field);
		Odd3Watcher = new FourWayWatcher(Editables.Odd3Field);
		Odd4Watcher = new FourWayWatcher(Editables.Odd4Field);
		Amount1Watcher = new FourWayWatcher(Editables.Amount1Field);
		Amount2Watcher = new FourWayWatcher(Editables.Amount2Field);
		Amount3Watcher = new FourWayWatcher(Editables.Amount3Field);
		Amount4Watcher = new FourWayWatcher(Editables.Amount4Field);

		Total.addTextChangedListener(TotalAmountWatcher);
		ProfitAmount.addTextChangedListener(ProfitAmountWatcher);
		Odd1.addTextChangedListener(Odd1Watcher);
		Odd2.addTextChangedListener(Odd2Watcher);
		Odd3.addTextChangedListener(Odd3Watcher);
		Odd4.addTextChangedListener(Odd4Watcher);
		Amount1.addTextChangedListener(Amount1Watcher);
		Amount2.addTextChangedListener(Amount2Watcher);
		Amount3.addTextChangedListener(Amount3Watcher);
		Amount4.addTextChangedListener(Amount4Watcher);
		
		OddsFormatSpinner.setSelection(0);
		OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		return v;
	}
	
	/**
	 * Every selection saves the chosen format under the Odds preference. The first callback, which
	 * the Spinner delivers for its initial selection, only saves; later ones also replace this
	 * fragment with FourWayFraction.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		boolean Changed = false;
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
			MainActivity.SavePreference("Odds", "OddsFormat", adapterView.getItemAtPosition(pos).toString());
			if (Changed){ MainActivity.ChangeFragment(new FourWayFraction()); }
			Changed = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }

	}
	
	private class FourWayWatcher implements TextWatcher {
		Editables Field;
		
		public FourWayWatcher(Editables e) {
			Field = e;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Odds edits never change LastEdited, so changing an odd recalculates from whichever
			// money field was used last.
			if (Field != Editables.Odd1Field &&
				Field != Editables.Odd2Field &&
				Field != Editables.Odd3Field &&
				Field != Editables.Odd4Field){
				LastEdited = Field;
			}
			// Nothing is calculated until all four odds pass validation.
			if (Utilities.CheckIfInputIsValid(new String[] {
				Odd1.getText().toString(),
				Odd2.getText().toString(),
				Odd3.getText().toString(),
				Odd4.getText().toString()
			})) ChooseCalculator();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void afterTextChanged(Editable s) { }
	}
	
	/**
	 * Prefers the last-edited money field. If that field's input fails validation while it still
	 * has focus, it stops rather than let the fallback below rewrite the value being typed.
	 * Otherwise it tries Total, ProfitAmount and Amount1 to Amount4 in that order, and with no
	 * valid money input it only updates the profit percentage.
	 */
	private static void ChooseCalculator(){
		switch (LastEdited){
			case Amount1Field:
				if (CheckNeededInput(Amount1)){
					CalculateUsingOneAmount(1);
					return;
				} else if (Amount1.isFocused()) return;
				break;
			case Amount2Field:
				if (CheckNeededInput(Amount2)){
					CalculateUsingOneAmount(2);
					return;
				} else if (Amount2.isFocused()) return;
				break;
			case Amount3Field:
				if (CheckNeededInput(Amount3)){
					CalculateUsingOneAmount(3);
					return;
				} else if (Amount3.isFocused()) return;
				break;
			case Amount4Field:
				if (CheckNeededInput(Amount4)){
					CalculateUsingOneAmount(4);
					return;
				} else if (Amount4.isFocused()) return;
				break;
			case ProfitAmountField:
				if (CheckNeededInput(ProfitAmount)){
					CalculateUsingProfitAmount();
					return;
				} else if (ProfitAmount.isFocused()) return;
				break;
			case TotalAmountField:
				if (CheckNeededInput(Total)){
					CalculateUsingTotalAmount();
					return;
				} else if (Total.isFocused()) return;
				break;
		}
		if (CheckNeededInput(Total)){
			CalculateUsingTotalAmount();
		} else if (CheckNeededInput(ProfitAmount)){
			CalculateUsingProfitAmount();
		} else if (CheckNeededInput(Amount1)){
			CalculateUsingOneAmount(1);
		} else if (CheckNeededInput(Amount2)){
			CalculateUsingOneAmount(2);
		} else if (CheckNeededInput(Amount3)){
			CalculateUsingOneAmount(3);
		} else if (CheckNeededInput(Amount4)){
			CalculateUsingOneAmount(4);
		} else {
			CalculateUsingOddsOnly();
		}
	}
	
	/**
	 * True when the four odds and the given field all pass Utilities.CheckIfInputIsValid together.
	 */
	private static boolean CheckNeededInput(EditText et){
		return Utilities.CheckIfInputIsValid(new String[] {
			Odd1.getText().toString(),
			Odd2.getText().toString(),
			Odd3.getText().toString(),
			Odd4.getText().toString(),
			et.getText().toString()
		});
	}
	
	/**
	 * Treats stake useThis as fixed: its share of the total is wl/sum, so the total is that stake
	 * divided by the share. With odds 5, 5, 5, 5 each wl is 0.2 and sum is 0.8; a first stake of
	 * 25 gives share 0.25, total 100, profit 100/0.8 - 100 = 25 and the other stakes 25 each. Any
	 * useThis other than 1, 2 or 3 selects stake 4.
	 */
	private static void CalculateUsingOneAmount(int useThis) {
		ReadTheInputFields();
		
		double odd1 = Double.parseDouble(Odd1_Amount);
		double odd2 = Double.parseDouble(Odd2_Amount);
		double odd3 = Double.parseDouble(Odd3_Amount);
		double odd4 = Double.parseDouble(Odd4_Amount);
		double wl1 = 1 / odd1;
		double wl2 = 1 / odd2;
		double wl3 = 1 / odd3;
		double wl4 = 1 / odd4;
		double sum = wl1 + wl2 + wl3 + wl4;
		double partialTotal = 1; 
		if (useThis == 1){
			partialTotal *= wl1;
		} else if (useThis == 2){
			partialTotal *= wl2;
		} else if (useThis == 3){
			partialTotal *= wl3;
		} else {
			partialTotal *= wl4;
		}
		partialTotal = partialTotal / sum;
		double userInputAmount;
		if (useThis == 1){
			userInputAmount = Double.parseDouble(Amount1_Amount);
		} else if (useThis == 2){
			userInputAmount = Double.parseDouble(Amount2_Amount);
		} else if (useThis == 3){
			userInputAmount = Double.parseDouble(Amount3_Amount);
		} else {
			userInputAmount = Double.parseDouble(Amount4_Amount);
		}
		double grandTotal = userInputAmount / partialTotal;
		Utilities.EditTextField(Total, TotalAmountWatcher, decimalFormat.format(grandTotal));	
		
		// Caclculate Profit Amount
		double profitAmount = (grandTotal/sum) - grandTotal;
		if (profitAmount > 0){
			ProfitAmount.setTextColor(Color.parseColor("#008000"));
		} else if (profitAmount == 0){
			ProfitAmount.setTextColor(Color.parseColor("#000000"));
		} else if (profitAmount < 0){
			ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
		}	
		Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(profitAmount));
		CalculateUsingOddsOnly();
		
		// Calculate Individual Amounts
		double individual1 = (wl1 * grandTotal) / sum;
		double individual2 = (wl2 * grandTotal) / sum;
		double individual3 = (wl3 * grandTotal) / sum;
		double individual4 = (wl4 * grandTotal) / sum;
		
		// The stake the user typed is left untouched so their exact entry stays in its field; only
		// the other three are written.
		if (useThis == 1){
			Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(individual2));
			Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(individual3));
			Utilities.EditTextField(Amount4, Amount4Watcher, decimalFormat.format(individual4));
		} else if (useThis == 2){
			Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(individual1));
			Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(individual3));
			Utilities.EditTextField(Amount4, Amount4Watcher, decimalFormat.format(individual4));
		} else if (useThis == 3){
			Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(individual1));
			Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(individual2));
			Utilities.EditTextField(Amount4, Amount4Watcher, decimalFormat.format(individual4));
		} else {
			Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(individual1));
			Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(individual2));
			Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(individual3));
		}
	}
	
	/**
	 * Inverts profit = total * (1/sum - 1) to get total = profit / (1/sum - 1). With all odds at
	 * 5, 1/sum - 1 is 0.25, so a profit of 25 gives a total of 100 split into four stakes of 25.
	 */
	private static void CalculateUsingProfitAmount() {
		ReadTheInputFields();
		
		double profitAmount = Double.parseDouble(ProfitAmount_Amount);
		double odd1 = Double.parseDouble(Odd1_Amount);
		double odd2 = Double.parseDouble(Odd2_Amount);
		double odd3 = Double.parseDouble(Odd3_Amount);
		double odd4 = Double.parseDouble(Odd4_Amount);
		double wl1 = 1 / odd1;
		double wl2 = 1 / odd2;
		double wl3 = 1 / odd3;
		double wl4 = 1 / odd4;
		double sum = wl1 + wl2 + wl3 + wl4;

		double partialTotal = 1 / sum;
		partialTotal--;
		partialTotal = profitAmount / partialTotal;
		Utilities.EditTextField(Total, TotalAmountWatcher, decimalFormat.format(partialTotal));
		CalculateUsingOddsOnly();
		
		double individual1 = (wl1 * partialTotal) / sum;
		double individual2 = (wl2 * partialTotal) / sum;
		double individual3 = (wl3 * partialTotal) / sum;
		double individual4 = (wl4 * partialTotal) / sum;
		Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(individual1));
		Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(individual2));
		Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(individual3));
		Utilities.EditTextField(Amount4, Amount4Watcher, decimalFormat.format(individual4));
		
	}
	
	/**
	 * Splits the total in proportion to each outcome's 1/odd, so every outcome pays the same
	 * total/sum. With all odds at 5 and a total of 100, each stake is 0.2 * 100 / 0.8 = 25 and
	 * profit is 25.
	 */
	private static void CalculateUsingTotalAmount() {
		ReadTheInputFields();
		
		double totalAmount = Double.parseDouble(Total_Amount);
		double odd1 = Double.parseDouble(Odd1_Amount);
		double odd2 = Double.parseDouble(Odd2_Amount);
		double odd3 = Double.parseDouble(Odd3_Amount);
		double odd4 = Double.parseDouble(Odd4_Amount);
		double wl1 = 1 / odd1;
		double wl2 = 1 / odd2;
		double wl3 = 1 / odd3;
		double wl4 = 1 / odd4;
		double sum = wl1 + wl2 + wl3 + wl4;
		
		// Caclculate Profit Amount
		double profitAmount = (totalAmount/sum) - totalAmount;
		if (profitAmount > 0){
			ProfitAmount.setTextColor(Color.parseColor("#008000"));
		} else if (profitAmount == 0){
			ProfitAmount.setTextColor(Color.parseColor("#000000"));
		} else if (profitAmount < 0){
			ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
		}	
		Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(profitAmount));
		CalculateUsingOddsOnly();
		
		double individual1 = (wl1 * totalAmount) / sum;
		double individual2 = (wl2 * totalAmount) / sum;
		double individual3 = (wl3 * totalAmount) / sum;
		double individual4 = (wl4 * totalAmount) / sum;
		Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(individual1));
		Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(individual2));
		Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(individual3));
		Utilities.EditTextField(Amount4, Amount4Watcher, decimalFormat.format(individual4));
		
	}

	/**
	 * The percentage depends only on the odds: (1/sum - 1) * 100. All odds at 5 give sum 0.8 and
	 * 25%, all odds at 4 give sum 1.0 and 0%, and any sum above 1 gives a negative value.
	 */
	private static void CalculateUsingOddsOnly() {
		ReadTheInputFields();
		
		double odd1 = Double.parseDouble(Odd1_Amount);
		double odd2 = Double.parseDouble(Odd2_Amount);
		double odd3 = Double.parseDouble(Odd3_Amount);
		double odd4 = Double.parseDouble(Odd4_Amount);
		double wl1 = 1 / odd1;
		double wl2 = 1 / odd2;
		double wl3 = 1 / odd3;
		double wl4 = 1 / odd4;
		double sum = wl1 + wl2 + wl3 + wl4;
		
		double profitPercentage = (1 / sum) - 1;
		profitPercentage /= 1;
		profitPercentage *= 100;
		if (profitPercentage > 0){
			ProfitPercentage.setTextColor(Color.parseColor("#008000"));
		} else if (profitPercentage == 0){
			ProfitPercentage.setTextColor(Color.parseColor("#000000"));
		} else if (profitPercentage < 0){
			ProfitPercentage.setTextColor(Color.parseColor("#FF0000"));
		}	
		ProfitPercentage.setText(decimalFormat.format(profitPercentage) + "%");
	}
	
	/**
	 * Refreshes the static string copies of every field. Each Calculate method calls it first, so
	 * it parses the current text, including values an earlier step has just written.
	 */
	private static void ReadTheInputFields(){
		Total_Amount = Utilities.RemoveCommas(Total.getText().toString());
		Odd1_Amount = Utilities.RemoveCommas(Odd1.getText().toString());
		Odd2_Amount = Utilities.RemoveCommas(Odd2.getText().toString());
		Odd3_Amount = Utilities.RemoveCommas(Odd3.getText().toString());
		Odd4_Amount = Utilities.RemoveCommas(Odd4.getText().toString());
		Amount1_Amount = Utilities.RemoveCommas(Amount1.getText().toString());
		Amount2_Amount = Utilities.RemoveCommas(Amount2.getText().toString());
		Amount3_Amount = Utilities.RemoveCommas(Amount3.getText().toString());
		Amount4_Amount = Utilities.RemoveCommas(Amount4.getText().toString());
		ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount.getText().toString());
		ProfitPercentage_Amount = Utilities.RemoveCommas(ProfitPercentage.getText().toString());
	}
	
	/**
	 * Static view references are shared by every instance of the fragment and are replaced on each
	 * onCreateView.
	 */
	private static EditText Total;
	private static EditText Amount1;
	private static EditText Amount2;
	private static EditText Amount3;
	private static EditText Amount4;
	private static EditText Odd1;
	private static EditText Odd2;
	private static EditText Odd3;
	private static EditText Odd4;
	private static TextView ProfitPercentage;
	private static EditText ProfitAmount;
	private static Spinner OddsFormatSpinner;
	
	
	private static Editables LastEdited;
	private static DecimalFormat decimalFormat;
	
	private static FourWayWatcher TotalAmountWatcher;
	private static FourWayWatcher Amount1Watcher;
	private static FourWayWatcher Amount2Watcher;
	private static FourWayWatcher Amount3Watcher;
	private static FourWayWatcher Amount4Watcher;
	private static FourWayWatcher Odd1Watcher;
	private static FourWayWatcher Odd2Watcher;
	private static FourWayWatcher Odd3Watcher;
	private static FourWayWatcher Odd4Watcher;
	private static FourWayWatcher ProfitAmountWatcher;

	/**
	 * String snapshots filled by ReadTheInputFields and parsed by the Calculate methods.
	 */
	private static String Amount1_Amount;
	private static String Amount2_Amount;
	private static String Amount3_Amount;
	private static String Amount4_Amount;
	private static String Total_Amount;
	private static String Odd1_Amount;
	private static String Odd2_Amount;
	private static String Odd3_Amount;
	private static String Odd4_Amount;
	private static String ProfitPercentage_Amount;
	private static String ProfitAmount_Amount;
}
