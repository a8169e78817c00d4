/*
 * Robolectric screen tests for the accounts area. Each test logs in as Asha through the shared
 * ScreenTest helpers, walks from a home tile to a screen, taps or fills its views by resource id,
 * and asserts on the texts, dialogs and started intents that follow. The private helpers hold the
 * shared routes, so each test states only what differs. Every test picks the savings account in
 * SB, and its balances and statement counts are the values the tests expect back for it.
 */
package com.renvaren.imps.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.services.AccountStatement;
import com.renvaren.imps.services.ServicesMenu;
import com.renvaren.imps.transfer.FundTransferGetDetails;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class AccountsTest extends ScreenTest {
    /**
     * Account label as list rows and screen titles show it; rows are matched on this exact text,
     * so its spacing matters.
     */
    private static final String SB = "SB 0011 000101";

    @Test
    public void showsTheBalanceOfThePickedAccountWithItsTransferLinks() throws Exception {
        ActivityDisplayBalance balance = balanceOfSb(logInAsAsha());
        assertEquals(SB, text(balance, R.id.txtAcctNo));
        assertEquals("ASHA PATIL", text(balance, R.id.txtName));
        // Actual and cleared balance are both expected to read 52000.00, with two decimals, for
        // this account.
        assertEquals("52000.00", text(balance, R.id.txtActualBal));
        assertEquals("52000.00", text(balance, R.id.txtClearBal));

        // Each link is clicked and checked before the next click, because assertTransferScreen
        // takes the started intent off the queue.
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
        // The list adapter is set only once the statement has loaded, so the rows are read after
        // this wait.
        await(() -> ((ListView) statement.findViewById(R.id.lst)).getAdapter() != null);

        assertEquals(SB, text(statement, R.id.txt));
        List<String> narrations = rows(statement, R.id.txtNaration);
        // Six rows, newest first: row 0 is the 01-12-2026 debit of 15000.00 and row 5, the oldest,
        // is the salary credit.
        assertEquals(6, narrations.size());
        assertEquals("01-12-2026", rows(statement, R.id.txtDate).get(0));
        assertEquals("RENT TO LANDLORD", narrations.get(0));
        assertEquals("DR", rows(statement, R.id.txtStatus).get(0));
        assertEquals("15000.00", rows(statement, R.id.txtAmt).get(0));
        assertEquals("NEFT FROM EMPLOYER SALARY SEP", narrations.get(5));
    }

    @Test
    public void statementForTheLastMonthNamesTheAccountAndPeriod() throws Exception {
        AccountStatement screen = statementScreen(logInAsAsha());
        click(screen, R.id.txtFromAcct);
        pick(screen, SB);
        click(screen, R.id.txtCategory);
        pick(screen, "Last Month");
        click(screen, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        // Last Month runs from today minus 30 days to today, in dd-MM-yyyy. Only the text up to
        // "holds" is checked, so the transaction count is not pinned.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String message = text(done, R.id.txtMsg);
        assertTrue(message, message.startsWith("Statement of account " + SB + " from "
                + LocalDate.now().minusDays(30).format(day) + " to " + LocalDate.now().format(day) + " holds "));
    }

    @Test
    public void statementNeedsAnAccountAPeriodAndOrderedDates() throws Exception {
        AccountStatement screen = statementScreen(logInAsAsha());
        // Fixing one field per submit shows the order of the checks: account, then period, then
        // date order.
        click(screen, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(screen, R.id.txtFromAcct);
        pick(screen, SB);
        click(screen, R.id.btnSubmit);
        assertEquals("Period", awaitDialog());
        pressOk();

        click(screen, R.id.txtCategory);
        pick(screen, "Choose Dates");
        click(screen, R.id.lay_fromDate);
        // pickDate takes a zero-based month as Calendar does. (2026, 10, 30) is 30 Nov 2026 and
        // (2026, 10, 1) is 1 Nov, so the to-date falls before the from-date.
        pickDate(2026, 10, 30);
        click(screen, R.id.lay_toDate);
        pickDate(2026, 10, 1);
        click(screen, R.id.btnSubmit);
        assertEquals("To date Is less than from date", awaitDialog());
        pressOk();

        click(screen, R.id.lay_fromDate);
        pickDate(2026, 9, 1);
        // Month 9 shows as 01/10/2026. The range 1 Oct to 1 Nov 2026 is expected to hold two
        // transactions, with the dates written as dd-MM-yyyy in the message.
        assertEquals("01/10/2026", text(screen, R.id.txtFromDate));
        click(screen, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("Statement of account " + SB + " from 01-10-2026 to 01-11-2026 holds 2 transaction(s);"
                + " it has been sent to your registered e-mail.", text(done, R.id.txtMsg));
    }

    /** Accounts tile, then a tap on the savings account: its balance screen. */
    private static ActivityDisplayBalance balanceOfSb(MainActivity home) {
        ActivitySelectAccounts accounts = openTile(home, "Accounts", ActivitySelectAccounts.class);
        tapRow(accounts, SB);
        return awaitNext(accounts, ActivityDisplayBalance.class);
    }

    private static AccountStatement statementScreen(MainActivity home) {
        // Account Statement is reached through the Services menu, not through the Accounts tile.
        ServicesMenu services = openTile(home, "Services", ServicesMenu.class);
        return openTile(services, "Account Statement", AccountStatement.class);
    }

    private static void assertTransferScreen(Activity from, String txType) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // transfer clicks; the txType extra must carry the mode constant.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FundTransferGetDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(txType, intent.getStringExtra("txType"));
    }
}
