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
 * Four-outcome calculator that takes each odd as a numerator and a denominator. Total, profit and
 * the four amounts each act as input or output, depending on which of them the user edited last.
 */
public class FourWayFraction extends Fragment {

    /**
     * These fields are static so the static calculators can reach them. Each onCreateView
     * overwrites them with the newest view's widgets.
     */
    private static EditText
            Odd1Num,
            Odd2Num,
            Odd3Num,
            Odd4Num,
            Odd1Den,
            Odd2Den,
            Odd3Den,
            Odd4Den,
            Total,
            ProfitAmount,
            Amount1,
            Amount2,
            Amount3,
            Amount4
    ;
    private static String
            Odd1_Amount,
            Odd2_Amount,
            Odd3_Amount,
            Odd4_Amount,
            Total_Amount,
            ProfitPercentage_Amount,
            ProfitAmount_Amount,
            Amount1_Amount,
            Amount2_Amount,
            Amount3_Amount,
            Amount4_Amount
    ;
    private static TextView ProfitPercentage;
    private static DecimalFormat decimalFormat;
    private static FourWayWatcher
            Odd1Watcher,
            Odd2Watcher,
            Odd3Watcher,
            Odd4Watcher,
            TotalAmountWatcher,
            ProfitAmountWatcher,
            Amount1Watcher,
            Amount2Watcher,
            Amount3Watcher,
            Amount4Watcher
    ;
    /**
     * Edits to the odds never change this, so changing an odd recalculates from whichever total,
     * profit or amount the user typed last. Each new view resets it to TotalAmountField, so empty
     * outputs fall back to the total calculator.
     */
    private static Editables LastEdited;
    private static Spinner OddsFormatSpinner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View FragView = inflater.inflate(R.layout.fourway_fraction, container, false);

        //Assign the different text boxes into variables for easier usability
        Total = FragView.findViewById(R.id.FourWay_Total);
        Odd1Num = FragView.findViewById(R.id.FourWay_Odd1_Num);
        Odd2Num = FragView.findViewById(R.id.FourWay_Odd2_Num);
        Odd3Num = FragView.findViewById(R.id.FourWay_Odd3_Num);
        Odd4Num = FragView.findViewById(R.id.FourWay_Odd4_Num);
        Odd1Den = FragView.findViewById(R.id.FourWay_Odd1_Den);
        Odd2Den = FragView.findViewById(R.id.FourWay_Odd2_Den);
        Odd3Den = FragView.findViewById(R.id.FourWay_Odd3_Den);
        Odd4Den = FragView.findViewById(R.id.FourWay_Odd4_Den);
        Amount1 = FragView.findViewById(R.id.FourWay_Amount1);
        Amount2 = FragView.findViewById(R.id.FourWay_Amount2);
        Amount3 = FragView.findViewById(R.id.FourWay_Amount3);
        Amount4 = FragView.findViewById(R.id.FourWay_Amount4);
        ProfitAmount = FragView.findViewById(R.id.FourWay_Profit);
        ProfitPercentage = FragView.findViewById(R.id.FourWay_Percentage);
        OddsFormatSpinner = FragView.findViewById(R.id.OddsFormatSpinner);

        //A variable for formatting the field text
        decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // Displays at most two decimals, so 1234.567 shows as 1,234.57. The grouping commas are
        // why reads strip commas first.
        decimalFormat.setMaximumFractionDigits(2);

        //We set TotalAmountField as the last edited to draw the correct calculator when
        //input fields are empty
        LastEdited = Editables.TotalAmountField;

        //Watcher values (the Editables enum value depends on the text field the watcher is in)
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

        //Add watcher to each of the text fields that change depending on the text area we want
        Total.addTextChangedListener(TotalAmountWatcher);
        ProfitAmount.addTextChangedListener(ProfitAmountWatcher);
        Odd1Num.addTextChangedListener(Odd1Watcher);
        Odd2Num.addTextChangedListener(Odd2Watcher);
        Odd3Num.addTextChangedListener(Odd3Watcher);
        Odd4Num.addTextChangedListener(Odd4Watcher);
        // Numerator and denominator share one watcher, because both parts describe the same odd
        // and map to one Editables value.
        Odd1Den.addTextChangedListener(Odd1Watcher);
        Odd2Den.addTextChangedListener(Odd2Watcher);
        Odd3Den.addTextChangedListener(Odd3Watcher);
        Odd4Den.addTextChangedListener(Odd4Watcher);
        Amount1.addTextChangedListener(Amount1Watcher);
        Amount2.addTextChangedListener(Amount2Watcher);
        Amount3.addTextChangedListener(Amount3Watcher);
        Amount4.addTextChangedListener(Amount4Watcher);

        // Position 1 is selected on every creation of this fragment.
        OddsFormatSpinner.setSelection(1);
        OddsFormatSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        return FragView;
    }

    //This class will help us know which text field we are currently in
    private class FourWayWatcher implements TextWatcher{
        /**
         * The field this watcher serves. On each change, onTextChanged stores it as LastEdited
         * unless it is an odd. It then recalculates only if all eight odd parts are valid, and
         * otherwise does nothing.
         */
        Editables Field;

        //Constructor - whichever field we send, we assign it to Field
        public FourWayWatcher(Editables field){
            Field = field;
        }

        //This method will trigger every time the text within the EditText box changes
        public void onTextChanged(CharSequence s, int start, int before, int count){
            //We only save the last edited if it is one of the non-Odds fields
            if((Field != Editables.Odd1Field) && (Field != Editables.Odd2Field) &&
                    (Field != Editables.Odd3Field) && (Field != Editables.Odd4Field))
                LastEdited = Field;

            //Whenever the user changes the input, we make sure the former input is correct.
            if(Utilities.CheckIfInputIsValid(new String[] {
                    Odd1Num.getText().toString(),
                    Odd2Num.getText().toString(),
                    Odd3Num.getText().toString(),
                    Odd4Num.getText().toString(),
                    Odd1Den.getText().toString(),
                    Odd2Den.getText().toString(),
                    Odd3Den.getText().toString(),
                    Odd4Den.getText().toString()
            }))
                //If the former input is correct, then we check whether the latter needed input
                //is present. If both former and latter input is in order, it will draw the
                //appropriate calculator for the latest edition and run its calculation logic.
                ChooseCalculator();
        }

        //This method must be overridden in order for the class to be implemented. We don't use
        //it, so we leave it empty
        public void afterTextChanged(Editable s){
        }

        //Same as above.
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }
    }

    //Identifies the text field a watcher is attached to
    private enum Editables {
        /**
         * There is one value per odd rather than per numerator and denominator box, which is why
         * the enum has ten values for fourteen fields.
         */
        Odd1Field,
        Odd2Field,
        Odd3Field,
        Odd4Field,
        Amount1Field,
        Amount2Field,
        Amount3Field,
        Amount4Field,
        ProfitAmountField,
        TotalAmountField
    }

    //Calculation logic for when one of the amount fields (1 to 4) was edited last.
    private static void CalculateUsingOneAmount(int amount){
        //First, we get the values in each text field and place them in their corresponding variable
        ReadTheInputFields();

        //Parse the values that will be used for calculation
        double odd1 = Double.parseDouble(Odd1_Amount);
        double odd2 = Double.parseDouble(Odd2_Amount);
        double odd3 = Double.parseDouble(Odd3_Amount);
        double odd4 = Double.parseDouble(Odd4_Amount);

        //Place the Odds in a variable where they can be used inside the calculation formula
        double o1 = 1 / odd1;
        double o2 = 1 / odd2;
        double o3 = 1 / odd3;
        double o4 = 1 / odd4;

        //Add the Odds as required by formula
        double divisor = o1 + o2 + o3 + o4;

        //Place the value of the double bet in its place on the numerator
        double d = 1;

        //In this scenario, the numerator is a variable between the double bet and various Odds
        if(amount == 1)
            d = d * o1;     //If our one amount is in Odd1, we multiply it with the double bet
        else if(amount == 2)
            d = d * o2;     //Same as above
        else if(amount == 3)
            d = d * o3;     //Same as above
        else
            d = d * o4;     //If our one amount is in Odd4

        //Completing the numerator after multiplying it with the appropriate value
        double numerator = d / divisor;

        //Here, we place the one amount we have into its corresponding variable
        double amt = 0.0;
        // Amount values other than 1, 2 and 3 all read Amount4. Since numerator = o_k / divisor is
        // this bet's share of the total, total = amt / numerator. With every odd at 5.0 the share
        // is 0.2 / 0.8 = 0.25, so an entered amount of 25 gives a total of 100.
        if(amount == 1)
            amt = Double.parseDouble(Amount1_Amount);       //Applied if the value is in Amount1
        else if(amount == 2)
            amt = Double.parseDouble(Amount2_Amount);       //Same
        else if(amount == 3)
            amt = Double.parseDouble(Amount3_Amount);       //Same
        else
            amt = Double.parseDouble(Amount4_Amount);       //Same

        //Calculate the Total amount
        double total = amt / numerator;

        //Edit the text field and get it displayed in the interface
        Utilities.EditTextField(Total, TotalAmountWatcher,
                decimalFormat.format(total));

        //Calculate the profit
        double profitamount = total / divisor - total;

        //The text color of the profit is green if it's positive
        if (profitamount > 0.0)
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
            //The text color of the profit is black if it is 0
        else if (profitamount == 0) {
            // Exact comparison with zero. A NaN profit fails all three tests, so the previous
            // colour is left in place.
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        }
        //The text color of the profit is red if it is below 0
        else if (profitamount < 0)
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));

        //Set the profit in its text field
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher,
                decimalFormat.format(profitamount));

        //Calculate percentage from odds
        CalculateUsingOddsOnly();

        //Place the calculated amounts in their respective variables
        double amount1 = (o1 * total) / divisor;
        // Stakes are split in proportion to 1 / odd, so every outcome pays the same total /
        // divisor. With every odd at 5.0 and a total of 100, each stake is 25 and each pays 125, a
        // profit of 25.
        double amount2 = (o2 * total) / divisor;
        double amount3 = (o3 * total) / divisor;
        double amount4 = (o4 * total) / divisor;


        // Set the calculated amounts to the empty editText views (all but the originally
        // entered one)
        if (amount == 1) {
            //Editing the text fields and getting them to display on the interface
            Utilities.EditTextField(Amount2, Amount2Watcher,
                    decimalFormat.format(amount2));
            // The amount that drove the calculation is never written back, so the user's entry in
            // that field stays exactly as typed rather than being replaced by its formatted value.
            Utilities.EditTextField(Amount3, Amount3Watcher,
                    decimalFormat.format(amount3));
            Utilities.EditTextField(Amount4, Amount4Watcher,
                    decimalFormat.format(amount4));
        }
        else if (amount == 2)
        {
            //Editing the text fields and getting them to display on the interface
            Utilities.EditTextField(Amount1, Amount1Watcher,
                    decimalFormat.format(amount1));
            Utilities.EditTextField(Amount3, Amount3Watcher,
                    decimalFormat.format(amount3));
            Utilities.EditTextField(Amount4, Amount4Watcher,
                    decimalFormat.format(amount4));
        }
        else if (amount == 3)
        {
            //Editing the text fields and getting them to display on the interface
            Utilities.EditTextField(Amount1, Amount1Watcher,
                    decimalFormat.format(amount1));
            Utilities.EditTextField(Amount2, Amount2Watcher,
                    decimalFormat.format(amount2));
            Utilities.EditTextField(Amount4, Amount4Watcher,
                    decimalFormat.format(amount4));
        }
        else
        {
            //Editing the text fields and getting them to display on the interface
            Utilities.EditTextField(Amount1, Amount1Watcher,
                    decimalFormat.format(amount1));
            Utilities.EditTextField(Amount2, Amount2Watcher,
                    decimalFormat.format(amount2));
            Utilities.EditTextField(Amount3, Amount3Watcher,
                    decimalFormat.format(amount3));
        }

    }

    //Calculation logic for when the editables variable has the ProfitAmountField value assigned.
    private static void CalculateUsingProfitAmount(){
        //Read the values from the text fields starting at the top
        ReadTheInputFields();

        //Parse the profit amount so it can be used in calculations
        double profitamount = Double.parseDouble(ProfitAmount_Amount);

        //Parse the odds as we will use them in the calculation below
        double odd1 = Double.parseDouble(Odd1_Amount);
        double odd2 = Double.parseDouble(Odd2_Amount);
        double odd3 = Double.parseDouble(Odd3_Amount);
        double odd4 = Double.parseDouble(Odd4_Amount);

        //Place the Odds in a variable where they can be used inside the calculation formula
        double o1 = 1 / odd1;
        // Each o is an implied share 1 / odd, and their sum is the divisor. The total is then
        // derived from profit = total / divisor - total. With every odd at 5.0 the divisor is 0.8,
        // so a profit of 25 gives 25 / (1.25 - 1) = 100. A divisor of exactly 1 makes that
        // denominator zero, and double division then yields Infinity or NaN instead of throwing.
        double o2 = 1 / odd2;
        double o3 = 1 / odd3;
        double o4 = 1 / odd4;

        //Add the Odds as required by formula
        double divisor = o1 + o2 + o3 + o4;

        //Derive the total stake from the profit
        double total = profitamount / (1 / divisor - 1);

        //Edit the text field and display it on the interface
        Utilities.EditTextField(Total, TotalAmountWatcher,
                decimalFormat.format(total));

        //Calculate percentage from odds
        CalculateUsingOddsOnly();

        //Place the calculated amounts in their respective variables
        double amount1 = (o1 * total) / divisor;
        double amount2 = (o2 * total) / divisor;
        double amount3 = (o3 * total) / divisor;
        double amount4 = (o4 * total) / divisor;


        //Editing the text fields and getting them to display on the interface
        Utilities.EditTextField(Amount1, Amount1Watcher,
                decimalFormat.format(amount1));
        Utilities.EditTextField(Amount2, Amount2Watcher,
                decimalFormat.format(amount2));
        Utilities.EditTextField(Amount3, Amount3Watcher,
                decimalFormat.format(amount3));
        Utilities.EditTextField(Amount4, Amount4Watcher,
                decimalFormat.format(amount4));
    }

    //Calculation logic when the editables variable has the TotalAmountField value assigned
    private static void CalculateUsingTotalAmount(){
        //Read the values from the text fields starting at the top
        ReadTheInputFields();

        //Parse the total as we will use it in the calculation below
        double total = Double.parseDouble(Total_Amount);

        //Parse the odds as we will use them in the calculation below
        double odd1 = Double.parseDouble(Odd1_Amount);
        double odd2 = Double.parseDouble(Odd2_Amount);
        double odd3 = Double.parseDouble(Odd3_Amount);
        double odd4 = Double.parseDouble(Odd4_Amount);

        //Place the Odds in a variable where they can be used inside the calculation formula
        double o1 = 1 / odd1;
        // A divisor below 1 means the odds cover all four outcomes for less than the total staked,
        // so total / divisor - total is positive. With a divisor of 0.8 and a total of 100, the
        // profit is 25.
        double o2 = 1 / odd2;
        double o3 = 1 / odd3;
        double o4 = 1 / odd4;

        //Add the Odds as required by formula
        double divisor = o1 + o2 + o3 + o4;

        //Calculating the profit amount
        double profitamount = total / divisor - total;

        //Positive profits are green in color
        if (profitamount > 0.0)
            ProfitAmount.setTextColor(Color.parseColor("#008000"));
            //Zero profit is black
        else if (profitamount == 0) {
            ProfitAmount.setTextColor(Color.parseColor("#000000"));
        }
        //Negative profit is red
        else if (profitamount < 0)
            ProfitAmount.setTextColor(Color.parseColor("#FF0000"));

        //Displaying the profit amount on the interface
        Utilities.EditTextField(ProfitAmount, ProfitAmountWatcher,
                decimalFormat.format(profitamount));

        //Calculate percentage from odds
        CalculateUsingOddsOnly();

        //Place the calculated amounts in their respective variables
        double amount1 = (o1 * total) / divisor;
        double amount2 = (o2 * total) / divisor;
        double amount3 = (o3 * total) / divisor;
        double amount4 = (o4 * total) / divisor;


        //Editing the text fields and getting them to display on the interface
        Utilities.EditTextField(Amount1, Amount1Watcher,
                decimalFormat.format(amount1));
        Utilities.EditTextField(Amount2, Amount2Watcher,
                decimalFormat.format(amount2));
        Utilities.EditTextField(Amount3, Amount3Watcher,
                decimalFormat.format(amount3));
        Utilities.EditTextField(Amount4, Amount4Watcher,
                decimalFormat.format(amount4));
    }

    //Calculation logic that needs only the odds; computes the profit percentage
    private static void CalculateUsingOddsOnly(){
        //First, get the values from the text fields and store them in their desired variables
        ReadTheInputFields();

        //Calculate the profit percentage from the odds
        double percentage = (1 / (1 / Double.parseDouble(Odd1_Amount) + 1 /
                Double.parseDouble(Odd2_Amount) + 1 / Double.parseDouble(Odd3_Amount) + 1 /
                Double.parseDouble(Odd4_Amount)) - 1) / 1 * 100;

        //If the result is positive, the color will be green on the interface
        if(percentage > 0.0) {
            // The percentage is (1 / divisor - 1) * 100, and the trailing "/ 1" changes nothing.
            // Four odds of 5.0 give a divisor of 0.8 and therefore 25%. Any divisor above 1 turns
            // the result negative and red.
            ProfitPercentage.setTextColor(Color.parseColor("#008000"));
        }
        //If the resulting percentage is zero, the text color will be black
        else if (percentage == 0)
            ProfitPercentage.setTextColor(Color.parseColor("#000000"));
            //If the resulting percentage is below zero, the text color will be red
        else if (percentage < 0)
            ProfitPercentage.setTextColor(Color.parseColor("#FF0000"));

        //Placing the calculated value on its text field
        ProfitPercentage.setText(decimalFormat.format(percentage) + "%");
    }

    //Read the values from the text fields and place them in their respective variables
    private static void ReadTheInputFields(){
        // Text written back through decimalFormat can contain grouping commas, such as "1,234.5",
        // which Double.parseDouble rejects. That is why every field read goes through
        // Utilities.RemoveCommas first.
        Total_Amount = Utilities.RemoveCommas(Total.getText().toString());
        // Fractional odds become decimal odds as numerator / denominator + 1, so 5 and 2 give 3.5.
        // Double.parseDouble throws on empty or non-numeric text, so this runs only after all
        // eight odd parts have passed Utilities.CheckIfInputIsValid. A zero denominator gives
        // Infinity rather than an exception.
        Odd1_Amount = Double.toString(Double.parseDouble(Utilities.RemoveCommas(
                Odd1Num.getText().toString())) / Double.parseDouble(Utilities.RemoveCommas(
                Odd1Den.getText().toString())) + 1);
        Odd2_Amount = Double.toString(Double.parseDouble(Utilities.RemoveCommas(
                Odd2Num.getText().toString())) / Double.parseDouble(Utilities.RemoveCommas(
                Odd2Den.getText().toString())) + 1);
        Odd3_Amount = Double.toString(Double.parseDouble(Utilities.RemoveCommas(
                Odd3Num.getText().toString())) / Double.parseDouble(Utilities.RemoveCommas(
                Odd3Den.getText().toString())) + 1);
        Odd4_Amount = Double.toString(Double.parseDouble(Utilities.RemoveCommas(
                Odd4Num.getText().toString())) / Double.parseDouble(Utilities.RemoveCommas(
                Odd4Den.getText().toString())) + 1);
        // Amounts, total and profit stay as strings here and are parsed only by the calculator
        // that needs them, so an empty field that calculator does not use cannot throw.
        Amount1_Amount = Utilities.RemoveCommas(Amount1.getText().toString());
        Amount2_Amount = Utilities.RemoveCommas(Amount2.getText().toString());
        Amount3_Amount = Utilities.RemoveCommas(Amount3.getText().toString());
        Amount4_Amount = Utilities.RemoveCommas(Amount4.getText().toString());
        ProfitPercentage_Amount =
                Utilities.RemoveCommas(ProfitPercentage.getText().toString());
        ProfitAmount_Amount = Utilities.RemoveCommas(ProfitAmount.getText().toString());
    }

    //Method to choose a calculator on the basis of the latest edited text field
    private static void ChooseCalculator(){
        // Tries the calculator for the last edited field first. A successful run returns, so the
        // fallback chain below runs at most one other calculator.
        switch (LastEdited){
            case Amount1Field:
                //If the previous calculation is possible
                if(CheckNeededInput(Amount1)){
                    // Returning here keeps the fallback chain from running a second calculator
                    // over the fields just written.
                    CalculateUsingOneAmount(1);
                    //We return so that we don't load the TotalAmountField calculations in the
                    //code below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(Amount1.isFocused())
                        return;
                }
                // Reached only when the last edited field lacks valid input. If that field still
                // has focus, the method has already returned so the other fields are not
                // overwritten while the user is still typing in it.
                break;
            case Amount2Field:
                //If the previous calculation is possible
                if(CheckNeededInput(Amount2)){
                    CalculateUsingOneAmount(2);
                    //We return so that we don't load the TotalAmountField calculations in the
                    //code below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(Amount2.isFocused())
                        return;
                }
                break;
            case Amount3Field:
                //If the previous calculation is possible
                if(CheckNeededInput(Amount3)){
                    CalculateUsingOneAmount(3);
                    //We return so that we don't load the TotalAmountField calculations in the
                    //code below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(Amount3.isFocused())
                        return;
                }
                break;
            case Amount4Field:
                //If the previous calculation is possible
                if(CheckNeededInput(Amount4)){
                    CalculateUsingOneAmount(4);
                    //We return so that we don't load the TotalAmountField calculations in the
                    //code below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(Amount4.isFocused())
                        return;
                }
                break;
            case ProfitAmountField:
                //If the previous calculation is possible
                if(CheckNeededInput(ProfitAmount)){
                    CalculateUsingProfitAmount();
                    //We return so that we don't load the TotalAmountField calculations in the
                    //code below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(ProfitAmount.isFocused())
                        return;
                }
                break;
            case TotalAmountField:
                //If the previous calculation is possible
                if(CheckNeededInput(Total)){
                    CalculateUsingTotalAmount();
                    //We return so that we don't run the fallback calculations below.
                    return;
                }
                else{
                    /*
                    If the field whose calculator we want to draw is in focus, it means we are
                    changing that field, and the calculation should not take place. However, the
                    reverse is true when the field loses focus. If it has data, and we have other
                    data needed elsewhere, then the calculation should take place, which is what
                    is happening here.
                    */
                    if(Total.isFocused())
                        return;
                }
                break;
        }

        //If none of the previous return options work (or were met), then we check if we can do
        //calculations using the following fields in the order below. If none of these satisfy
        //the latter input needed for checking, we run calculation that requires only Odds.

        if(CheckNeededInput(Total)){
            // Fallback priority is total, profit, then Amount1 to Amount4. CheckNeededInput passes
            // only when all eight odd parts and the given field are valid.
            CalculateUsingTotalAmount();
        }
        else if (CheckNeededInput(ProfitAmount)){
            CalculateUsingProfitAmount();
        }
        else if(CheckNeededInput(Amount1)){
            CalculateUsingOneAmount(1);
        }
        else if(CheckNeededInput(Amount2)){
            CalculateUsingOneAmount(2);
        }
        else if(CheckNeededInput(Amount3)){
            CalculateUsingOneAmount(3);
        }
        else if(CheckNeededInput(Amount4)){
            CalculateUsingOneAmount(4);
        }
        else{
            // With valid odds but no usable stake, only the profit percentage is refreshed and the
            // other outputs keep their last values.
            CalculateUsingOddsOnly();
        }
    }

    //Method for checking whether the user has provided the needed input for calculation
    private static boolean CheckNeededInput(EditText EditTextField){
        //Validate the odds together with the given field using a helper class
        return Utilities.CheckIfInputIsValid(new String[] {
                Odd1Num.getText().toString(),
                Odd2Num.getText().toString(),
                Odd3Num.getText().toString(),
                Odd4Num.getText().toString(),
                Odd1Den.getText().toString(),
                Odd2Den.getText().toString(),
                Odd3Den.getText().toString(),
                Odd4Den.getText().toString(),
                EditTextField.getText().toString()
        });
    }

    //This helper class will help us determine what to do when a new selection is made in the
    //Spinner dialog to decide the odds format later.
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Skips the fragment swap on the first callback so the initial selection only saves the
         * preference. A later selection of Decimal replaces this fragment with FourWayDecimal; a
         * spinner restored after rotation reports Fraction once more, which only saves it.
         */
        boolean Changed = false;
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String SelectedItem = parent.getItemAtPosition(pos).toString();
            // MainActivity reads this value back and treats any string as long as "Decimal" as
            // decimal, and anything else as fraction.
            MainActivity.SavePreference("Odds", "OddsFormat", SelectedItem);
            if(Changed && pos == 0)
                MainActivity.ChangeFragment(new FourWayDecimal());
            Changed = true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
