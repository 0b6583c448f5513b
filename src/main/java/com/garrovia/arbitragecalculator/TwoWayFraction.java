/*
 * Two-outcome arbitrage calculator for fractional odds, entered as numerator and denominator per
 * outcome. Four odd boxes share two watchers, so any part of an odd counts as an edit of that odd,
 * and ChooseCalculator runs only once all four parts are valid. ReadTheInputFields turns each
 * fraction into a decimal odd and stores it as a string, so the Calculate methods use the same
 * decimal-odds arithmetic as TwoWayDecimal. Results go back to the fields through
 * Utilities.EditTextField, and every Calculate method ends its margin work in
 * CalculateUsingOddsOnly. The static widgets and state are set in onCreateView, which must run
 * first.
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
 * Shown in place of TwoWayDecimal when the spinner picks the fractional format, and replaced by it
 * when Decimal is picked.
 */
public class TwoWayFraction extends Fragment {
    /**
     * Static, so the static calculators always use the widgets of the view built most recently by
     * onCreateView.
     */
    private static EditText Total;

    /**
     * Each outcome's odd is split across a numerator box and a denominator box.
     */
    private static EditText Odd1Num;
    private static EditText Odd2Num;
    private static EditText Odd1Den;
    private static EditText Odd2Den;

    private static EditText Amount1;
    private static EditText Amount2;
    private static EditText ProfitAmount;
    private static TextView ProfitPercentage;
    private static Spinner OddsFormatSpinner;

    private static String Total_Amount;
    /**
     * Hold decimal odds derived from the fraction boxes, not raw text; the other strings are
     * comma-free copies of their fields.
     */
    private static String Odd1_Amount;
    private static String Odd2_Amount;
    private static String Amount1_Amount;
    private static String Amount2_Amount;
    private static String ProfitAmount_Amount;
    private static String ProfitPercentage_Amount;

    /**
     * Odd1Watcher and Odd2Watcher are each attached to both boxes of their fraction.
     */
    private static TwoWayWatcher TotalAmountWatcher;
    private static TwoWayWatcher ProfitAmountWatcher;
    private static TwoWayWatcher Odd1Watcher;
    private static TwoWayWatcher Odd2Watcher;
    private static TwoWayWatcher Amount1Watcher;
    private static TwoWayWatcher Amount2Watcher;

    /**
     * At most two fraction digits with US symbols, so output uses a dot and comma grouping, and
     * commas are stripped again before parsing.
     */
    private static DecimalFormat decimalFormat;

    private enum Editables { Odd1Field, Odd2Field, Amount1Field, Amount2Field, ProfitAmountField, TotalAmountField }
    /**
     * Only amount fields are recorded; starting at TotalAmountField makes odds-only edits
     * recompute from Total when it is valid.
     */
    private static Editables LastEdited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.twoway_fraction, viewGroup, false);

        Total = rootView.findViewById(R.id.TwoWay_Total);

        Odd1Num = rootView.findViewById(R.id.TwoWay_Odd1_Num);
        Odd2Num = rootView.findViewById(R.id.TwoWay_Odd2_Num);
        Odd1Den = rootView.findViewById(R.id.TwoWay_Odd1_Den);
        Odd2Den = rootView.findViewById(R.id.TwoWay_Odd2_Den);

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

        // Sharing one watcher per odd means editing either its numerator or denominator is treated
        // the same way.
        Odd1Num.addTextChangedListener(Odd1Watcher);
        Odd2Num.addTextChangedListener(Odd2Watcher);
        Odd1Den.addTextChangedListener(Odd1Watcher);
        Odd2Den.addTextChangedListener(Odd2Watcher);

        Amount1.addTextChangedListener(Amount1Watcher);
        Amount2.addTextChangedListener(Amount2Watcher);

        // Position 1 marks fractional odds; it is selected before the listener is attached.
        OddsFormatSpinner.setSelection(1);
        OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        return rootView;
    }

    /**
     * The first onItemSelected call only stores the chosen format, so the selection reported at
     * first layout does not switch fragments. Later calls for Decimal also change to TwoWayDecimal.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        boolean Changed = false;
        /**
         * Saves the selected format text, then switches only when pos is 0 and the first call has
         * already passed.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            MainActivity.SavePreference("Odds", "OddsFormat", parent.getItemAtPosition(pos).toString());
            if (true == Changed && 0 == pos)
            {
                MainActivity.ChangeFragment(new TwoWayDecimal());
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
                // Odd edits keep LastEdited, so changing a fraction recomputes from the amount the
                // user last typed.
                if (Field != Editables.Odd1Field && Field != Editables.Odd2Field) {
                    LastEdited = Field;
                }

                // All four fraction parts must pass before anything is computed, because
                // ReadTheInputFields parses every one of them.
                if (false == Utilities.CheckIfInputIsValid(new String[]{Odd1Num.getText().toString(), Odd2Num.getText().toString(),
                                                 Odd1Den.getText().toString(), Odd2Den.getText().toString()})) {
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
     * UsingAmount1 is 1 for Amount1, anything else means Amount2; only the other stake is written,
     * so the typed one keeps its text.
     */
    private static void CalculateUsingOneAmount(int UsingAmount1)
    {
        ReadTheInputFields();

        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        // Fractions 11/10 and 21/20 become odds 2.10 and 2.05, giving probabilities 0.47619 and
        // 0.48780 and a sum of 0.96400.
        double Probability1 = 1 / Odd1WR;
        double Probability2 = 1 / Odd2WR;

        double ProbabilityByBookie = Probability1 + Probability2;

        double ChancePercentage = 1;
        if (1 == UsingAmount1)
            ChancePercentage *= Probability1;
        else //UsingAmount2
            ChancePercentage *= Probability2;
        // Chosen outcome's share of the outlay: 0.47619 / 0.96400 = 0.49397 when UsingAmount1 is
        // 1.
        ChancePercentage /= ProbabilityByBookie;

        double Stake = 1;
        if (1 == UsingAmount1)
            Stake = Double.parseDouble(Amount1_Amount);
        else //UsingAmount2
            Stake = Double.parseDouble(Amount2_Amount);
        // A stake of 49.40 on outcome 1 implies a Total of 49.40 / 0.49397 ≈ 100.01.
        double Total = Stake / ChancePercentage;
        Utilities.EditTextField(TwoWayFraction.Total, TotalAmountWatcher, decimalFormat.format(Total));

        // Return minus outlay, about 3.73 here; the colour is green for profit, black for zero and
        // red for a loss.
        double ProfitEUR = Total / ProbabilityByBookie - Total;
        if (ProfitEUR > 0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (ProfitEUR == 0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (ProfitEUR < 0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(ProfitEUR));

        // Runs after Total and ProfitAmount are written, and re-reads every field before it
        // updates the percentage.
        CalculateUsingOddsOnly();

        // Stakes proportional to implied probability make both outcomes pay about 103.73 on a 100
        // outlay.
        double Stake1 = Total * Probability1 / ProbabilityByBookie;
        double Stake2 = Total * Probability2 / ProbabilityByBookie;
        if (1 == UsingAmount1) {
            Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
        } else { //UsingAmount2
            Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        }
    }

    /**
     * Fills Total, both stakes and the percentage from the typed profit; ProfitAmount itself is
     * left as typed.
     */
    private static void CalculateUsingProfitAmount()
    {
        ReadTheInputFields();

        double Profit = Double.parseDouble(ProfitAmount_Amount);
        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1 / Odd1WR;
        double Probability2 = 1 / Odd2WR;

        double ProbabilityByBookie = Probability1 + Probability2;
        // Margin per unit of outlay: 1 / 0.964 − 1 ≈ 0.0373.
        double ProfitPercentage = 1 / ProbabilityByBookie - 1;

        // Wanted profit 3.73 / 0.0373 gives an outlay close to 100.
        double Total = Profit / ProfitPercentage;
        Utilities.EditTextField(TwoWayFraction.Total, TotalAmountWatcher, decimalFormat.format(Total));

        CalculateUsingOddsOnly();

        double Stake1 = Total * Probability1 / ProbabilityByBookie;
        double Stake2 = Total * Probability2 / ProbabilityByBookie;
        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
    }

    /**
     * Fills ProfitAmount, both stakes and the percentage from the typed Total; Total itself is
     * left as typed.
     */
    private static void CalculateUsingTotalAmount()
    {
        ReadTheInputFields();

        double Total = Double.parseDouble(Total_Amount);
        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1 / Odd1WR;
        double Probability2 = 1 / Odd2WR;

        double ProfitEUR;
        double ProbabilityByBookie = Probability1 + Probability2;
        // With Total 100 and odds 2.10 / 2.05 this gives 100 / 0.964 − 100 ≈ 3.73.
        ProfitEUR = Total / ProbabilityByBookie - Total;

        if (ProfitEUR > 0) {
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
        } else if (ProfitEUR == 0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        } else if (ProfitEUR < 0) {
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));
        }
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher, decimalFormat.format(ProfitEUR));

        CalculateUsingOddsOnly();

        // Total 100 splits into about 49.40 and 50.60.
        double Stake1 = Total * Probability1 / ProbabilityByBookie;
        double Stake2 = Total * Probability2 / ProbabilityByBookie;
        Utilities.EditTextField(Amount1, Amount1Watcher, decimalFormat.format(Stake1));
        Utilities.EditTextField(Amount2, Amount2Watcher, decimalFormat.format(Stake2));
    }

    /**
     * Uses only the two odds; ChooseCalculator falls back to it when no amount field is valid.
     */
    private static void CalculateUsingOddsOnly()
    {
        ReadTheInputFields();

        double Odd1WR = Double.parseDouble(Odd1_Amount);
        double Odd2WR = Double.parseDouble(Odd2_Amount);

        double Probability1 = 1 / Odd1WR;
        double Probability2 = 1 / Odd2WR;

        double ProfitByPercentage;
        double ProbabilityByBookie = Probability1 + Probability2;
        // Margin as a percentage: (1 / 0.964 − 1) × 100 ≈ 3.73, set on the label as "3.73%".
        ProfitByPercentage = ((1 / ProbabilityByBookie) - 1) / 1 * 100;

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
     * Runs before each parse; the Calculate methods read these strings, not the widgets.
     */
    private static void ReadTheInputFields()
    {
        Total_Amount = Utilities.RemoveCommas(Total.getText().toString());

        // Fractional odds (num/den) are converted to decimal odds
        double Odd = Double.parseDouble(Utilities.RemoveCommas(Odd1Num.getText().toString()))
                /Double.parseDouble(Utilities.RemoveCommas(Odd1Den.getText().toString())) + 1;
        // 11/10 becomes 1.1 + 1 = 2.1, stored as the string "2.1" for the later parse.
        Odd1_Amount = Double.toString(Odd);

        Odd = Double.parseDouble(Utilities.RemoveCommas(Odd2Num.getText().toString()))
                /Double.parseDouble(Utilities.RemoveCommas(Odd2Den.getText().toString())) + 1;
        Odd2_Amount = Double.toString(Odd);

        Amount1_Amount = Utilities.RemoveCommas(Amount1.getText().toString());
        Amount2_Amount = Utilities.RemoveCommas(Amount2.getText().toString());
        ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount.getText().toString());
        ProfitPercentage_Amount = Utilities.RemoveCommas(ProfitPercentage.getText().toString());
    }

    /**
     * Same choice as in TwoWayDecimal: the last-edited amount first, then Total, ProfitAmount,
     * Amount1, Amount2, then the odds alone.
     */
    private static void ChooseCalculator()
    {
        switch (LastEdited)
        {
            // An invalid last-edited field that still has focus stops the update, so a half-typed
            // or cleared value does not trigger rewrites of other fields.
            case Amount1Field:
                if (true == CheckNeededInput(Amount1)) {
                    CalculateUsingOneAmount(1);
                    return;
                }
                else if (Amount1.isFocused())
                    return;
                break;
            case Amount2Field:
                if (true == CheckNeededInput(Amount2)) {
                    CalculateUsingOneAmount(2);
                    return;
                }
                else if (Amount2.isFocused())
                    return;
                break;
            case ProfitAmountField:
                if (true == CheckNeededInput(ProfitAmount)) {
                    CalculateUsingProfitAmount();
                    return;
                }
                else if (ProfitAmount.isFocused())
                    return;
                break;
            case TotalAmountField:
                if (true == CheckNeededInput(Total)) {
                    CalculateUsingTotalAmount();
                    return;
                }
                else if (Total.isFocused())
                    return;
                break;
            default:
                break;
        }

        // Reached only when the last-edited field is invalid and not focused; the first valid
        // field in this order becomes the source.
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
     * True only when all four fraction parts and Target pass Utilities.CheckIfInputIsValid
     * together.
     */
    private static boolean CheckNeededInput(EditText Target)
    {
        return Utilities.CheckIfInputIsValid(new String[]{Odd1Num.getText().toString(),    Odd2Num.getText().toString(),
                                   Target.getText().toString(),     Odd1Den.getText().toString(),
                                   Odd2Den.getText().toString(),    Target.getText().toString()});
    }
}
