/*
 * Drives the home screen's navigation drawer after a login and checks what each item does.
 * Settings and home swap the fragment in the page container, contact shows a tappable website
 * link, and share starts a plain-text send. Exit and logout first raise a confirmation dialog.
 * Each test starts from a fresh login and opens items through the base class's drawer helper,
 * which performs the menu action and then idles the main looper, so fragment swaps and dialogs
 * have settled before any assertion.
 */
package com.renvaren.imps.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.fragments.HomeFragment;
import com.renvaren.imps.other.OtherMenuFragment;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class DrawerTest extends HomeScreens {

    @Test
    public void settingsAndHomeSwapThePage() throws Exception {
        MainActivity home = logInAsAsha();
        drawer(home, R.id.settings);
        assertTrue(page(home) instanceof OtherMenuFragment);
        // the fifth tile's row is evened by an empty one from the first layout on
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.recBase)).getChildCount());
        // The tile labels are compared with resource strings in this order, so the list's own
        // ordering is checked, not just its contents.
        assertEquals(Arrays.asList(label(R.string.otherMenuChangeTheme), label(R.string.otherMenuChangeLanguage),
                label(R.string.otherMenuChangeMPIN), label(R.string.otherMenuChangeTPIN),
                label(R.string.otherMenuNotifications)), tiles(home));

        // Going back to home replaces the settings fragment, and the new home page's view again
        // carries the customer's name.
        drawer(home, R.id.home);
        assertTrue(page(home) instanceof HomeFragment);
        assertEquals("ASHA PATIL", pageText(home, R.id.txtName));
    }

    @Test
    public void contactUsLinksTheBanksWebsite() throws Exception {
        MainActivity home = logInAsAsha();
        drawer(home, R.id.contact);
        // The website field is looked up inside the current page's view, because the contact page
        // is a fragment in the container, not part of the activity layout.
        TextView web = page(home).getView().findViewById(R.id.txtweb);
        assertEquals("https://bank.example/", web.getText().toString().trim());

        // Finding a URLSpan in the text shows that the address is a real link and not only
        // printed; clicking the first span is what a tap on it does.
        URLSpan[] links = ((Spanned) web.getText()).getSpans(0, web.length(), URLSpan.class);
        links[0].onClick(web);
        // Robolectric records started activities instead of opening them, so the browser intent
        // the span fired is read back from the activity's shadow.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://bank.example/", browser.getDataString());
    }

    @Test
    public void shareSendsTheAppsLink() throws Exception {
        MainActivity home = logInAsAsha();
        drawer(home, R.id.share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the share label followed directly, with no separator, by the store
        // page address built from the app's own package name.
        assertEquals(label(R.string.shareApp) + "https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAsksFirst() throws Exception {
        MainActivity home = logInAsAsha();
        drawer(home, R.id.exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to exit the app?",
                ((TextView) confirm.findViewById(R.id.textView26)).getText().toString());
        // button3 declines: the dialog closes and the activity keeps running.
        confirm.findViewById(R.id.button3).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(home.isFinishing());

        // A second exit raises a fresh dialog, and button4 confirms, which finishes the activity.
        drawer(home, R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionOnTheLoginScreen() throws Exception {
        MainActivity home = logInAsAsha();
        drawer(home, R.id.logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to log out the app?",
                ((TextView) confirm.findViewById(R.id.textView26)).getText().toString());
        // As with exit, button4 confirms the logout.
        confirm.findViewById(R.id.button4).performClick();

        // The login screen started from home greets the same customer by name, so the customer
        // stays known after the session ends.
        LoginActivity login = awaitNext(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("ASHA PATIL", text(login, R.id.txtName));
    }
}
