/*
 * Logs in and registers through the app's real screens, each test starting from a freshly reset
 * bank. The first test registers the customer, relaunches the splash to reach the login screen,
 * checks the rejection of a too-short MPIN and then logs in. The second counts three wrong MPINs
 * on the login screen down to a lock that returns to the terms and leaves isFirstKey stored as
 * "T". The third does the same during registration's MPIN check, with its own messages.
 */
package com.renvaren.imps;

import static org.junit.Assert.assertEquals;

import com.renvaren.imps.other.GetCustomerNo;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.io.IOException;

/** Logging in with the MPIN, and the wrong MPINs that send the user back to the terms. */
public class LoginTest extends ScreenTest {

    @Test
    public void logsInWithTheMpinAfterTheSplash() throws IOException {
        // Registering first is what makes the splash lead to LoginActivity here instead of to the
        // terms as in AppStartTest.
        MainActivity first = logInAsAsha();
        first.finish();
        SplashScreen splash = launch(SplashScreen.class);
        idleFor(3000);
        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals("ASHA PATIL", text(login, R.id.txtName));

        // The two-digit MPIN "13" is rejected with txtValidMPIN before the correct MPIN is tried.
        enterMpin(login, "13");
        assertEquals(login.getString(R.string.txtValidMPIN), awaitDialog());
        pressOk();
        MainActivity home = logIn(login, ASHA_MPIN);
        // the drawer shows when the first login took place
        assertEquals(true, text(home, R.id.txtlastlogged).matches("(?s).*\\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void threeWrongMpinsLockTheAccount() throws IOException {
        MainActivity home = logInAsAsha();
        home.finish();
        // The reqType "dologin" extra opens the login screen directly, skipping the splash.
        LoginActivity login = launch(LoginActivity.class, new android.content.Intent(app, LoginActivity.class)
                .putExtra("reqType", "dologin"));
        enterMpin(login, "9999");
        // Each wrong MPIN lowers the count: the first leaves 2 attempts, and the third locks the
        // account.
        assertEquals("Wrong MPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();
        enterMpin(login, "9999");
        awaitDialog();
        pressOk();
        enterMpin(login, "9999");
        assertEquals(true, awaitDialog().contains("account is locked"));
        pressOk();
        next(login, TermsAndCondition.class);
        // The stored first-run flag going back to "T" is what sends a relaunch through the terms
        // again.
        assertEquals("T", SessionPrefs.getEncryptedPref(app, SessionPrefs.isFirstKey));
    }

    @Test
    public void threeWrongMpinsDuringRegistrationGoBackToTheTerms() {
        GetCustomerNo customer = acceptTerms();
        type(customer, R.id.txtCustNo, ASHA);
        click(customer, R.id.btnSubmit);
        LoginActivity validate = awaitNext(customer, LoginActivity.class);
        // During registration, each of the first two wrong MPINs shows the message without an
        // attempt count; the third gives a different message and returns to the terms.
        for (int attempt = 1; attempt <= 2; attempt++) {
            enterMpin(validate, "0000");
            assertEquals("Wrong MPIN entered", awaitDialog());
            pressOk();
        }
        enterMpin(validate, "0000");
        assertEquals("Multiple invalid PIN entered", awaitDialog());
        pressOk();
        next(validate, TermsAndCondition.class);
    }
}
