/*
 * Replays a scripted user session against MainActivity under Robolectric and logs the visible
 * screen after each step. run reads the step file and hands each non-blank line to step. After
 * each step it drains the main looper with idle, then calls print; a screenshot, if asked for, is
 * taken once after the last step. step finds views by resource name through find, or by visible
 * text inside the open dialog through findText. The printers all read the current activity through
 * the shared controller field, which rotate, locale and restart replace under them.
 */
package com.garrovia.arbitragecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's host: starts MainActivity under Robolectric and carries out a user's steps, read from
 * the file named by -Dsteps, one a line (tap ID, type ID TEXT, pick ID N, press TEXT, wait DAYS,
 * rotate, locale TAG, restart). After each step it prints what is on the screen; -Dshot=FILE saves
 * a PNG at the end.
 * Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    /**
     * Replaced by restart; after recreate the same controller's get() returns the new activity, so
     * the activity is fetched from it at each use rather than kept.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Keyed by TextView subclass, filled lazily by defaultColour and never cleared, so later
     * locale or restart steps reuse colours measured earlier.
     */
    private final Map<Class<?>, Integer> defaultColours = new HashMap<>();

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the first print.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        print("start");
        // Lines are trimmed and blank ones skipped; any other line must start with a known step
        // word, or step throws and the run ends.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            if (line.trim().isEmpty()) continue;
            step(line.trim());
            // Draining after each step lets posted callbacks, such as a spinner's selection
            // listener, take effect before the screen is printed.
            idle();
            print(line.trim());
        }
        String shot = System.getProperty("shot");
        if (shot != null && !shot.isEmpty()) screenshot(shot);
    }

    private void step(String line) {
        // At most three pieces, so for "type ID TEXT" the text keeps its own spaces in words[2]; a
        // step with no argument gets an empty arg.
        String[] words = line.split(" ", 3);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                find(arg).performClick();
                break;
            case "type":
                TextView field = (TextView) find(arg);
                field.requestFocus();
                // A type step with no text clears the field.
                field.setText(words.length > 2 ? words[2] : "");
                break;
            case "pick":
                // as from the list: picking the entry already shown changes nothing
                Spinner spinner = (Spinner) find(arg);
                // The zero-based position is required; a step without a third word fails here.
                int position = Integer.parseInt(words[2]);
                if (spinner.getSelectedItemPosition() != position) spinner.setSelection(position);
                break;
            case "press":
                // Taken from the whole line, so a label with several spaces is matched in full; a
                // dialog must be showing.
                String text = line.substring("press ".length());
                View button = findText(dialog().getWindow().getDecorView(), text);
                if (button == null) throw new IllegalArgumentException("no button " + text);
                button.performClick();
                break;
            case "wait":
                ShadowSystemClock.advanceBy(Duration.ofDays(Long.parseLong(arg)));
                break;
            case "rotate":
                // recreate stands in for a configuration change: the activity is rebuilt from its
                // saved instance state, as on a device turn.
                controller.recreate();
                break;
            case "locale":
                // as the device's language setting: the screen is made again in that locale
                Locale.setDefault(Locale.forLanguageTag(arg));
                controller.recreate();
                break;
            case "restart":
                // A full shutdown and a fresh launch with no saved instance state, unlike rotate.
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MainActivity.class).setup();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private View find(String idName) {
        Activity activity = controller.get();
        // getIdentifier returns 0 when the app has no id of that name; that case and a real id
        // absent from the current screen end in the same error.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on the screen");
        return view;
    }

    private static View findText(View view, String text) {
        // Depth-first, the first match wins; the text must equal the label exactly and the view
        // must be shown. Buttons qualify because they are TextViews.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog dialog() {
        // The latest dialog may already be dismissed; null then lets print and screenshot treat
        // the screen as having no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String step) {
        System.out.println("> " + step);
        printViews(controller.get().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once, after the step that started it.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + describe(intent));
        }
    }

    private void printViews(View view) {
        if (!view.isShown()) return;
        String name = view.getId() == View.NO_ID ? null : idName(view);
        // A menu item prints its title and checked state; its child views are not walked.
        if (view instanceof MenuView.ItemView) {
            android.view.MenuItem item = ((MenuView.ItemView) view).getItemData();
            System.out.println("  " + name + " = " + item.getTitle() + (item.isChecked() ? " (selected)" : ""));
            return;
        }
        if (view instanceof Spinner) {
            // The selected entry stands for the whole spinner, and its children are not walked, so
            // that text shows once.
            if (name != null) System.out.println("  " + name + " = " + ((Spinner) view).getSelectedItem());
            return;
        }
        if (name != null && view instanceof TextView) {
            TextView text = (TextView) view;
            int colour = text.getCurrentTextColor();
            // Alpha is dropped for display: an opaque 0xFF008000 prints as (#008000); a colour
            // equal to the class default prints nothing.
            String shown = colour == defaultColour(text) ? "" : String.format("  (#%06X)", colour & 0xFFFFFF);
            System.out.println("  " + name + " = " + text.getText() + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        // Dialog text is listed without ids or colours; empty labels are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text colour a new view of the same class gets from the theme. */
    private int defaultColour(TextView view) {
        // Built once per class with the view's own context so its theme applies; a class with no
        // public (Context) constructor caches 0, and then any non-zero colour is printed.
        return defaultColours.computeIfAbsent(view.getClass(), type -> {
            try {
                return ((TextView) type.getConstructor(android.content.Context.class)
                        .newInstance(view.getContext())).getCurrentTextColor();
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        });
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(" data=").append(intent.getData());
        if (intent.getType() != null) out.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return out.toString();
    }

    private void screenshot(String file) throws Exception {
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Dims what was drawn with black at alpha 0x99 (153 of 255), then centres the dialog:
            // a 720-pixel decor and a 600-pixel dialog give a shift of (720 - 600) / 2 = 60.
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            canvas.clipRect(0, 0, top.getWidth(), top.getHeight());
            // The clip limits this white fill to the dialog's rectangle, so the dim does not show
            // through where the dialog draws nothing.
            canvas.drawColor(0xFFFFFFFF);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
