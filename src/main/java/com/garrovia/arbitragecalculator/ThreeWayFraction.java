/*
 * Runs a three-outcome arbitrage calculator for fractional odds, where each outcome's stake is
 * proportional to 1/odds. Every odds or amount field has a ThreeWayWatcher. It records the last
 * non-odds field typed into and, once all six odds parts are valid, calls ChooseCalculator, which
 * picks one calculation. Each calculation re-reads every field through ReadTheInputFields, which
 * turns numerator/denominator into decimal odds. It then writes the total, profit and stakes back
 * through Utilities.EditTextField together with that field's watcher, and refreshes the percentage
 * through CalculateUsingOddsOnly. All views and watchers are static fields set in onCreateView, so
 * that must run before any calculation, and the spinner can swap this screen for the decimal-odds
 * one.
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

public class ThreeWayFraction extends Fragment {

    /**
     * Static view references shared by every instance; each onCreateView overwrites them, so the
     * static calculation methods act on the most recently inflated layout.
     */
    private static EditText Total, Odd1Num, Odd2Num, Odd3Num, Odd1Den, Odd2Den, Odd3Den, Amount1, Amount2, Amount3, ProfitAmount;
    private static TextView ProfitPercentage;
    private static Spinner OddsFormatSpinner;
    /**
     * Field text as read by ReadTheInputFields; the three Odd strings hold decimal odds derived
     * from numerator and denominator, not the raw field text.
     */
    private static String Total_Amount, Odd1_Amount, Odd2_Amount, Odd3_Amount, Amount1_Amount, Amount2_Amount,
            Amount3_Amount, ProfitAmount_Amount, ProfitPercentage_Amount;
    private static DecimalFormat decimalFormat;
    /**
     * The last non-odds field the user typed into; ChooseCalculator tries that field's calculation
     * first.
     */
    private static Editables LastEdited;
    /**
     * Kept as fields so every write to a field can hand Utilities.EditTextField the watcher
     * belonging to that field.
     */
    private static ThreeWayWatcher Odd1Watcher, Amount1Watcher, Odd2Watcher, Amount2Watcher, Odd3Watcher, Amount3Watcher,
                                ProfitAmountWatcher, TotalAmountWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.threeway_fraction, container,
                false);

        // get the inputs
        Total = rootView.findViewById(R.id.ThreeWay_Total);
        Odd1Num = rootView.findViewById(R.id.ThreeWay_Odd1_Num);
        Odd2Num = rootView.findViewById(R.id.ThreeWay_Odd2_Num);
        Odd3Num = rootView.findViewById(R.id.ThreeWay_Odd3_Num);
        Odd1Den = rootView.findViewById(R.id.ThreeWay_Odd1_Den);
        Odd2Den = rootView.findViewById(R.id.ThreeWay_Odd2_Den);
        Odd3Den = rootView.findViewById(R.id.ThreeWay_Odd3_Den);
        Amount1 = rootView.findViewById(R.id.ThreeWay_Amount1);
        Amount2 = rootView.findViewById(R.id.ThreeWay_Amount2);
        Amount3 = rootView.findViewById(R.id.ThreeWay_Amount3);
        ProfitAmount = rootView.findViewById(R.id.ThreeWay_Profit);
        ProfitPercentage = rootView.findViewById(R.id.ThreeWay_Percentage);
        OddsFormatSpinner = rootView.findViewById(R.id.OddsFormatSpinner);

        decimalFormat = new DecimalFormat();
        // US symbols give a '.' decimal point whatever the device locale, which Double.parseDouble
        // needs when written results are read back; output keeps at most two decimals.
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMaximumFractionDigits(2);

        // With no user edit yet, the total field is treated as the driving input.
        LastEdited = Editables.TotalAmountField;

        // start a TextWatcher and tell it which field to watch
        TotalAmountWatcher = new ThreeWayWatcher(Editables.TotalAmountField);
        ProfitAmountWatcher = new ThreeWayWatcher(Editables.ProfitAmountField);
        Odd1Watcher = new ThreeWayWatcher(Editables.Odd1Field);
        Odd2Watcher = new ThreeWayWatcher(Editables.Odd2Field);
        Odd3Watcher = new ThreeWayWatcher(Editables.Odd3Field);
        Amount1Watcher = new ThreeWayWatcher(Editables.Amount1Field);
        Amount2Watcher = new ThreeWayWatcher(Editables.Amount2Field);
        Amount3Watcher = new ThreeWayWatcher(Editables.Amount3Field);

        // add a TextWatcher to each field
        Total.addTextChangedListener(TotalAmountWatcher);
        ProfitAmount.addTextChangedListener(ProfitAmountWatcher);
        // Numerator and denominator of one outcome share one watcher, so a change to either half
        // reports the same Odd field.
        Odd1Num.addTextChangedListener(Odd1Watcher);
        Odd2Num.addTextChangedListener(Odd2Watcher);
        Odd3Num.addTextChangedListener(Odd3Watcher);
        Odd1Den.addTextChangedListener(Odd1Watcher);
        Odd2Den.addTextChangedListener(Odd2Watcher);
        Odd3Den.addTextChangedListener(Odd3Watcher);
        Amount1.addTextChangedListener(Amount1Watcher);
        Amount2.addTextChangedListener(Amount2Watcher);
        Amount3.addTextChangedListener(Amount3Watcher);

        // The preselection happens before the listener is attached; the listener treats position 0
        // as the choice that leads to ThreeWayDecimal.
        OddsFormatSpinner.setSelection(1);
        OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        return rootView;
    }

    // this is used to calculate 1 3 way arbitrage opportunity if an amount was bet on an outcome
    private static void CalculateUsingOneAmount(int whichAmount){
        ReadTheInputFields();

        double OA, OB, OC, amountOne, amountTwo, amountThree, profit, aTotal, multiplier, A, B, C;

        OA = Double.parseDouble(Odd1_Amount);
        OB = Double.parseDouble(Odd2_Amount);
        OC = Double.parseDouble(Odd3_Amount);
        // A, B and C are each outcome's share 1/odds; their sum below 1 means the three bets
        // together return more than they cost.
        A = 1 / OA;
        B = 1 / OB;
        C = 1 / OC;
        multiplier = 1;

        aTotal = A + B + C;
        // multiplier becomes the fraction of the total stake that belongs on the chosen outcome.
        // With odds 3.0, 3.5, 4.0: A=0.3333, B=0.2857, C=0.25, aTotal=0.8690, so outcome 1 gets
        // 0.3333/0.8690 = 0.3836.
        multiplier = whichAmount == 1 ? multiplier * A : whichAmount == 2 ? multiplier * B : multiplier * C;
        multiplier /= aTotal;

        amountOne = whichAmount == 1 ? Double.parseDouble(Amount1_Amount) : whichAmount == 2 ? Double.parseDouble(Amount2_Amount) : Double.parseDouble(Amount3_Amount);

        // Dividing the entered stake by its share recovers the total stake, e.g. 38.36 / 0.3836 =
        // 100; from here until the split below amountOne holds the total, not a stake.
        amountOne = amountOne / multiplier;

        Utilities.EditTextField(Total, TotalAmountWatcher, decimalFormat.format(amountOne));

        // Every outcome pays total/aTotal, since each stake times its odds equals that; profit is
        // that payout minus the total, e.g. 100/0.8690 - 100 = 15.07.
        profit = amountOne / aTotal;
        profit = profit - amountOne;

        // Green above zero, black at exactly zero, red below; a NaN profit matches none of the
        // branches, so the previous colour stays.
        if (profit > 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (profit == 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (profit < 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(profit));

        // Runs after the total has been written, so its own re-read of the fields sees the new
        // total.
        CalculateUsingOddsOnly();

        // amountOne still holds the total here, so split it for the other two outcomes first
        amountTwo = B * amountOne / aTotal;
        amountThree = C * amountOne / aTotal;
        amountOne = A * amountOne / aTotal;

        // The stake the user typed is never rewritten; only the other two are filled in, so the
        // edited text stays as entered.
        if (whichAmount == 1) {

            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(amountTwo));
            Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(amountThree));

        } else if (whichAmount == 2) {

            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(amountOne));
            Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(amountThree));

        } else {

            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(amountOne));
            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(amountTwo));

        }
    }

    // this is used, if you want to see how much you need to bet on each outcome to have a profit as intended
    private static void CalculateUsingProfitAmount(){
        ReadTheInputFields();

        double OA, OB, OC, amountOne, amountTwo, amountThree, profit, aTotal, amount;

        profit = Double.parseDouble(ProfitAmount_Amount);

        OA = Double.parseDouble(Odd1_Amount);
        OB = Double.parseDouble(Odd2_Amount);
        OC = Double.parseDouble(Odd3_Amount);

        amountOne = 1 / OA;
        amountTwo = 1 / OB;
        amountThree = 1 / OC;

        aTotal = amountOne + amountTwo + amountThree;
        // 1/aTotal - 1 is the profit per unit of total stake; with aTotal 0.8690 it is 0.1507, so
        // a profit of 15.07 needs 15.07 / 0.1507 = 100 in total.
        amount = 1 / aTotal;
        amount = amount - 1;

        amount = profit / amount;
        Utilities.EditTextField(Total, TotalAmountWatcher, decimalFormat.format(amount));

        CalculateUsingOddsOnly();

        // Splits the derived total by the same 1/odds shares as the total-amount calculation,
        // giving 38.36, 32.88 and 28.77 for the example odds.
        amountOne = amountOne * amount / aTotal;
        amountTwo = amountTwo * (amount ) / aTotal;
        amountThree = amountThree * (amount ) / aTotal;

        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(amountOne));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(amountTwo));
        Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(amountThree));
    }

    // this calculates how much you'll get if you make a 3 way bet. it's used to know your profit
    private static void CalculateUsingTotalAmount(){
        ReadTheInputFields();

        double amount, OA, OB, OC, amountOne, amountTwo, amountThree, profit, aTotal ;

        // The entered total drives everything; with odds 3.0, 3.5, 4.0 and total 100 the payout is
        // 115.07 whichever outcome wins.
        amount = Double.parseDouble(Total_Amount);

        OA = Double.parseDouble(Odd1_Amount);
        OB = Double.parseDouble(Odd2_Amount);
        OC = Double.parseDouble(Odd3_Amount);

        amountOne = 1 / OA;
        amountTwo = 1 / OB;
        amountThree = 1 / OC;

        aTotal = amountOne + amountTwo + amountThree;

        // Profit is the guaranteed payout minus the total stake, e.g. 115.07 - 100 = 15.07; it is
        // negative when aTotal exceeds 1.
        profit = amount / aTotal;
        profit = profit - amount;

        if (profit > 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (profit == 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (profit < 0.0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(profit));

        CalculateUsingOddsOnly();

        // Each stake is its outcome's share of the total, so stake times odds is the same payout
        // for every outcome.
        amountOne = amountOne * amount / aTotal;
        amountTwo = amountTwo * amount / aTotal;
        amountThree = amountThree * amount / aTotal;

        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(amountOne));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(amountTwo));
        Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(amountThree));
    }

    // shows the profit percentage implied by the three odds
    private static void CalculateUsingOddsOnly(){
        ReadTheInputFields();

        double OA, OB, OC, amountOne, amountTwo, amountThree, aTotal ;

        OA = Double.parseDouble(Odd1_Amount);
        OB = Double.parseDouble(Odd2_Amount);
        OC = Double.parseDouble(Odd3_Amount);

        amountOne = 1 / OA;
        amountTwo = 1 / OB;
        amountThree = 1 / OC;

        aTotal = amountOne + amountTwo + amountThree;

        // The percentage is (1/aTotal - 1) * 100; for aTotal 0.8690 that is 15.07%, and it goes
        // negative once the shares add up to more than 1.
        aTotal = 1 / aTotal;

        aTotal = aTotal - 1;
        aTotal /= 1;

        aTotal *= 100;

        if (aTotal > 0.0) {
            ProfitPercentage.setTextColor(Color.parseColor("#008000"));
        } else if (aTotal == 0.0) {
            ProfitPercentage.setTextColor(Color.parseColor("#000000"));
        } else if (aTotal < 0.0) {
            ProfitPercentage.setTextColor(Color.parseColor("#FF0000"));
        }

        // A plain TextView with no watcher, so it is set directly rather than through
        // Utilities.EditTextField.
        ProfitPercentage.setText(decimalFormat.format(aTotal)+"%");
    }

    // read the fields without commas; fractional odds are turned into decimal odds
    private static void ReadTheInputFields(){

        Total_Amount = Total.getText().toString();
        Total_Amount = Utilities.RemoveCommas(Total_Amount);

        Odd1_Amount = Odd1Num.getText().toString();
        Odd1_Amount = Utilities.RemoveCommas(Odd1_Amount);
        // Only the six odds parts are parsed in this method; the amount strings stay text, so an
        // empty amount field does not stop it. Empty or non-numeric odds text makes parseDouble
        // throw, which is why the watcher checks the odds before any calculation starts.
        double Num1 = Double.parseDouble(Odd1_Amount);
        Odd1_Amount = Odd1Den.getText().toString();
        Odd1_Amount = Utilities.RemoveCommas(Odd1_Amount);
        double Den1 = Double.parseDouble(Odd1_Amount);
        // Fractional odds become decimal odds as num/den + 1, e.g. 5/2 gives 3.5 and 1/1 gives
        // 2.0; the result is stored back as a string for the calculation methods to parse again.
        Odd1_Amount = Double.toString(((Num1 / Den1) + 1));

        Odd2_Amount = Odd2Num.getText().toString();
        Odd2_Amount = Utilities.RemoveCommas(Odd2_Amount);
        double Num2 = Double.parseDouble(Odd2_Amount);
        Odd2_Amount = Odd2Den.getText().toString();
        Odd2_Amount = Utilities.RemoveCommas(Odd2_Amount);
        double Den2 = Double.parseDouble(Odd2_Amount);
        Odd2_Amount = Double.toString(((Num2 / Den2) + 1));

        Odd3_Amount = Odd3Num.getText().toString();
        Odd3_Amount = Utilities.RemoveCommas(Odd3_Amount);
        double Num3 = Double.parseDouble(Odd3_Amount);
        Odd3_Amount = Odd3Den.getText().toString();
        Odd3_Amount = Utilities.RemoveCommas(Odd3_Amount);
        double Den3 = Double.parseDouble(Odd3_Amount);
        Odd3_Amount = Double.toString(((Num3 / Den3) + 1));

        Amount1_Amount = Amount1.getText().toString();
        Amount1_Amount = Utilities.RemoveCommas(Amount1_Amount);

        Amount2_Amount = Amount2.getText().toString();
        Amount2_Amount = Utilities.RemoveCommas(Amount2_Amount);

        Amount3_Amount = Amount3.getText().toString();
        Amount3_Amount = Utilities.RemoveCommas(Amount3_Amount);

        ProfitAmount_Amount = ProfitAmount.getText().toString();
        ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount_Amount);

        ProfitPercentage_Amount = ProfitPercentage.getText().toString();
        ProfitPercentage_Amount = Utilities.RemoveCommas(ProfitPercentage_Amount);

    }

    // there are multiple ways to use this calculator
    private static void ChooseCalculator() {

        // check what was the last edit text box that was edited
        switch (LastEdited) {
            case Amount1Field:
                // The field the user last edited wins when it has enough input. If it lacks input
                // but still has focus, the user is mid-edit (for instance has just cleared it), so
                // nothing is recomputed and other fields keep their values. Otherwise control
                // drops to the fixed order below.
                if (CheckNeededInput(Amount1)) {
                    CalculateUsingOneAmount(1);
                    return;
                } else if(Amount1.isFocused())
                    return;
                break;
            case Amount2Field:
                if (CheckNeededInput(Amount2)) {
                    CalculateUsingOneAmount(2);
                    return;
                } else if(Amount2.isFocused())
                    return;
                break;
            case Amount3Field:
                if (CheckNeededInput(Amount3)) {
                    CalculateUsingOneAmount(3);
                    return;
                } else if(Amount3.isFocused())
                    return;
                break;
            case ProfitAmountField:
                if (CheckNeededInput(ProfitAmount)) {
                    CalculateUsingProfitAmount();
                    return;
                } else if(ProfitAmount.isFocused())
                    return;
                break;
            case TotalAmountField:
                if (CheckNeededInput(Total)) {
                    CalculateUsingTotalAmount();
                    return;
                } else if(Total.isFocused())
                    return;
                break;
            default:
                break;
        }

        // if no box is being edited now, use this logic
        if (CheckNeededInput(Total)) {
            CalculateUsingTotalAmount();
        } else if (CheckNeededInput(ProfitAmount)) {
            CalculateUsingProfitAmount();
        } else if (CheckNeededInput(Amount1)) {
            CalculateUsingOneAmount(1);
        } else if (CheckNeededInput(Amount2)) {
            CalculateUsingOneAmount(2);
        } else if (CheckNeededInput(Amount3)) {
            CalculateUsingOneAmount(3);
        } else {
            CalculateUsingOddsOnly();
        }
    }

    // see if you have all the needed info to calculate things
    private static boolean CheckNeededInput(EditText OneAmount){
        // Six odds parts plus the one amount field the chosen calculation needs;
        // Utilities.CheckIfInputIsValid decides on all seven together.
        String[] AddList = {Odd1Num.getText().toString(), Odd2Num.getText().toString(), Odd3Num.getText().toString(),
                Odd1Den.getText().toString(), Odd2Den.getText().toString(), Odd3Den.getText().toString(),
                OneAmount.getText().toString()};

        return Utilities.CheckIfInputIsValid(AddList);
    }

    // specify which field you're watching for a change
    private static enum Editables {
        /**
         * Tags which watcher fired; each Odd constant covers both the numerator and denominator
         * field of one outcome.
         */
        Odd1Field, Odd2Field, Odd3Field, Amount1Field, Amount2Field, Amount3Field, ProfitAmountField, TotalAmountField
    }

    // for when you edit a text field
    private class ThreeWayWatcher implements TextWatcher {

        Editables Field;

        public ThreeWayWatcher (Editables whichField){
            Field = whichField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            //if any of the odds is being edited then don't consider it as the last edited field
            if(Field != Editables.Odd1Field && Field != Editables.Odd2Field && Field != Editables.Odd3Field)
                LastEdited = Field;

            // Only the odds are checked here; each calculation path in ChooseCalculator checks its
            // own amount field through CheckNeededInput.
            String[] AddList = {Odd1Num.getText().toString(), Odd2Num.getText().toString(), Odd3Num.getText().toString(),
                    Odd1Den.getText().toString(), Odd2Den.getText().toString(), Odd3Den.getText().toString()};

            // Runs on every keystroke, and each calculation writes several other fields, passing
            // their watchers along to Utilities.EditTextField.
            if(Utilities.CheckIfInputIsValid(AddList))
                ChooseCalculator();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // for when you pick another odds format in the spinner
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * False until the first callback, so the callback reporting the initial selection only
         * saves the preference and never swaps the screen.
         */
        boolean Changed = false;
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // save the user's format
            MainActivity.SavePreference("Odds", "OddsFormat", parent.getItemAtPosition(position).toString());

            // Only a later pick of Decimal replaces this screen with the decimal-odds calculator.
            if(Changed && position == 0)
                MainActivity.ChangeFragment(new ThreeWayDecimal());

            Changed = true;
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
    }


}
