/*
 * Exercises the screens behind the settings tiles: theme, language, MPIN and TPIN changes, and the
 * notification list, which is reached both from a tapped push and from settings. Most tests reach
 * a screen through openSetting, which opens settings from the drawer and taps a tile by its label.
 * They then follow the chain of activities each screen starts, using next or awaitNext. Theme and
 * language are checked on the MainActivity started after the change, since only screens built
 * afterwards show them. PIN changes are checked by what the next login or change accepts and
 * refuses.
 */
package com.renvaren.imps.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.NotificationsActivity;
import com.renvaren.imps.other.ActivityChangePIN;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.ChangeLanguage;
import com.renvaren.imps.other.ChangeTheme;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SettingsTest extends HomeScreens {

    /**
     * This goes through the drawer each time, so it also works from a MainActivity that was just
     * started after a theme or language change.
     */
    private static <T extends Activity> T openSetting(MainActivity home, int tile, Class<T> screen) {
        drawer(home, R.id.settings);
        return openTile(home, label(tile), screen);
    }

    /**
     * Fills the current, new and confirm fields in that order and submits; the same field ids
     * serve both the MPIN and the TPIN screen.
     */
    private static void changePin(ActivityChangePIN screen, String current, String newPin, String confirm) {
        type(screen, R.id.txtMpin, current);
        type(screen, R.id.txtNewMpin, newPin);
        type(screen, R.id.txtConfMpin, confirm);
        click(screen, R.id.btnSubmit);
    }

    /**
     * Resolves colorPrimary from the activity's own theme, following references because of the
     * true flag, so the result is the final colour value that can be compared with a colour
     * resource.
     */
    private static int colorPrimary(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void theChosenThemeColoursTheNextScreens() throws Exception {
        MainActivity home = logInAsAsha();
        // Before any change, the home screen uses the default primary colour.
        assertEquals(app.getResources().getColor(R.color.primary), colorPrimary(home));
        ChangeTheme themes = openSetting(home, R.string.otherMenuChangeTheme, ChangeTheme.class);
        click(themes, R.id.Layout_green);
        assertTrue(themes.isFinishing());

        // The MainActivity started by the theme screen, and a screen opened from it, both resolve
        // the green primary.
        MainActivity green = next(themes, MainActivity.class);
        assertEquals(app.getResources().getColor(R.color.primary_green), colorPrimary(green));
        assertEquals(app.getResources().getColor(R.color.primary_green),
                colorPrimary(openSetting(green, R.string.otherMenuChangeMPIN, ActivityChangePIN.class)));
    }

    @Test
    public void theChosenLanguageLabelsTheNextScreens() throws Exception {
        MainActivity home = logInAsAsha();
        ChangeLanguage languages = openSetting(home, R.string.otherMenuChangeLanguage, ChangeLanguage.class);
        click(languages, R.id.txtMarathi);
        // Picking Marathi confirms with a dialog, and pressing OK finishes the language screen.
        assertEquals(label(R.string.strChangeLangSucceeMsg), awaitDialog());
        pressOk();
        assertTrue(languages.isFinishing());

        MainActivity marathi = next(languages, MainActivity.class);
        // Both the account heading and the first tile come out translated on the new MainActivity.
        assertEquals("खाती\nSB 0011 000101", pageText(marathi, R.id.txtAcctNo));
        assertEquals("खाती", tiles(marathi).get(0));
        drawer(marathi, R.id.settings);
        assertEquals(Arrays.asList("थीम बदला", "भाषा बदला", "MPIN बदला", "TPIN बदला", "सूचना"), tiles(marathi));
    }

    @Test
    public void aChangedMpinIsTheOneThatLogsIn() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityChangePIN screen = openSetting(home, R.string.otherMenuChangeMPIN, ActivityChangePIN.class);
        assertEquals(label(R.string.otherMenuChangeMPIN), text(screen, R.id.txtTxType));
        changePin(screen, ASHA_MPIN, "2580", "2580");
        assertEquals("MPIN changed successfully, please log in with the new MPIN", awaitDialog());
        pressOk();

        // After OK the login screen opens; the old MPIN now fails with two attempts left, and the
        // new one logs in.
        LoginActivity login = next(screen, LoginActivity.class);
        enterMpin(login, ASHA_MPIN);
        assertEquals("Wrong MPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();
        logIn(login, "2580");
    }

    @Test
    public void changeMpinChecksThePins() throws Exception {
        ActivityChangePIN screen = openSetting(logInAsAsha(), R.string.otherMenuChangeMPIN, ActivityChangePIN.class);
        // A new PIN equal to the current one, or a confirm that differs, is shown as a field
        // error; only a wrong current MPIN produces a dialog, and that dialog gives no attempt
        // count.
        changePin(screen, ASHA_MPIN, ASHA_MPIN, ASHA_MPIN);
        assertEquals(label(R.string.txtMPINandNewPinSame), error(screen, R.id.layNewMpin));
        changePin(screen, ASHA_MPIN, "2580", "2581");
        assertEquals(label(R.string.txtNewMPINandConfirmSame), error(screen, R.id.layConfMpin));
        changePin(screen, "9999", "2580", "2580");
        assertEquals("Wrong MPIN entered", awaitDialog());
    }

    @Test
    public void aChangedTpinShowsSuccessAndReplacesTheOld() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityChangePIN screen = openSetting(home, R.string.otherMenuChangeTPIN, ActivityChangePIN.class);
        assertEquals(label(R.string.otherMenuChangeTPIN), text(screen, R.id.txtTxType));
        changePin(screen, ASHA_TPIN, "1122", "1122");

        // A successful TPIN change opens the success screen instead of showing a dialog.
        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals(label(R.string.strSuccess), text(done, R.id.txtStatus));
        assertEquals("TPIN changed successfully", text(done, R.id.txtMsg));
        // The shadow of the drawable tells which resource it was created from, which shows the
        // success image is used.
        assertEquals(R.drawable.success,
                shadowOf(((ImageView) done.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        click(done, R.id.btnHome);

        ActivityChangePIN again = openSetting(next(done, MainActivity.class), R.string.otherMenuChangeTPIN,
                ActivityChangePIN.class);
        // Now that the TPIN is 1122, these two checks use it as the current PIN.
        changePin(again, "1122", "1122", "1122");
        assertEquals(label(R.string.txtTPINandNewPinSame), error(again, R.id.layNewMpin));
        changePin(again, "1122", "3344", "3345");
        assertEquals(label(R.string.txtNewTPINandConfirmSame), error(again, R.id.layConfMpin));
        // The old TPIN is now counted as wrong, which proves it was replaced.
        changePin(again, ASHA_TPIN, "3344", "3344");
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", awaitDialog());
    }

    /** Taps a pushed message: the system resolves the push's click action, naming no class. */
    private NotificationsActivity tapPush(String title, String msg, String img, String date) {
        // The push is built only from its action and extras, so the package manager has to find
        // the target through the manifest's intent filter.
        Intent intent = new Intent("com.renvaren.nagebabaimps.NOTIFICATION")
                .putExtra("title", title).putExtra("msg", msg).putExtra("img", img).putExtra("date", date);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(NotificationsActivity.class.getName(), target.activityInfo.name);
        // The resolved class is then set on the intent so it can be launched like a tapped push.
        return launch(NotificationsActivity.class, intent.setClassName(app, target.activityInfo.name));
    }

    @Test
    public void aTappedPushIsStoredAndListedNewestFirst() throws Exception {
        NotificationsActivity tapped = tapPush("Rates revised", "Deposit rates go up by 0.25%", "", "01/02/2020 10:00:00");
        // A list opened from a push shows a button, and that button leads to the terms screen.
        assertEquals(View.VISIBLE, tapped.findViewById(R.id.btn).getVisibility());
        click(tapped, R.id.btn);
        next(tapped, TermsAndCondition.class);
        // The second push carries an image address taken from the bank.url system property and a
        // date in the future.
        tapPush("Holiday", "Branches close on Monday", System.getProperty("bank.url") + "holiday.png", "02/02/2031 09:30:00");
        // The arrival time is cut to whole seconds because stored stamps have second precision: a
        // tap at 12:00:00.750 gives 12:00:00.000, so a stamp written in that same second still
        // counts as not earlier.
        long arrived = System.currentTimeMillis() / 1000 * 1000;
        // "yesterday" cannot be read as a date.
        NotificationsActivity last = tapPush("Cheque cleared", "Cheque 000123 cleared", "", "yesterday");
        // Holiday (2031) comes before the push that arrived last, and Rates (2020) comes at the
        // end, so rows are sorted by their stored date, newest first, not by arrival.
        assertEquals(Arrays.asList("Holiday", "Cheque cleared", "Rates revised"), rows(last, R.id.txtTitle));
        // A message row begins with its stamp and " : "; for the push dated "yesterday", that
        // stamp must be the arrival time.
        String stamp = rows(last, R.id.txtMsg).get(1).split(" : ")[0];
        long stored = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(stamp).getTime();
        assertTrue(stored >= arrived && stored <= System.currentTimeMillis());

        // Opened from settings, the list hides the button but shows the same rows, so the pushes
        // were stored beyond the activities that showed them.
        NotificationsActivity list = openSetting(logInAsAsha(), R.string.otherMenuNotifications, NotificationsActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.btn).getVisibility());
        assertEquals(rows(last, R.id.txtTitle, R.id.txtMsg), rows(list, R.id.txtTitle, R.id.txtMsg));
        assertEquals("02/02/2031 09:30:00 : \n\n\t\tBranches close on Monday", rows(list, R.id.txtMsg).get(0));
        ListView rowsView = list.findViewById(R.id.lst);
        // The first row, Holiday, was pushed with an image address and shows its image view;
        // passing null as the recycled view makes the adapter build the row afresh.
        assertEquals(View.VISIBLE, rowsView.getAdapter().getView(0, null, rowsView).findViewById(R.id.img).getVisibility());
    }
}
