/*
 * Drives the two-, three- and four-outcome calculators as a user would, through the bottom
 * navigation, the odds-format spinner and typed text. It checks the percentage, profit, total and
 * stake fields each calculator fills in. Each scenario starts a fresh activity via
 * MainActivityTest.start and finds fields by names built from the calculator prefix, such as
 * TwoWay_Odd1_Num or ThreeWay_Amount2. calculate runs one full scenario in which the total, the
 * profit and a stake each in turn drive the others. Other tests cover the stored format choice,
 * profit colours at and below zero, which field drives a recomputation, and input with commas or
 * invalid odds.
 */
package com.garrovia.arbitragecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * Expected colours of the percentage and profit fields: green for a gain, black at zero, red
     * for a loss.
     */
    private static final int GREEN = Color.parseColor("#008000");
    private static final int BLACK = Color.parseColor("#000000");
    private static final int RED = Color.parseColor("#FF0000");
    private static final String[] WAYS = {"TwoWay", "ThreeWay", "FourWay"};
    /**
     * Parallel to WAYS: BUTTONS[i] opens the calculator WAYS[i] names.
     */
    private static final int[] BUTTONS = {R.id.TwoWayBtn, R.id.ThreeWayBtn, R.id.FourWayBtn};

    private Activity activity;

    /** Starts the app and opens a calculator through the bottom navigation and the spinner. */
    private void open(int button, boolean fraction) {
        activity = MainActivityTest.start();
        MainActivityTest.tap(activity, button);
        // Position 0 is Decimal and 1 is Fraction, as the saved preference in
        // spinnerSwitchesFormatAndTheChoiceIsKept shows.
        pick(fraction ? 1 : 0);
    }

    /** As a user picks from the list: picking the entry already shown changes nothing. */
    private void pick(int position) {
        Spinner spinner = activity.findViewById(R.id.OddsFormatSpinner);
        if (spinner.getSelectedItemPosition() == position) return;
        spinner.setSelection(position);
        // The selection is delivered through posted work; draining the looper lets the calculator
        // switch its fields before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView field(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** As a user types: the field gets the focus, then the text. */
    private void type(String id, String text) {
        // Focus comes first because lastEditedFieldDrivesUnlessItIsInvalid depends on which field
        // holds the focus while its text changes.
        field(id).requestFocus();
        field(id).setText(text);
    }

    private String text(String id) {
        return field(id).getText().toString();
    }

    private double number(String id) {
        // Percent signs are dropped and the text goes through Utilities.RemoveCommas, so shown
        // values such as 11.11% or 1,000 parse.
        return Double.parseDouble(Utilities.RemoveCommas(text(id)).replace("%", ""));
    }

    /** Types the odds ("2.5" or "3/2" each) into the calculator's odds fields, in order. */
    private void typeOdds(String way, String... odds) {
        for (int i = 0; i < odds.length; i++) {
            // A value with a slash fills that outcome's Num and Den pair, one without fills its
            // single field, so the open format must match the strings given.
            String[] parts = odds[i].split("/");
            if (parts.length == 1) {
                type(way + "_Odd" + (i + 1), parts[0]);
            } else {
                type(way + "_Odd" + (i + 1) + "_Num", parts[0]);
                type(way + "_Odd" + (i + 1) + "_Den", parts[1]);
            }
        }
    }

    private void assertStakes(String way, double factor, double... stakes) {
        for (int i = 0; i < stakes.length; i++) {
            assertEquals(stakes[i] * factor, number(way + "_Amount" + (i + 1)), 0.01);
        }
    }

    /**
     * Types the odds, then a total, then twice its profit, then half of the last stake, and checks
     * what each fills in.
     */
    private void calculate(String way, String[] odds, double percentage, double total, double profit,
                           double... stakes) {
        // Typing all odds but the last checks that nothing is shown while one outcome is blank.
        String[] allButLast = java.util.Arrays.copyOf(odds, odds.length - 1);
        typeOdds(way, allButLast);
        assertEquals("", text(way + "_Percentage"));
        typeOdds(way, odds);
        assertEquals(percentage, number(way + "_Percentage"), 0.01);
        assertEquals(GREEN, field(way + "_Percentage").getCurrentTextColor());

        // In the two-way case, odds 2.5 and 2 give 1/2.5 + 1/2 = 0.9, so a total of 90 splits 40
        // and 50, each returning 100: profit 10 and 1/0.9 - 1 = 11.11%.
        type(way + "_Total", Double.toString(total));
        assertEquals(profit, number(way + "_Profit"), 0.01);
        assertEquals(GREEN, field(way + "_Profit").getCurrentTextColor());
        assertStakes(way, 1, stakes);

        // Doubling the profit must double everything: profit 20, total 180, stakes 80 and 100.
        type(way + "_Profit", Double.toString(2 * profit));
        assertEquals(2 * total, number(way + "_Total"), 0.01);
        assertStakes(way, 2, stakes);

        int last = stakes.length;
        // The last stake set to half its first value (50 / 2 = 25 for two ways) scales the bet by
        // 0.5: total 45, profit 5, stakes 20 and 25.
        type(way + "_Amount" + last, Double.toString(stakes[last - 1] / 2));
        assertEquals(total / 2, number(way + "_Total"), 0.01);
        assertEquals(profit / 2, number(way + "_Profit"), 0.01);
        assertStakes(way, 0.5, stakes);
    }

    @Test
    public void twoWayDecimal() {
        open(R.id.TwoWayBtn, false);
        calculate("TwoWay", new String[]{"2.5", "2"}, 11.11, 90, 10, 40, 50);
    }

    @Test
    public void twoWayFraction() {
        open(R.id.TwoWayBtn, true);
        // 3/2 and 1/1 are the fractional forms of 2.5 and 2, so the figures match twoWayDecimal.
        calculate("TwoWay", new String[]{"3/2", "1/1"}, 11.11, 90, 10, 40, 50);
    }

    @Test
    public void threeWayDecimal() {
        open(R.id.ThreeWayBtn, false);
        // 1/2.5 + 1/4 + 1/5 = 0.85; a total of 85 gives stakes 40, 25, 20, profit 15 and 1/0.85 -
        // 1 = 17.65%.
        calculate("ThreeWay", new String[]{"2.5", "4", "5"}, 17.65, 85, 15, 40, 25, 20);
    }

    @Test
    public void threeWayFraction() {
        open(R.id.ThreeWayBtn, true);
        calculate("ThreeWay", new String[]{"3/2", "3/1", "4/1"}, 17.65, 85, 15, 40, 25, 20);
    }

    @Test
    public void fourWayDecimal() {
        open(R.id.FourWayBtn, false);
        // 1/4 + 1/5 + 1/5 + 1/10 = 0.75; a total of 75 gives stakes 25, 20, 20, 10, profit 25 and
        // 33.33%.
        calculate("FourWay", new String[]{"4", "5", "5", "10"}, 33.33, 75, 25, 25, 20, 20, 10);
    }

    @Test
    public void fourWayFraction() {
        open(R.id.FourWayBtn, true);
        calculate("FourWay", new String[]{"3/1", "4/1", "4/1", "9/1"}, 33.33, 75, 25, 25, 20, 20, 10);
    }

    private String savedFormat() {
        // null until a format has been saved; the saved value carries over between the starts made
        // within one test.
        return activity.getSharedPreferences("Odds", Context.MODE_PRIVATE).getString("OddsFormat", null);
    }

    @Test
    public void spinnerSwitchesFormatAndTheChoiceIsKept() {
        for (int i = 0; i < WAYS.length; i++) {
            open(BUTTONS[i], true);
            assertNotNull(field(WAYS[i] + "_Odd1_Num"));
            assertEquals("Fraction", savedFormat());
            pick(0);
            assertNotNull(field(WAYS[i] + "_Odd1"));
            assertEquals("Decimal", savedFormat());
        }
        // Leaves Fraction saved, so the fresh start below must open in it, both on the first
        // calculator and on one reached by navigation.
        pick(1);
        activity = MainActivityTest.start();
        assertNotNull(field("TwoWay_Odd1_Num"));
        MainActivityTest.tap(activity, R.id.FourWayBtn);
        assertNotNull(field("FourWay_Odd4_Den"));
    }

    /** Odds typed in the open calculator's format: decimal as they are, else odd - 1 in halves. */
    private String[] inFormat(boolean fraction, String... odds) {
        String[] typed = odds.clone();
        for (int i = 0; fraction && i < odds.length; i++) {
            // (odd - 1) in halves: "2" becomes 2/2, "1.5" becomes 1/2, "10" becomes 18/2; odds
            // that are not multiples of 0.5 are rounded.
            typed[i] = Math.round((Double.parseDouble(odds[i]) - 1) * 2) + "/2";
        }
        return typed;
    }

    private void assertProfitColour(String way, int colour) {
        assertEquals(colour, field(way + "_Percentage").getCurrentTextColor());
        assertEquals(colour, field(way + "_Profit").getCurrentTextColor());
    }

    @Test
    public void profitIsBlackAtZeroAndRedBelow() {
        // Each even set's inverses sum to exactly 1 (1/2 + 1/2, 1/4 + 1/4 + 1/2, four times 1/4),
        // so profit is 0; each losing set sums above 1, e.g. 1/1.5 + 1/2 ≈ 1.17.
        String[][] even = {{"2", "2"}, {"4", "4", "2"}, {"4", "4", "4", "4"}};
        String[][] losing = {{"1.5", "2"}, {"2", "3", "4"}, {"2", "3", "4", "5"}};
        for (int i = 0; i < WAYS.length; i++) {
            for (boolean fraction : new boolean[]{false, true}) {
                String way = WAYS[i];
                open(BUTTONS[i], fraction);
                // from a stake
                typeOdds(way, inFormat(fraction, even[i]));
                // Profit is exactly zero here, so the fields must read "0%" and "0" with no
                // decimals.
                type(way + "_Amount1", "10");
                assertEquals("0%", text(way + "_Percentage"));
                assertEquals("0", text(way + "_Profit"));
                assertProfitColour(way, BLACK);
                typeOdds(way, inFormat(fraction, losing[i]));
                assertProfitColour(way, RED);
                // from a total
                type(way + "_Total", "100");
                typeOdds(way, inFormat(fraction, even[i]));
                assertProfitColour(way, BLACK);
                typeOdds(way, inFormat(fraction, losing[i]));
                assertProfitColour(way, RED);
            }
        }
    }

    /** On a device whose locale writes decimals with a comma: the app reads back what it wrote. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void lastEditedFieldDrivesUnlessItIsInvalid() {
        for (int i = 0; i < WAYS.length; i++) {
            for (boolean fraction : new boolean[]{false, true}) {
                String way = WAYS[i];
                int n = i + 2;
                String[] odds = new String[n];
                // Equal odds of 10 make all stakes equal, so a stake of 1.1 gives a total of 1.1 ×
                // n.
                java.util.Arrays.fill(odds, "10");
                open(BUTTONS[i], fraction);
                typeOdds(way, inFormat(fraction, odds));
                type(way + "_Amount1", "1.1");
                // clearing the focused stake recomputes nothing, so it is not filled again
                type(way + "_Amount1", "");
                assertEquals("", text(way + "_Amount1"));
                // an odds edit recomputes from the last edited field; here it is empty and
                // unfocused, so the total drives and the stake is filled again
                odds[0] = "5";
                typeOdds(way, inFormat(fraction, odds));
                assertEquals(1.1 * n, number(way + "_Total"), 0.01);
                // With the first odd at 5 the inverses sum to 0.2 + (n - 1) × 0.1 = 0.1 × (n + 1),
                // so stake 1 is 1.1n × 0.2 / (0.1 × (n + 1)) = 2.2n / (n + 1), about 1.47 for n =
                // 2.
                assertEquals(2.2 * n / (n + 1), number(way + "_Amount1"), 0.01);
            }
        }
    }

    @Test
    public void commasAreAcceptedAndInvalidOddsComputeNothing() {
        open(R.id.TwoWayBtn, false);
        // "." is not a valid odd, so nothing may be computed until Odd2 is replaced below.
        typeOdds("TwoWay", "2.1", ".");
        type("TwoWay_Total", "1,000");
        assertEquals("", text("TwoWay_Percentage"));
        assertEquals("", text("TwoWay_Amount1"));
        type("TwoWay_Odd2", "2.1");
        // Equal odds of 2.1 split 1,000 into 500 each; 500 × 2.1 - 1,000 = 50, shown without
        // decimals.
        assertEquals("500", text("TwoWay_Amount1"));
        assertEquals("50", text("TwoWay_Profit"));
    }
}
