package com.renvaren.imps.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.nagebabaimps.R;

import org.robolectric.RuntimeEnvironment;

/** The home screen's parts as the user sees them: the drawer and the shown page. */
abstract class HomeScreens extends ScreenTest {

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

    static String label(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
