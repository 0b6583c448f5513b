/*
 * Checks MainActivity's start screen, navigation between calculators, the stored odds format,
 * typed text kept across recreation, the rating dialog's timing and buttons, and the share intent.
 * start and tap are package-visible helpers that CalculatorTest also uses. Both drain the main
 * looper, so posted work has run before any assertion. Preferences and the Robolectric clock carry
 * over between the starts within one test; the rating tests rely on this to count starts and days.
 */
package com.garrovia.arbitragecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Activity start() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveFormat(String format) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Odds", Context.MODE_PRIVATE)
                .edit().putString("OddsFormat", format).commit();
    }

    @Test
    public void startOpensTwoWayCalculatorInSavedFormat() {
        Activity activity = start();
        assertNotNull(activity.findViewById(R.id.TwoWay_Odd1));
        // With nothing saved, the app opens in Decimal.
        assertEquals("Decimal", ((Spinner) activity.findViewById(R.id.OddsFormatSpinner)).getSelectedItem());
        assertNotNull(activity.findViewById(R.id.FourWayBtn));

        saveFormat("Fraction");
        activity = start();
        assertNotNull(activity.findViewById(R.id.TwoWay_Odd1_Num));
        assertEquals("Fraction", ((Spinner) activity.findViewById(R.id.OddsFormatSpinner)).getSelectedItem());
    }

    @Test
    public void navigationOpensEachCalculatorInSavedFormat() {
        Activity activity = start();
        tap(activity, R.id.ThreeWayBtn);
        assertNotNull(activity.findViewById(R.id.ThreeWay_Odd3));
        tap(activity, R.id.FourWayBtn);
        assertNotNull(activity.findViewById(R.id.FourWay_Odd4));
        tap(activity, R.id.TwoWayBtn);
        assertNotNull(activity.findViewById(R.id.TwoWay_Odd2));

        // No restart follows; the taps alone pick up the saved Fraction, so each calculator reads
        // the format when it is opened.
        saveFormat("Fraction");
        tap(activity, R.id.ThreeWayBtn);
        assertNotNull(activity.findViewById(R.id.ThreeWay_Odd3_Den));
        tap(activity, R.id.FourWayBtn);
        assertNotNull(activity.findViewById(R.id.FourWay_Odd4_Den));
        tap(activity, R.id.TwoWayBtn);
        assertNotNull(activity.findViewById(R.id.TwoWay_Odd2_Den));

        // turning the device keeps the calculator shown and what was typed in it
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get(), R.id.FourWayBtn);
        ((TextView) controller.get().findViewById(R.id.FourWay_Odd1_Num)).setText("3");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) controller.get().findViewById(R.id.FourWay_Odd1_Num)).getText().toString());
    }

    /** Starts the app and returns the rating dialog it opened, or null. */
    private static Dialog startAndGetRatingDialog() {
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        // Comparing counts tells a dialog opened by this start from one left by an earlier start,
        // which getLatestDialog alone would still return.
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private static void press(Dialog dialog, String text) {
        View decor = dialog.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views whose text contains the string, ignoring case; only Buttons are clicked,
        // so a message line with the same words is left alone.
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view instanceof Button) view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogNeedsTenStarts() {
        startAndGetRatingDialog();
        // Five days pass after the first start, so from here only the count of starts holds the
        // dialog back; it first appears on the tenth.
        ShadowSystemClock.advanceBy(Duration.ofDays(5));
        for (int i = 2; i < 10; i++) assertEquals(null, startAndGetRatingDialog());
        assertNotNull(startAndGetRatingDialog());
    }

    @Test
    public void ratingDialogWaitsFiveDaysAndStopsAfterNoThanks() {
        // Ten starts without time passing show nothing, nor does an eleventh after four days; one
        // more day makes five and the dialog opens.
        for (int i = 1; i <= 10; i++) assertEquals(null, startAndGetRatingDialog());
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        assertEquals(null, startAndGetRatingDialog());
        ShadowSystemClock.advanceBy(Duration.ofDays(1));

        Dialog dialog = startAndGetRatingDialog();
        press(dialog, "Rate Arbitrage Calculator");
        assertFalse(dialog.isShowing());
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.garrovia.arbitragecalculator", rate.getDataString());

        // After rating, the next start shows the dialog again, as it also does after Remind me
        // later.
        dialog = startAndGetRatingDialog();
        press(dialog, "Remind me later");
        assertFalse(dialog.isShowing());

        // with no app for store links, "Rate ..." just closes the dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog = startAndGetRatingDialog();
        press(dialog, "Rate Arbitrage Calculator");
        assertFalse(dialog.isShowing());

        // No, thanks is the answer that stops the dialog from showing on later starts.
        press(startAndGetRatingDialog(), "No, thanks");
        assertEquals(null, startAndGetRatingDialog());
    }

    @Test
    public void shareButtonOpensChooserWithStoreLink() {
        Activity activity = start();
        tap(activity, R.id.ShareBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Arbitrage Calculator", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.garrovia.arbitragecalculator"));
    }
}
