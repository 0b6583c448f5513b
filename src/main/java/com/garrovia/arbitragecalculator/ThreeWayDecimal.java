/*
 * Turns three decimal odds into a three-way stake split, working from whichever figure the user
 * typed last: the total stake, the wanted profit, or one outcome's stake. Each odds is inverted
 * into an implied probability, and the sum of the three drives every result. The fragment stores
 * its views, text snapshots and watchers in static fields; onCreateView fills them, so the static
 * calculators only work after it has run. Text changes go through ThreeWayWatcher to
 * ChooseCalculator, which picks one calculator. Each calculator reads the fields again, writes the
 * figures it derives and then refreshes the percentage through CalculateUsingOddsOnly.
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

public class ThreeWayDecimal extends Fragment
{
    /**
     * Static, so every instance shares these views; each onCreateView call replaces them with the
     * views of the newest layout.
     */
    private static EditText Total;
    private static EditText Amount1;
    private static EditText Amount2;
    private static EditText Amount3;
    private static EditText Odd1;
    private static EditText Odd2;
    private static EditText Odd3;
    private static EditText ProfitAmount;
    private static TextView ProfitPercentage;
    private static Spinner OddsFormatSpinner;

    /**
     * Comma-free copies of the field texts that ReadTheInputFields takes; the calculators parse
     * these rather than the views.
     */
    private static String Total_Amount;
    private static String Amount1_Amount;
    private static String Amount2_Amount;
    private static String Amount3_Amount;
    private static String ProfitAmount_Amount;
    private static String ProfitPercentage_Amount;
    private static String Odd1_Amount;
    private static String Odd2_Amount;
    private static String Odd3_Amount;

    /**
     * One watcher per editable field, each tagged with its Editables value; the calculators pass
     * the matching watcher to Utilities.EditTextField along with the field they write.
     */
    private static ThreeWayWatcher TotalAmountWatcher;
    private static ThreeWayWatcher Amount1Watcher;
    private static ThreeWayWatcher Amount2Watcher;
    private static ThreeWayWatcher Amount3Watcher;
    private static ThreeWayWatcher ProfitAmountWatcher;
    private static ThreeWayWatcher Odd1Watcher;
    private static ThreeWayWatcher Odd2Watcher;
    private static ThreeWayWatcher Odd3Watcher;

    /**
     * The amount field the user changed most recently; odds edits never change it, so a new odds
     * value is recalculated from this field.
     */
    private static Editables LastEdited;
    private static DecimalFormat decimalFormat;

    /**
     * Names each field that has a watcher, so a watcher can report which field fired and
     * ChooseCalculator can switch on it.
     */
    private enum Editables
    {
        Odd1Field,
        Odd2Field,
        Odd3Field,
        Amount1Field,
        Amount2Field,
        Amount3Field,
        ProfitAmountField,
        TotalAmountField,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.threeway_decimal, container, false);

        Total = v.findViewById(R.id.ThreeWay_Total);
        Odd1 = v.findViewById(R.id.ThreeWay_Odd1);
        Odd2 = v.findViewById(R.id.ThreeWay_Odd2);
        Odd3 = v.findViewById(R.id.ThreeWay_Odd3);
        Amount1 = v.findViewById(R.id.ThreeWay_Amount1);
        Amount2 = v.findViewById(R.id.ThreeWay_Amount2);
        Amount3 = v.findViewById(R.id.ThreeWay_Amount3);
        ProfitAmount = v.findViewById(R.id.ThreeWay_Profit);
        ProfitPercentage = v.findViewById(R.id.ThreeWay_Percentage);
        OddsFormatSpinner = v.findViewById(R.id.OddsFormatSpinner);

        // The DecimalFormat groups thousands with US symbols, so 1234.567 shows as "1,234.57" in
        // every locale. This is why ReadTheInputFields strips commas before parsing.
        decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // Results are rounded to two decimals for display, e.g. 33.3333 shows as "33.33".
        decimalFormat.setMaximumFractionDigits(2);

        // Until the user edits an amount, odds changes are resolved as if the total had been
        // edited last.
        LastEdited = Editables.TotalAmountField;

        TotalAmountWatcher = new ThreeWayWatcher(Editables.TotalAmountField);
        ProfitAmountWatcher = new ThreeWayWatcher(Editables.ProfitAmountField);
        Odd1Watcher = new ThreeWayWatcher(Editables.Odd1Field);
        Odd2Watcher = new ThreeWayWatcher(Editables.Odd2Field);
        Odd3Watcher = new ThreeWayWatcher(Editables.Odd3Field);
        Amount1Watcher = new ThreeWayWatcher(Editables.Amount1Field);
        Amount2Watcher = new ThreeWayWatcher(Editables.Amount2Field);
        Amount3Watcher = new ThreeWayWatcher(Editables.Amount3Field);

        Total.addTextChangedListener(TotalAmountWatcher);
        ProfitAmount.addTextChangedListener(ProfitAmountWatcher);
        Odd1.addTextChangedListener(Odd1Watcher);
        Odd2.addTextChangedListener(Odd2Watcher);
        Odd3.addTextChangedListener(Odd3Watcher);
        Amount1.addTextChangedListener(Amount1Watcher);
        Amount2.addTextChangedListener(Amount2Watcher);
        Amount3.addTextChangedListener(Amount3Watcher);

        // Selects the first format before the listener is attached; the listener's Changed flag
        // copes with the callback for this initial selection.
        OddsFormatSpinner.setSelection(0);
        OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        return v;
    }

    /**
     * Saves each format choice and swaps to ThreeWayFraction for any selection after the first.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

        /**
         * False only until the first callback, so the selection made at start-up stores the
         * preference without leaving the fragment.
         */
        boolean Changed = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            // Passes the text of the chosen item to MainActivity.SavePreference under "Odds" and
            // "OddsFormat" on every call, the first one included.
            MainActivity.SavePreference("Odds","OddsFormat",parent.getItemAtPosition(pos).toString());

            if (Changed)
                MainActivity.ChangeFragment(new ThreeWayFraction());
            Changed = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }

    }

    /**
     * Starts a recalculation on every text change in its field, after recording which amount field
     * that was.
     */
    private class ThreeWayWatcher implements TextWatcher
    {
        Editables Field;

        public ThreeWayWatcher(Editables Field)
        {
            this.Field = Field;
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Only amount, profit and total fields count as the user's choice of input; odds edits
            // leave LastEdited on the previous one.
            if (Field != Editables.Odd1Field && Field != Editables.Odd2Field && Field != Editables.Odd3Field)
                LastEdited = Field;

            // Nothing is recalculated unless Utilities.CheckIfInputIsValid accepts all three odds
            // texts, so a half-typed odds leaves the other fields as they are.
            if(Utilities.CheckIfInputIsValid(new String[]{Odd1.getText().toString(), Odd2.getText().toString(), Odd3.getText().toString()}))
                ChooseCalculator();
        }
    }
    /**
     * Take the last amount and calculate the others.
     *
     * @param AmountNumber The last amount altered.
     */
    private static void CalculateUsingOneAmount(int AmountNumber)
    {

        ReadTheInputFields();

        double Oi1 = Double.parseDouble(Odd1_Amount);
        double Oi2 = Double.parseDouble(Odd2_Amount);
        double Oi3 = Double.parseDouble(Odd3_Amount);

        // Each inverted odds is the implied probability of that outcome, e.g. odds 4.0 gives 0.25.
        double Pi1 = 1/Oi1;
        double Pi2 = 1/Oi2;
        double Pi3 = 1/Oi3;

        double PiTotal = Pi1 + Pi2 + Pi3;

        double Xi = 1;

        if (AmountNumber == 1)
            Xi *= Pi1;
        else
        if (AmountNumber == 2)
            Xi *= Pi2;
        else
            Xi *= Pi3;

        // Xi is now the share of the total that the chosen outcome should take: with odds 4, 4 and
        // 4, 0.25 / 0.75 = 1/3.
        Xi/=PiTotal;

        double SmallAmount = 0;

        if(AmountNumber == 1)
            SmallAmount = Double.parseDouble(Amount1_Amount);
        else
        if(AmountNumber == 2)
            SmallAmount = Double.parseDouble(Amount2_Amount);
        else
            SmallAmount = Double.parseDouble(Amount3_Amount);

        // The known stake divided by its share gives the whole stake, e.g. 25 / (1/3) = 75.
        double Total = SmallAmount / Xi;

        Utilities.EditTextField(ThreeWayDecimal.Total, TotalAmountWatcher, decimalFormat.format(Total));

        // Any outcome returns Total / PiTotal, so profit is that minus the stake: 75 / 0.75 - 75 =
        // 25. The colour is green above zero, black at zero and red below.
        double Profit = Total / PiTotal - Total;

        if (Profit > 0)
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        else
            if (Profit == 0)
                ProfitAmount.setTextColor(Color.parseColor("#000000"));
            else
                if (Profit < 0)
                    ProfitAmount.setTextColor(Color.parseColor("#FF0000"));

        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(Profit));

        // Runs after Total and ProfitAmount are written, and reads every field again before it
        // sets the percentage.
        CalculateUsingOddsOnly();

        double BET1 = Total*Pi1/PiTotal;
        double BET2 = Total*Pi2/PiTotal;
        double BET3 = Total*Pi3/PiTotal;

        // The amount the user typed is not rewritten; only the other two stakes are filled, each
        // in proportion to its probability.
        if(AmountNumber == 1)
        {
            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(BET2));
            Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(BET3));
        }
        else
        if(AmountNumber == 2)
        {
            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(BET1));
            Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(BET3));
        }
        else
        {
            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(BET1));
            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(BET2));
        }
    }

    /**
     * Calculate total amount to bet according to the wanted profit amount.
     *
     */
    private static void CalculateUsingProfitAmount()
    {
        ReadTheInputFields();

        // Parses the profit text that ReadTheInputFields has just copied without commas.
        double ProfitAmount = Double.parseDouble(ProfitAmount_Amount);

        double Oi1 = Double.parseDouble(Odd1_Amount);
        double Oi2 = Double.parseDouble(Odd2_Amount);
        double Oi3 = Double.parseDouble(Odd3_Amount);

        double Pi1 = 1/Oi1;
        double Pi2 = 1/Oi2;
        double Pi3 = 1/Oi3;

        double PiTotal = Pi1+Pi2+Pi3;

        double Xi = 1/PiTotal;

        // Xi - 1 is the profit per unit staked, so the stake is profit divided by it: with odds 4,
        // 4 and 4, Xi = 4/3 and a profit of 25 needs 25 / (1/3) = 75. Odds whose probabilities sum
        // to exactly 1 make this divisor zero.
        double Total = ProfitAmount / (Xi-1);

        Utilities.EditTextField(ThreeWayDecimal.Total, TotalAmountWatcher, decimalFormat.format(Total));

        CalculateUsingOddsOnly();

        double BET1 = Total*Pi1/PiTotal;
        double BET2 = Total*Pi2/PiTotal;
        double BET3 = Total*Pi3/PiTotal;

        // All three stakes are derived here, since none of them was the input.
        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(BET1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(BET2));
        Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(BET3));
    }

    /**
     * Calculate the profit amount and the bets according to the total amount.
     *
     */
    private static void CalculateUsingTotalAmount()
    {
        ReadTheInputFields();

        double Total = Double.parseDouble(Total_Amount);

        double Oi1 = Double.parseDouble(Odd1_Amount);
        double Oi2 = Double.parseDouble(Odd2_Amount);
        double Oi3 = Double.parseDouble(Odd3_Amount);

        double Pi1 = 1/Oi1;
        double Pi2 = 1/Oi2;
        double Pi3 = 1/Oi3;

        double PiTotal = Pi1+Pi2+Pi3;

        // The same profit formula as in CalculateUsingOneAmount: a stake of 100 on odds 4, 4 and 4
        // gives 100 / 0.75 - 100 = 33.33.
        double Profit = Total/PiTotal-Total;

        if (Profit > 0)
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        else
            if (Profit == 0)
                ProfitAmount.setTextColor(Color.parseColor("#000000"));
            else
                if (Profit < 0)
                    ProfitAmount.setTextColor(Color.parseColor("#FF0000"));

        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(Profit));

        CalculateUsingOddsOnly();

        // Each stake is the total times that outcome's share of PiTotal, so every outcome returns
        // the same amount; 100 on odds 4, 4 and 4 gives 33.33 each.
        double BET1 = Total*Pi1/PiTotal;
        double BET2 = Total*Pi2/PiTotal;
        double BET3 = Total*Pi3/PiTotal;

        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(BET1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(BET2));
        Utilities.EditTextField(Amount3, Amount3Watcher, decimalFormat.format(BET3));
    }

    /**
     * Calculates the maximum profit percentage can get betting with those three odds.
     *
     */
    private static void CalculateUsingOddsOnly()
    {
        ReadTheInputFields();

        double Oi1 = Double.parseDouble(Odd1_Amount);
        double Oi2 = Double.parseDouble(Odd2_Amount);
        double Oi3 = Double.parseDouble(Odd3_Amount);

        double Pi1 = 1/Oi1;
        double Pi2 = 1/Oi2;
        double Pi3 = 1/Oi3;

        double PiTotal = Pi1+Pi2+Pi3;

        double Xi = 1/PiTotal;

        double Profit = Xi-1;
        // The return per unit staked minus the stake, as a percentage: odds 4, 4 and 4 give (1 /
        // 0.75 - 1) * 100 = 33.33%, and odds 3, 3 and 3 give 0%.
        double Percentage = Profit/1*100;

        if (Percentage > 0)
            ProfitPercentage.setTextColor(Color.parseColor("#008000"));
        else
        if (Percentage == 0)
            ProfitPercentage.setTextColor(Color.parseColor("#000000"));
        else
        if (Percentage < 0)
            ProfitPercentage.setTextColor(Color.parseColor("#FF0000"));

        ProfitPercentage.setText(decimalFormat.format(Percentage) + "%");
    }

    /**
     * Every calculator calls this first, so values written earlier in the same pass, such as
     * Total, are seen by the next calculator called.
     */
    private static void ReadTheInputFields()
    {
        Total_Amount = Utilities.RemoveCommas(Total.getText().toString());
        Odd1_Amount = Utilities.RemoveCommas(Odd1.getText().toString());
        Odd2_Amount = Utilities.RemoveCommas(Odd2.getText().toString());
        Odd3_Amount = Utilities.RemoveCommas(Odd3.getText().toString());
        Amount1_Amount = Utilities.RemoveCommas(Amount1.getText().toString());
        Amount2_Amount = Utilities.RemoveCommas(Amount2.getText().toString());
        Amount3_Amount = Utilities.RemoveCommas(Amount3.getText().toString());
        ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount.getText().toString()
        );
        ProfitPercentage_Amount = Utilities.RemoveCommas(ProfitPercentage.getText().toString());
    }

    /**
     * Prefers the field named by LastEdited; if that field lacks valid input, it stops when the
     * field has focus so the user can keep typing, and otherwise tries the fixed fallback order
     * below.
     */
    private static void ChooseCalculator()
    {
        switch(LastEdited)
        {
            case Amount1Field:
                // Succeeds only when the three odds and this amount together pass
                // CheckNeededInput.
                if(CheckNeededInput(Amount1))
                {
                    CalculateUsingOneAmount(1);
                    return;
                }
                else if (Amount1.isFocused())
                    return;
                // The last-edited field has no usable value and no focus, so control moves on to
                // the fallback order.
                break;
            case Amount2Field:
                if(CheckNeededInput(Amount2))
                {
                    CalculateUsingOneAmount(2);
                    return;
                }
                else if(Amount2.isFocused())
                    return;
                break;
            case Amount3Field:
                if(CheckNeededInput(Amount3))
                {
                    CalculateUsingOneAmount(3);
                    return;
                }
                else if (Amount3.isFocused())
                    return;
                break;
            case ProfitAmountField:
                if(CheckNeededInput(ProfitAmount))
                {
                    CalculateUsingProfitAmount();
                    return;
                }
                else if(ProfitAmount.isFocused())
                    return;
                break;
            case TotalAmountField:
                if(CheckNeededInput(Total))
                {
                    CalculateUsingTotalAmount();
                    return;
                }
                else if(Total.isFocused())
                    return;
                break;
        }
        // The fallback order is total, profit, Amount1, Amount2, Amount3; when none of them is
        // valid, only the percentage is computed from the odds.
        if(CheckNeededInput(Total))
            CalculateUsingTotalAmount();
        else if(CheckNeededInput(ProfitAmount))
            CalculateUsingProfitAmount();
        else if(CheckNeededInput(Amount1))
            CalculateUsingOneAmount(1);
        else if(CheckNeededInput(Amount2))
            CalculateUsingOneAmount(2);
        else if(CheckNeededInput(Amount3))
            CalculateUsingOneAmount(3);
        else CalculateUsingOddsOnly();
    }

    /**
     * Checks the three odds texts together with the one extra field passed in, so a calculator
     * runs only when all its inputs are accepted.
     */
    private static boolean CheckNeededInput(EditText ExceptionEditText)
    {
        return Utilities.CheckIfInputIsValid(new String[] { Odd1.getText().toString(), Odd2.getText().toString(), Odd3.getText().toString(), ExceptionEditText.getText().toString() });
    }
}
