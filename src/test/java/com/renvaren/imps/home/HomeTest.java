/*
 * Checks the home page that MainActivity shows after login: the customer name, the chosen account
 * and its balance fetched on tap, the tiles the menu mask allows and where each one leads, and the
 * idle timeout back to login. The tests share static session state in Constants (session id,
 * account list) and in encrypted session prefs. Several of them change that state after logging in
 * and then launch a fresh MainActivity so the change is read. Answers from the bank reach the main
 * thread later, which is why some checks poll with await instead of asserting at once.
 */
package com.renvaren.imps.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.accounts.ActivitySelectAccounts;
import com.renvaren.imps.cardservices.ActivityMenuCardServices;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.deposit.DepositMenu;
import com.renvaren.imps.loan.MenuLoanAccts;
import com.renvaren.imps.managepayee.ManagePayeeManu;
import com.renvaren.imps.recharge.RechargeMenu;
import com.renvaren.imps.services.ServicesMenu;
import com.renvaren.imps.transfer.FundTransferMenu;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends HomeScreens {

    @Test
    public void showsTheNameTheFirstAccountAndItsBalanceOnTap() throws Exception {
        MainActivity home = logInAsAsha();
        assertEquals("ASHA PATIL", pageText(home, R.id.txtName));
        // The account field shows a heading line and then the first account of the login's list;
        // the balance field shows only a prompt until it is tapped.
        assertEquals("Accounts\nSB 0011 000101", pageText(home, R.id.txtAcctNo));
        assertEquals("View Balance", pageText(home, R.id.txtBal));

        // The balance comes as "Rs. " followed by the amount with two decimals.
        assertEquals("Rs. 52000.00", balance(home));
    }

    @Test
    public void aBalanceRefusedAfterThePageWasLeftIsDropped() throws Exception {
        MainActivity home = logInAsAsha();
        TextView balance = home.findViewById(R.id.txtBal);
        // The session id is set to one the bank refuses, so the balance request fails.
        Constants.sessionId = "expired";
        // the page is left before the main thread can take the bank's answer
        balance.performClick();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        // Running the pending transactions makes the fragment swap happen now, so the page is
        // already gone when the answer arrives.
        home.getSupportFragmentManager().executePendingTransactions();
        // Waiting a second of wall time lets the refused answer come back; the field must still
        // read the loading text, meaning the late answer changed nothing on the left page.
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(label(R.string.txtLoading), balance.getText().toString());
    }

    @Test
    public void choosesAnotherAccountAndShowsItsBalance() throws Exception {
        MainActivity home = logInAsAsha();
        page(home).getView().findViewById(R.id.txtAcctNo).performClick();
        pick(home, "CA 0011 000102");
        assertEquals("Accounts\nCA 0011 000102", pageText(home, R.id.txtAcctNo));

        // The balance follows the newly picked current account.
        assertEquals("Rs. 12500.50", balance(home));
    }

    @Test
    public void fetchesTheAccountsWhenTheLoginCarriedNone() throws Exception {
        logInAsAsha();
        // Emptying the shared account list after login and launching a new MainActivity makes the
        // home page fetch the accounts itself; await polls until the first account shows, and the
        // list then holds two.
        Constants.accountList = new ArrayList<>();
        MainActivity home = launch(MainActivity.class);
        await(() -> pageText(home, R.id.txtAcctNo).equals("Accounts\nSB 0011 000101"));
        assertEquals(2, Constants.accountList.size());

        assertEquals("Rs. 52000.00", balance(home));
    }

    @Test
    public void everyTileOpensItsMenu() throws Exception {
        MainActivity home = logInAsAsha();
        // The label and activity lists are parallel: the tile at index i must open the activity at
        // index i.
        int[] labels = {R.string.menuAccount, R.string.menuTransfer, R.string.menuManagePayee, R.string.menuDeposit,
                R.string.menuLoan, R.string.menuServices, R.string.menuCardServices, R.string.menuBillPayment};
        List<Class<? extends Activity>> menus = Arrays.asList(ActivitySelectAccounts.class, FundTransferMenu.class, ManagePayeeManu.class,
                DepositMenu.class, MenuLoanAccts.class, ServicesMenu.class, ActivityMenuCardServices.class,
                RechargeMenu.class);
        List<String> shown = new ArrayList<>();
        for (int id : labels) shown.add(label(id));
        assertEquals(shown, tiles(home));
        for (int i = 0; i < labels.length; i++) {
            // Each tile is opened from the same home activity in turn.
            openTile(home, shown.get(i), menus.get(i));
        }
    }

    @Test
    public void showsOnlyTheTilesTheMenuMaskAllows() throws Exception {
        logInAsAsha();
        // Bits 0 (transfer) and 20 (accounts) only.
        SessionPrefs.putEncryptedPref(app, SessionPrefs.appMenuHexKey, "80000800000000000000000000000000");
        MainActivity home = launch(MainActivity.class);
        assertEquals(Arrays.asList(label(R.string.menuAccount), label(R.string.menuTransfer)), tiles(home));
    }

    @Test
    public void tenIdleMinutesSendTheUserBackToLogin() throws Exception {
        MainActivity home = logInAsAsha();
        // The interaction marks the start of the idle period.
        home.onUserInteraction();
        // 599 seconds, one short of ten minutes, must start nothing; the next second crosses the
        // limit.
        idleFor(599000);
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        idleFor(1000);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the customer number, so the login screen knows who to ask for.
        assertEquals(ASHA, login.getStringExtra("custNo"));
        assertTrue(home.isFinishing());
    }
}
