package com.renvaren.imps.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.nagebabaimps.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The home screen's parts as the user sees them: the drawer, the shown page and its tiles. */
abstract class HomeScreens extends ScreenTest {

    /** Asha logged in on the home screen, with the screens the registration asked for set aside. */
    static MainActivity loggedIn() throws IOException {
        MainActivity home = logInAsAsha();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission requests of the registration
        }
        return home;
    }

    /** The description of the message dialog that shows. */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
    }

    /**
     * Runs the action and waits for the message dialog it brings (the bank's reply can arrive
     * while the action's own click still runs the main looper).
     */
    static String messageAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return dialogText();
    }

    /** Taps the drawer's item. */
    static void drawer(MainActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the drawer shows now. */
    static Fragment page(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.first_container);
    }

    static String pageText(MainActivity home, int id) {
        return ((TextView) page(home).getView().findViewById(id)).getText().toString();
    }

    /** The labels of the page's tiles, in their order. */
    static List<String> tiles(MainActivity home) {
        RecyclerView grid = laidOut(home);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String label = ((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString();
            if (!label.isEmpty()) labels.add(label);
        }
        return labels;
    }

    /** Taps the page's tile with the label. */
    static void tapTile(MainActivity home, String label) {
        RecyclerView grid = laidOut(home);
        View tile = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(label)) {
                tile = row.findViewById(R.id.relMain);
            }
        }
        assertNotNull("no tile '" + label + "'", tile);
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(MainActivity home) {
        RecyclerView grid = page(home).getView().findViewById(R.id.recBase);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 5000);
        return grid;
    }

    static String label(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
