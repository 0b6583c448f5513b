/*
 * Counts app launches in a private preferences file and, once enough launches and days have passed
 * since the first one, shows a rating dialog built in code. app_launched is meant to run on each
 * launch: it bumps the counter and records the first-launch time once. It then hands its pending
 * editor to showRateDialog so that the decline button can store a flag through it. Once that flag
 * is set, app_launched returns at once, and nothing is counted or shown again.
 */
package com.garrovia.arbitragecalculator;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class AppRater {
	private final static String APP_TITLE = "Arbitrage Calculator";// App Name
	private final static String APP_PNAME = "com.garrovia.arbitragecalculator";// Package Name

	private final static int DAYS_UNTIL_PROMPT = 5;// Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 10;// Min number of launches
	
	@SuppressWarnings("deprecation")
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
			"apprater", 
			Context.MODE_PRIVATE
		);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero is the default when no time is stored, so the first launch records the current time
		// and later launches keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for enough launches and at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The day threshold is in milliseconds: 5 * 24 * 60 * 60 * 1000 = 432,000,000, which
			// still fits in int arithmetic. Neither counter is ever reset, so the dialog appears
			// on every qualifying launch until it is declined.
			if (System.currentTimeMillis() >= (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
				showRateDialog(mContext, editor);
			}
		}

		// The dialog does not block, so this commit runs right after show and saves the counter
		// and first-launch time.
		editor.commit();
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. If you have already rated this app, please ignore this message. Thanks for your support! ");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 5);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Targets this package's store listing through the market URI scheme.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// No app on the device opens store links; the dialog just closes.
				}
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only dismisses and stores nothing, so the next qualifying launch shows the
				// dialog again.
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a null editor, declining only closes the dialog and the prompt keeps coming
				// back.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();        
	}
}
