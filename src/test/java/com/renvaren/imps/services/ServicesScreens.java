package com.renvaren.imps.services;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.nagebabaimps.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The services area's helpers: the way in through the menus, and what a screen shows. */
public abstract class ServicesScreens extends ScreenTest {
    protected static final String SB = "SB 0011 000101";
    protected static final String CA = "CA 0011 000102";

    /**
     * ScreenTest grants every permission the app asks for, so the system would answer the app's
     * requests at once; here its request screen would stay on the list of started screens, where
     * awaitNext could take it for the app's next screen.
     */
    @Before
    public void answerPermissionRequestsAtOnce() {
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
    }

    @After
    public void forgetPermissionDelegate() {
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    /** Asha logs in and opens Services on the home screen. */
    protected static ServicesMenu servicesMenu() throws IOException {
        MainActivity home = logInAsAsha();
        tapTile(home, "Services");
        return next(home, ServicesMenu.class);
    }

    /**
     * Taps the menu's tile: the screen it opens. Screens started on the way there are forgotten,
     * so that awaitNext sees only what this screen starts.
     */
    protected static <T extends Activity> T open(Activity menu, String tile, Class<T> screen) {
        tapTile(menu, tile);
        T opened = next(menu, screen);
        shadowOf(opened).clearNextStartedActivities();
        return opened;
    }

    /** Asha logs in, opens Services and taps the tile: the screen it opens. */
    protected static <T extends Activity> T openService(String tile, Class<T> screen) throws IOException {
        return open(servicesMenu(), tile, screen);
    }

    /** Taps the grid tile (recBase, MenuAdapter) whose label is the text. */
    protected static void tapTile(Activity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.recBase);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (label.equals(((TextView) tile.findViewById(R.id.txtName)).getText().toString())) {
                tile.findViewById(R.id.relMain).performClick();
                return;
            }
        }
        fail("no tile '" + label + "'");
    }

    /**
     * Answers the picker the activity opened (ScreenTest.pick) and takes the picker off the list of
     * started screens, so that awaitNext waits for the screen the app starts next.
     */
    protected static void choose(Activity from, String rowText) {
        pick(from, rowText);
        shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the bank's answer shown in a message dialog (any earlier one was closed with OK). */
    protected static String awaitMessage() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        return dialogShown();
    }

    /** The text of the dialog showing now (a check that the screen made without asking the bank). */
    protected static String dialogShown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
    }

    /** Waits until the bank has answered and the progress dialog has gone. */
    protected static void awaitReply() {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The error a TextInputLayout shows, or null. */
    protected static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }
}
