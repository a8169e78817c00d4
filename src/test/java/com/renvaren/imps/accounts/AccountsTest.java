package com.renvaren.imps.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.services.AccountStatement;
import com.renvaren.imps.services.ServicesMenu;
import com.renvaren.imps.transfer.FundTransferGetDetails;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.nagebabaimps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class AccountsTest extends ScreenTest {
    private static final String SB = "SB 0011 000101";

    @Before
    public void noPermissionScreen() {
        answerPermissionRequests(true);
    }

    @After
    public void permissionScreenAgain() {
        answerPermissionRequests(false);
    }

    /**
     * The permissions are granted (ScreenTest), so a request that a screen makes anyway (the PIN
     * registration asks on opening) is answered at once, instead of leaving the permission
     * screen's intent among the started ones, where awaitNext could take it for the next screen.
     */
    public static void answerPermissionRequests(boolean atOnce) {
        ActivityCompat.setPermissionCompatDelegate(!atOnce ? null : new ActivityCompat.PermissionCompatDelegate() {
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

    @Test
    public void showsTheBalanceOfThePickedAccountWithItsTransferLinks() throws Exception {
        ActivityDisplayBalance balance = balanceOfSb(logInAsAsha());
        assertEquals(SB, text(balance, R.id.txtAcctNo));
        assertEquals("ASHA PATIL", text(balance, R.id.txtName));
        assertEquals("52000.00", text(balance, R.id.txtActualBal));
        assertEquals("52000.00", text(balance, R.id.txtClearBal));

        click(balance, R.id.txtp2p);
        assertTransferScreen(balance, Constants.p2pMode);
        click(balance, R.id.txtp2a);
        assertTransferScreen(balance, Constants.p2aMode);
    }

    @Test
    public void miniStatementListsTheAccountsTransactionsNewestFirst() throws Exception {
        ActivityDisplayBalance balance = balanceOfSb(logInAsAsha());
        click(balance, R.id.txtMiniStmt);
        ActivityMiniStatement statement = next(balance, ActivityMiniStatement.class);
        ListView rows = statement.findViewById(R.id.lst);
        await(() -> rows.getAdapter() != null);

        assertEquals(SB, text(statement, R.id.txt));
        assertEquals(6, rows.getAdapter().getCount());
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("01-12-2026", rowText(newest, R.id.txtDate));
        assertEquals("RENT TO LANDLORD", rowText(newest, R.id.txtNaration));
        assertEquals("DR", rowText(newest, R.id.txtStatus));
        assertEquals("15000.00", rowText(newest, R.id.txtAmt));
        assertEquals("NEFT FROM EMPLOYER SALARY SEP", rowText(rows.getAdapter().getView(5, null, rows), R.id.txtNaration));
    }

    @Test
    public void statementForTheLastMonthNamesTheAccountAndPeriod() throws Exception {
        AccountStatement screen = statementScreen(logInAsAsha());
        click(screen, R.id.txtFromAcct);
        choose(screen, SB);
        click(screen, R.id.txtCategory);
        choose(screen, "Last Month");
        click(screen, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String message = text(done, R.id.txtMsg);
        assertTrue(message, message.startsWith("Statement of account " + SB + " from "
                + LocalDate.now().minusDays(30).format(day) + " to " + LocalDate.now().format(day) + " holds "));
    }

    @Test
    public void statementNeedsAnAccountAPeriodAndOrderedDates() throws Exception {
        AccountStatement screen = statementScreen(logInAsAsha());
        click(screen, R.id.btnSubmit);
        assertEquals("Select From Account", shownDialog());

        click(screen, R.id.txtFromAcct);
        choose(screen, SB);
        click(screen, R.id.btnSubmit);
        assertEquals("Period", shownDialog());

        click(screen, R.id.txtCategory);
        choose(screen, "Choose Dates");
        setDate(screen, R.id.lay_fromDate, 2026, 10, 30);
        setDate(screen, R.id.lay_toDate, 2026, 10, 1);
        click(screen, R.id.btnSubmit);
        assertEquals("To date Is less than from date", shownDialog());

        setDate(screen, R.id.lay_fromDate, 2026, 9, 1);
        assertEquals("01/10/2026", text(screen, R.id.txtFromDate));
        click(screen, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("Statement of account " + SB + " from 01-10-2026 to 01-11-2026 holds 2 transaction(s);"
                + " it has been sent to your registered e-mail.", text(done, R.id.txtMsg));
    }

    /** Accounts tile, then a tap on the savings account: its balance screen. */
    private static ActivityDisplayBalance balanceOfSb(MainActivity home) {
        tapTile(home, "Accounts");
        ActivitySelectAccounts accounts = next(home, ActivitySelectAccounts.class);
        ListView list = accounts.findViewById(R.id.lst);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return awaitNext(accounts, ActivityDisplayBalance.class);
    }

    private static AccountStatement statementScreen(MainActivity home) {
        tapTile(home, "Services");
        ServicesMenu services = next(home, ServicesMenu.class);
        tapTile(services, "Account Statement");
        return next(services, AccountStatement.class);
    }

    private static void assertTransferScreen(Activity from, String txType) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FundTransferGetDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(txType, intent.getStringExtra("txType"));
    }

    /** Taps the menu grid's tile with the label. */
    public static void tapTile(Activity menu, String label) {
        RecyclerView grid = menu.findViewById(R.id.recBase);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (label.equals(rowText(tile, R.id.txtName))) {
                tile.findViewById(R.id.relMain).performClick();
                return;
            }
        }
        throw new AssertionError("no tile '" + label + "'");
    }

    /**
     * ScreenTest.pick, then drops the picker's own record among the started screens (pick takes
     * only its for-result record), where awaitNext could take it for the next screen.
     */
    public static void choose(Activity screen, String rowText) {
        pick(screen, rowText);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the picker, started for a result and answered
        }
    }

    /** The text of the message the screen shows (now or once the bank answers); OK closes it. */
    public static String shownDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
        pressOk();
        return shown;
    }

    /** Opens the screen's date picker and sets the date (month from 0). */
    private static void setDate(Activity screen, int row, int year, int month, int day) {
        click(screen, row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
