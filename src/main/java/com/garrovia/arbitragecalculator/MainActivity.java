package com.garrovia.arbitragecalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity { //This is the parent window

    //We will need a top fragment manager for replacing fragments in the UI
    public static FragmentManager ThisFragmentActivity;

    //And we also need a context for the SavePreferences and ShareApp() methods to work properly
    public static Context ThisContext;

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                // A stored format whose length equals that of "Decimal" (7 characters) selects the
                // decimal fragments, and any other length selects the fraction ones. GetPreference
                // returns "Decimal" when nothing is saved, so a first run gets the decimal
                // fragments.
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    //Get the preferred odds format from SharedPreferences (0 = Decimal, 1 = Fraction)
                    int oddsFormat = GetPreference("Odds", "OddsFormat").length() == "Decimal".length() ? 0 : 1;
                    Fragment selectedFragment = null;

                    switch (item.getItemId()) {
                        case R.id.TwoWayBtn:
                            selectedFragment = oddsFormat == 1 ? new TwoWayFraction() : new TwoWayDecimal();
                            break;
                        case R.id.ThreeWayBtn:
                            selectedFragment = oddsFormat == 1 ? new ThreeWayFraction() : new ThreeWayDecimal();
                            break;
                        case R.id.FourWayBtn:
                            selectedFragment = oddsFormat == 1 ? new FourWayFraction() : new FourWayDecimal();
                            break;
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            selectedFragment).commit();

                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // The static helpers SavePreference, GetPreference, ChangeFragment and ShareApp rely on
        // these fields, so they work only after onCreate has run.
        ThisContext = this;
        ThisFragmentActivity = getSupportFragmentManager();

        //This will get the last settings used by the user from the saved preferences to load
        //the same interface upon reopening
        int option = GetPreference("Odds", "OddsFormat").length() == "Decimal".length() ? 0 : 1;

        //Load the two-way fragment matching the saved odds format
        Fragment startingFragment = option == 1 ? new TwoWayFraction() : new TwoWayDecimal();

        // Startup opens the two-way calculator, and only the odds format is restored. When the
        // activity is recreated, the fragment manager restores the calculator that was shown.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    startingFragment).commit();

        //Notify AppRater that the app was launched
        AppRater.app_launched(ThisContext);
    }

    public static void ChangeFragment(Fragment Fragment){
        //Replace current fragment with desired one
        ThisFragmentActivity.beginTransaction().replace(R.id.fragment_container,
                Fragment).commit();
    }

    public static void SavePreference(String prefFile, String prefKey, String prefValue){
        //Open a preference file in private mode
        SharedPreferences settings = ThisContext.getSharedPreferences(prefFile, Context.MODE_PRIVATE);

        //Create file editor and save settings
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefKey, prefValue);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public static String GetPreference(String prefFile, String prefKey){
        SharedPreferences settings = ThisContext.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        // A missing key reads as "Decimal".
        return settings.getString(prefKey, "Decimal");
    }

    public static void ShareApp(View View) {
        //Here we get the link to the current app so it can be used in the app sharing function
        final String appPackageName = "com.garrovia.arbitragecalculator";
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "\nCheck this out:\n" +
                    "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n";
            String shareSubject = "Arbitrage Calculator";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // ThisContext is this activity, so the chooser can be started without a new-task flag.
            // Any exception is swallowed, and sharing then does nothing.
            ThisContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        catch(Exception e){
            return;
        }
    }
}
