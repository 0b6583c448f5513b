/*
 * Two-outcome arbitrage calculator for decimal odds: typing in any field recomputes the other
 * fields from the two odds and one chosen amount. Each editable field has a TwoWayWatcher that
 * records which amount field was edited last, checks both odds and calls ChooseCalculator, which
 * picks one of four Calculate methods. Every Calculate method first refreshes the static string
 * copies of the fields through ReadTheInputFields, writes its results back through
 * Utilities.EditTextField, and calls CalculateUsingOddsOnly for the margin. All widget references
 * and state are static, so onCreateView must run before any calculation.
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

/**
 * The spinner swaps this fragment for TwoWayFraction, where each odd is entered as numerator and
 * denominator.
 */
public class TwoWayDecimal extends Fragment {
    /**
     * These static references are reassigned on every onCreateView, so the static calculators act
     * on the most recently created view.
     */
    private static EditText Total;
    private static EditText Odd1;
    private static EditText Odd2;
    private static EditText Amount1;
    private static EditText Amount2;
    private static EditText ProfitAmount;
    private static TextView ProfitPercentage;
    private static Spinner OddsFormatSpinner;

    /**
     * Comma-free text of each field, refreshed by ReadTheInputFields at the start of every
     * Calculate method and parsed from there.
     */
    private static String Total_Amount;
    private static String Odd1_Amount;
    private static String Odd2_Amount;
    private static String Amount1_Amount;
    private static String Amount2_Amount;
    private static String ProfitAmount_Amount;
    private static String ProfitPercentage_Amount;

    /**
     * One watcher per field; the same instance is handed to Utilities.EditTextField whenever code
     * writes that field.
     */
    private static TwoWayWatcher TotalAmountWatcher;
    private static TwoWayWatcher ProfitAmountWatcher;
    private static TwoWayWatcher Odd1Watcher;
    private static TwoWayWatcher Odd2Watcher;
    private static TwoWayWatcher Amount1Watcher;
    private static TwoWayWatcher Amount2Watcher;

    /**
     * Formats every computed value with at most two fraction digits; US symbols give a dot as
     * decimal point and a comma as grouping separator, which is why ReadTheInputFields strips
     * commas before parsing.
     */
    private static DecimalFormat decimalFormat;

    /**
     * Odd1Field and Odd2Field never become LastEdited; the other four name the source a
     * recalculation starts from.
     */
    private enum Editables { Odd1Field, Odd2Field, Amount1Field, Amount2Field, ProfitAmountField, TotalAmountField }
    /**
     * Starts as TotalAmountField, so editing only the odds recomputes from Total when Total holds
     * valid input.
     */
    private static Editables LastEdited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.twoway_decimal, viewGroup, false);

        Total = rootView.findViewById(R.id.TwoWay_Total);
        Odd1 = rootView.findViewById(R.id.TwoWay_Odd1);
        Odd2 = rootView.findViewById(R.id.TwoWay_Odd2);
        Amount1 = rootView.findViewById(R.id.TwoWay_Amount1);
        Amount2 = rootView.findViewById(R.id.TwoWay_Amount2);
        ProfitAmount = rootView.findViewById(R.id.TwoWay_Profit);
        ProfitPercentage = rootView.findViewById(R.id.TwoWay_Percentage);
        OddsFormatSpinner = rootView.findViewById(R.id.OddsFormatSpinner);

        decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMaximumFractionDigits(2);

        LastEdited = Editables.TotalAmountField;

        TotalAmountWatcher = new TwoWayWatcher(Editables.TotalAmountField);
        ProfitAmountWatcher = new TwoWayWatcher(Editables.ProfitAmountField);
        Odd1Watcher = new TwoWayWatcher(Editables.Odd1Field);
        Odd2Watcher = new TwoWayWatcher(Editables.Odd2Field);
        Amount1Watcher = new TwoWayWatcher(Editables.Amount1Field);
        Amount2Watcher = new TwoWayWatcher(Editables.Amount2Field);

        Total.addTextChangedListener(TotalAmountWatcher);
        ProfitAmount.addTextChangedListener(ProfitAmountWatcher);
        Odd1.addTextChangedListener(Odd1Watcher);
        Odd2.addTextChangedListener(Odd2Watcher);
        Amount1.addTextChangedListener(Amount1Watcher);
        Amount2.addTextChangedListener(Amount2Watcher);

        // Selection 0 marks decimal odds; the listener is attached after this, so its first call
        // only saves the preference.
        OddsFormatSpinner.setSelection(0);
        OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        return rootView;
    }

    /**
     * Saves the selected item's text under "Odds"/"OddsFormat"; the first call only sets Changed,
     * and every later call switches to TwoWayFraction without checking pos.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        boolean Changed = false;
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            MainActivity.SavePreference("Odds", "OddsFormat", parent.getItemAtPosition(pos).toString());
            if (true == Changed)
            {
                MainActivity.ChangeFragment(new TwoWayFraction());
            }
            Changed= true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    private class TwoWayWatcher implements TextWatcher {
        Editables Field;
        public TwoWayWatcher(Editables mField){
            Field = mField;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            {
                // Odd edits leave LastEdited unchanged, so new odds re-run the calculation from
                // the amount the user typed last.
                if (Field != Editables.Odd1Field && Field != Editables.Odd2Field) {
                    LastEdited = Field;
                }

                // Nothing is recomputed until both odds pass Utilities.CheckIfInputIsValid; the
                // odd parses in the Calculate methods depend on this.
                if (false == Utilities.CheckIfInputIsValid(new String[]{Odd1.getText().toString(), Odd2.getText().toString()})) {
                    return;
                }

                ChooseCalculator();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * UsingAmount1 is 1 for Amount1 and any other value for Amount2. Only the opposite stake is
     * written, so the typed stake keeps its text.
     */
    private static void CalculateUsingOneAmount(int UsingAmount1)
    {
        ReadTheInputFields();

        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        // Implied probability of each outcome: odds 2.10 and 2.05 give 0.47619 and 0.48780, so
        // ProbabilityByBookie is 0.96400.
        double Probability1 = 1.0 / Odd1WR;
        double Probability2 = 1.0 / Odd2WR;

        double ProbabilityByBookie = Probability1 + Probability2;

        // Share of the whole outlay placed on the chosen outcome: 0.47619 / 0.96400 = 0.49397 for
        // Amount1.
        double ChancePercentage = 1.0;
        if (1 == UsingAmount1)
            ChancePercentage *= Probability1;
        else //UsingAmount2
            ChancePercentage *= Probability2;
        ChancePercentage /= ProbabilityByBookie;

        double Stake = 1.0;
        if (1 == UsingAmount1)
            Stake = Double.parseDouble(Amount1_Amount);
        else //UsingAmount2
            Stake = Double.parseDouble(Amount2_Amount);
        // Scales the known stake up to the whole outlay: 49.40 / 0.49397 ≈ 100.01.
        double Total = Stake/ChancePercentage;
        Utilities.EditTextField(TwoWayDecimal.Total, TotalAmountWatcher, decimalFormat.format(Total));

        // Equal return on either outcome minus outlay: 100 / 0.964 − 100 ≈ 3.73, shown in green;
        // zero is black and a loss is red.
        double ProfitEUR = Total/ProbabilityByBookie - Total;
        if (ProfitEUR > 0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (ProfitEUR == 0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (ProfitEUR < 0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(ProfitEUR));

        // Re-reads the fields, which now hold the new Total and profit, and refreshes the
        // percentage label.
        CalculateUsingOddsOnly();

        // Stakes proportional to implied probability pay the same whichever outcome wins: 49.40 ×
        // 2.10 ≈ 50.60 × 2.05 ≈ 103.73.
        double Stake1 = Total * Probability1/ProbabilityByBookie;
        double Stake2 = Total * Probability2/ProbabilityByBookie;
        if (1 == UsingAmount1) {
            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
        } else { //UsingAmount2
            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        }
    }

    /**
     * Works backwards from a wanted profit to fill Total, both stakes and the percentage;
     * ProfitAmount itself is not rewritten.
     */
    private static void CalculateUsingProfitAmount()
    {
        ReadTheInputFields();

        double Profit = Double.parseDouble(ProfitAmount_Amount);
        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1.0 / Odd1WR;
        double Probability2 = 1.0 / Odd2WR;

        double ProbabilityByBookie = Probability1 + Probability2;
        // Margin as a fraction of outlay: 1 / 0.964 − 1 ≈ 0.0373.
        double ProfitPercentage = 1.0 / ProbabilityByBookie -1.0;

        // A profit of 3.73 divided by 0.0373 gives a Total near 100.
        double Total = Profit/ProfitPercentage;
        Utilities.EditTextField(TwoWayDecimal.Total, TotalAmountWatcher, decimalFormat.format(Total));

        CalculateUsingOddsOnly();

        double Stake1 = Total * Probability1/ProbabilityByBookie;
        double Stake2 = Total * Probability2/ProbabilityByBookie;
        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
    }

    /**
     * Splits the typed Total across both outcomes and fills ProfitAmount, both stakes and the
     * percentage; Total itself is not rewritten.
     */
    private static void CalculateUsingTotalAmount()
    {
        ReadTheInputFields();

        double Total = Double.parseDouble(Total_Amount);
        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1.0 / Odd1WR;
        double Probability2 = 1.0 / Odd2WR;

        double ProfitEUR = 0.0;
        double ProbabilityByBookie = Probability1+Probability2;
        ProfitEUR = Total/ProbabilityByBookie - Total;

        if (ProfitEUR > 0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (ProfitEUR == 0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (ProfitEUR < 0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(ProfitEUR));

        CalculateUsingOddsOnly();

        double Stake1 = Total * Probability1/ProbabilityByBookie;
        double Stake2 = Total * Probability2/ProbabilityByBookie;
        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
    }

    /**
     * Needs only the odds; it is the last fallback of ChooseCalculator and the final margin step
     * of the other three methods.
     */
    private static void CalculateUsingOddsOnly()
    {
        ReadTheInputFields();

        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1.0 / Odd1WR;
        double Probability2 = 1.0 / Odd2WR;

        double ProfitByPercentage = 0.0;
        double ProbabilityByBookie = Probability1 + Probability2;
        // Percentage return on outlay: (1 / 0.964 − 1) × 100 ≈ 3.73, displayed as "3.73%".
        ProfitByPercentage = ((1.0 / ProbabilityByBookie) - 1.0) / 1.0 * 100.0;

        if (ProfitByPercentage > 0) {
            ProfitPercentage.setTextColor(Color.parseColor("#008000"));
        } else if (ProfitByPercentage == 0) {
            ProfitPercentage.setTextColor(Color.parseColor("#000000"));
        } else if (ProfitByPercentage < 0) {
            ProfitPercentage.setTextColor(Color.parseColor("#FF0000"));
        }
        ProfitPercentage.setText(decimalFormat.format(ProfitByPercentage) + "%");
    }

    /**
     * Must run before each parse, because the Calculate methods parse only these strings and never
     * read the widgets directly.
     */
    private static void ReadTheInputFields() {
        Total_Amount = Utilities.RemoveCommas(Total.getText().toString());
        Odd1_Amount = Utilities.RemoveCommas(Odd1.getText().toString());
        Odd2_Amount = Utilities.RemoveCommas(Odd2.getText().toString());
        Amount1_Amount = Utilities.RemoveCommas(Amount1.getText().toString());
        Amount2_Amount = Utilities.RemoveCommas(Amount2.getText().toString());
        ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount.getText().toString());
        ProfitPercentage_Amount = Utilities.RemoveCommas(ProfitPercentage.getText().toString());
    }

    /**
     * Prefers the field the user edited last, then falls back in a fixed order: Total,
     * ProfitAmount, Amount1, Amount2, then the odds alone.
     */
    private static void ChooseCalculator()
    {
        switch (LastEdited) {
            case Amount1Field:
                if (true == CheckNeededInput(Amount1)) {
                    CalculateUsingOneAmount(1);
                    return;
                }
                // If the last-edited field is invalid but still focused, the user is mid-entry,
                // for example has just cleared it, so no field is overwritten.
                if (Amount1.isFocused())
                    return;
                break;
            case Amount2Field:
                if (true == CheckNeededInput(Amount2)) {
                    CalculateUsingOneAmount(2);
                    return;
                }
                if (Amount2.isFocused())
                    return;
                break;
            case ProfitAmountField:
                if (true == CheckNeededInput(ProfitAmount)) {
                    CalculateUsingProfitAmount();
                    return;
                }
                if (ProfitAmount.isFocused())
                    return;
                break;
            case TotalAmountField:
                if (true == CheckNeededInput(Total)) {
                    CalculateUsingTotalAmount();
                    return;
                }
                if (Total.isFocused())
                    return;
                break;
            default:
                break;
        }

        // Reached when the last-edited field is invalid and unfocused; the first field in this
        // order with valid input becomes the source.
        if (true == CheckNeededInput(Total)) {
            CalculateUsingTotalAmount();
        } else if (true == CheckNeededInput(ProfitAmount)) {
            CalculateUsingProfitAmount();
        } else if (true == CheckNeededInput(Amount1)) {
            CalculateUsingOneAmount(1);
        } else if (true == CheckNeededInput(Amount2)) {
            CalculateUsingOneAmount(2);
        } else CalculateUsingOddsOnly();
    }

    /**
     * True only when both odds and Target pass Utilities.CheckIfInputIsValid together.
     */
    private static boolean CheckNeededInput(EditText Target) {
        return Utilities.CheckIfInputIsValid(new String[]{Odd1.getText().toString(), Odd2.getText().toString(), Target.getText().toString()});
    }
}
