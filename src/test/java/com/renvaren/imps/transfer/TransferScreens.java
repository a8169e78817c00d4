package com.renvaren.imps.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.nagebabaimps.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The transfer tests' steps through the app's screens: tiles, balances, lists, field errors. */
abstract class TransferScreens extends ScreenTest {

    /** Taps the grid tile with the label on a menu screen (the home or a submenu). */
    static void tile(Activity screen, String label) {
        RecyclerView grid = screen.findViewById(R.id.recBase);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no tile '" + label + "'");
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the picker like pick(), then forgets the screens started so far: the picker's own
     * start stays in Robolectric's list of started screens, where awaitNext would take it for the
     * next screen.
     */
    static void choose(Activity screen, String rowText) {
        pick(screen, rowText);
        forgetStartedScreens();
    }

    static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops one
        }
    }

    /** Home tile Fund Transfer: the transfer menu. */
    static FundTransferMenu transferMenu(MainActivity home) {
        tile(home, "Fund Transfer");
        return next(home, FundTransferMenu.class);
    }

    /** The balance of the home screen's account, as its balance view shows it after a tap. */
    static String balance(MainActivity home) {
        TextView view = home.findViewById(R.id.txtBal);
        view.setText("");
        click(view);
        await(() -> view.getText().toString().matches("Rs\\. [\\d.]+"));
        return view.getText().toString();
    }

    /** The text of the dialog on screen now (a check that needs no reply from the bank). */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
    }

    /** Waits for a message dialog whose text holds the part (a reply of the bank), and returns its text. */
    static String awaitDialogWith(String part) {
        await(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            TextView description = dialog == null ? null : dialog.findViewById(R.id.txtDescription);
            return dialog.isShowing() && description != null && description.getText().toString().contains(part);
        });
        return dialogText();
    }

    static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    static String string(Activity screen, int id) {
        return screen.getString(id);
    }

    /** Waits until the payee picker of a transfer screen shows (the payee list has arrived). */
    static void awaitPayees(Activity screen) {
        await(() -> screen.findViewById(R.id.txtPayee).getVisibility() == View.VISIBLE);
    }

    /** The rows of a list screen, each as its texts joined by " | ". */
    static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.lst);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts((ViewGroup) list.getChildAt(i)));
        }
        return rows;
    }

    /** Taps the list row whose texts contain the text. */
    static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.lst);
        List<String> rows = rows(screen);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row '" + text + "' in " + rows);
    }

    private static String texts(ViewGroup row) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                if (joined.length() > 0) joined.append(" | ");
                joined.append(((TextView) row.getChildAt(i)).getText());
            }
        }
        return joined.toString();
    }

    /** Presses the button of the confirm dialog on screen (Yes is button4). */
    static void pressDialogButton(int id) {
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(button);
        click(button);
    }

    static void assertTextOf(Activity screen, int id, String expected) {
        assertEquals(expected, text(screen, id));
    }
}
