/*
 * Base for the Robolectric tests that drive MainActivity through its screen, menu and dialogs.
 * store and storedCount open SaveDataHelper's database directly to seed or check tableCell rows,
 * so seeding must come before start(), which builds the activity and waits for its update-check
 * toast. menu() must run before select(), because select searches the menu field that menu()
 * fills. The dialog helpers act on whichever dialog was shown last, and press and select run the
 * main looper afterwards so that posted work is done before the assertions.
 */
package com.lanvaro.software.cellcountnumber;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Drives MainActivity as a user would: its screen, its dialogs and its rows.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected String startToast;
    protected MenuBuilder menu;

    protected void store(String name, int number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        SQLiteDatabase db = new SaveDataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("tableCell", null, values);
        db.close();
    }

    protected int storedCount(String name) {
        SQLiteDatabase db = new SaveDataHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select number from tableCell where name=?", new String[]{name});
        // Returns -1 when no row has that name, which tests use to prove a deletion; only the
        // first matching row is read.
        int count = cursor.moveToNext() ? cursor.getInt(0) : -1;
        cursor.close();
        db.close();
        return count;
    }

    // Starts MainActivity and waits for the update check that it starts, which ends in a toast.
    protected void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The start toast is kept and the shadow is cleared, so later toast checks see only toasts
        // raised after start.
        startToast = awaitToast();
        ShadowToast.reset();
    }

    protected static String awaitToast() throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about 10 seconds, running the main looper on each
        // turn so a result posted by the check's background work gets delivered.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected void restart() throws InterruptedException {
        // Tears the current activity down before building a new one, so the restarted screen must
        // show what was saved.
        controller.pause().stop().destroy();
        start();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String total() {
        return ((TextView) activity.findViewById(R.id.tvAllNum)).getText().toString();
    }

    protected int rows() {
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount();
    }

    protected View row(int i) {
        ListView listView = activity.findViewById(R.id.listView);
        // Builds a fresh view for position i from the adapter instead of finding the one on
        // screen, so tests call row(i) again after each change to read the new values.
        return listView.getAdapter().getView(i, null, listView);
    }

    // The options menu as AppCompat builds it for the action bar.
    protected void menu() {
        menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
    }

    protected void select(String title) {
        for (int i = 0; i < menu.size(); i++) {
            // Titles must match exactly; the first matching item wins.
            if (title.equals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    protected static String title(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
