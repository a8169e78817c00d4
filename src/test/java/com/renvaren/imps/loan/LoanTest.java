/*
 * Walks the loan menu end to end against the test bank: account details, statement requests, and
 * paying an instalment from savings with TPIN and OTP. It also covers the checks each form makes
 * before sending. Private helpers chain the screens: loanMenu opens the Loan tile, and
 * loanDetails, confirmPayment and savingsBalance each start from the home activity and return the
 * screen at the end of their path. That lets a test read balances before and after a payment
 * through the same screens. The two constants hold the savings and home loan accounts as pickers
 * and receipts show them.
 */
package com.renvaren.imps.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.accounts.ActivityDisplayBalance;
import com.renvaren.imps.accounts.ActivitySelectAccounts;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.transfer.FundTransferGetOtp;
import com.renvaren.imps.transfer.TransactionReceipts;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoanTest extends ScreenTest {
    private static final String SAVINGS = "SB 0011 000101";
    private static final String HOME_LOAN = "HL 0011 000101";

    @Test
    public void showsLoanAccountDetails() throws Exception {
        ActivityLoanAccountDetails details = loanDetails(logInAsAsha());
        // The details screen shows the account as bare digits, not in the prefixed form that
        // pickers and lists use.
        assertEquals("001150000101", text(details, R.id.txtAcctNo));
        assertEquals("ASHA PATIL", text(details, R.id.txtCustName));
        assertEquals("2500000.00", text(details, R.id.txtSancAmt));
        assertEquals("24500.00", text(details, R.id.txtEmi));
        assertEquals("15/03/2039", text(details, R.id.txtExpDt));
        assertEquals("2210000.00", text(details, R.id.txtOutStandingBal));
    }

    @Test
    public void requestsLoanStatementForAPeriod() throws Exception {
        MenuLoanAccts menu = loanMenu(logInAsAsha());
        click(menu, R.id.layDetailedStmt);
        ActivityLoanAccountStmt statement = awaitNext(menu, ActivityLoanAccountStmt.class);
        click(statement, R.id.txtFromAcct);
        pick(statement, HOME_LOAN);
        click(statement, R.id.txtCategory);
        pick(statement, app.getString(R.string.txtDurLastYear));
        click(statement, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(statement, ActivitySuccessMsg.class);
        assertEquals(app.getString(R.string.strSuccess), text(done, R.id.txtStatus));
        // Only the start of the message is fixed, because it ends with a count. The range runs
        // from 365 days back to today in the bank's date form, and the message itself is passed as
        // the failure text.
        assertTrue(text(done, R.id.txtMsg), text(done, R.id.txtMsg).startsWith("Statement of loan account " + HOME_LOAN
                + " from " + day(-365) + " to " + day(0) + " holds "));
    }

    @Test
    public void statementChecksAccountCategoryAndDates() throws Exception {
        MenuLoanAccts menu = loanMenu(logInAsAsha());
        click(menu, R.id.layDetailedStmt);
        ActivityLoanAccountStmt statement = awaitNext(menu, ActivityLoanAccountStmt.class);
        // an account picked, then the picker cancelled: no account
        click(statement, R.id.txtFromAcct);
        pick(statement, HOME_LOAN);
        // Opening the picker again and cancelling clears the account picked before, so submitting
        // reports that no from-account is chosen.
        click(statement, R.id.txtFromAcct);
        cancelPick(statement);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selFromAcct), awaitDialog());
        pressOk();

        click(statement, R.id.txtFromAcct);
        pick(statement, HOME_LOAN);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selCategory), awaitDialog());
        pressOk();

        // own dates: to yesterday, from today
        click(statement, R.id.txtCategory);
        pick(statement, app.getString(R.string.txtDurCustomDate));
        // Only the to-date is set, to yesterday, and the from-date stays on today, so from is
        // later than to.
        click(statement, R.id.lay_toDate);
        setDate(-1);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.fromgreaterthantodt), awaitDialog());
        pressOk();

        // a preset period leaves the hidden dates aside
        click(statement, R.id.txtCategory);
        pick(statement, app.getString(R.string.txtDurLastMonth));
        click(statement, R.id.btnSubmit);
        // The last-month preset covers 30 days back to today.
        assertTrue(text(awaitNext(statement, ActivitySuccessMsg.class), R.id.txtMsg).contains(day(-30) + " to " + day(0)));
    }

    @Test
    public void paysAnInstalmentFromSavings() throws Exception {
        MainActivity home = logInAsAsha();
        // Both balances are read through the screens before paying, so the payment's effect can be
        // measured against them.
        BigDecimal savings = savingsBalance(home);
        BigDecimal outstanding = new BigDecimal(text(loanDetails(home), R.id.txtOutStandingBal));

        // 24500 is the EMI shown on the details screen.
        ActivityLoanPaymentConfirm confirm = confirmPayment(home, "24500");
        assertEquals(SAVINGS, text(confirm, R.id.txtFromAcct));
        assertEquals(HOME_LOAN, text(confirm, R.id.txtToAcct));
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        assertTrue(text(otp, R.id.txt), text(otp, R.id.txt).contains("OTP has been sent"));
        // The OTP is taken from the SMS sent to the customer's mobile.
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        assertEquals("Rs.24500.00", text(receipt, R.id.txtAmount));
        assertEquals(HOME_LOAN, text(receipt, R.id.txtBenAcct));
        // The reference number is exactly twelve digits.
        assertTrue(text(receipt, R.id.txtRrn).matches("\\d{12}"));
        BigDecimal paid = new BigDecimal("24500.00");
        // BigDecimal equality also compares scale, so both sides must have two decimals: 52000.00
        // minus 24500.00 gives 27500.00, which matches "27500.00" but not "27500".
        assertEquals(savings.subtract(paid), savingsBalance(home));
        // The loan's outstanding balance drops by the same amount.
        assertEquals(outstanding.subtract(paid), new BigDecimal(text(loanDetails(home), R.id.txtOutStandingBal)));
    }

    @Test
    public void paymentChecksAccountsAmountTpinAndOtp() throws Exception {
        MainActivity home = logInAsAsha();
        MenuLoanAccts menu = loanMenu(home);
        click(menu, R.id.layLoanPayment);
        ActivityLoanPayment payment = awaitNext(menu, ActivityLoanPayment.class);
        // With nothing filled in, the from-account is the first thing checked.
        click(payment, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selFromAcct), awaitDialog());
        pressOk();
        click(payment, R.id.txtFromAcct);
        pick(payment, SAVINGS);
        click(payment, R.id.txtToAcct);
        pick(payment, HOME_LOAN);
        click(payment, R.id.txtToAcct);
        // Cancelling the to-account picker clears the loan account, so the next check asks for
        // one.
        cancelPick(payment);
        click(payment, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtSelectLoanAcct), awaitDialog());
        pressOk();
        click(payment, R.id.txtToAcct);
        pick(payment, HOME_LOAN);
        click(payment, R.id.btnSubmit);
        // The amount is checked only after both accounts are set, and it shows as a field error.
        assertEquals(app.getString(R.string.txtEnterValidAmount), error(payment, R.id.layAmt));
        type(payment, R.id.txtAmt, "1000");
        click(payment, R.id.btnSubmit);
        ActivityLoanPaymentConfirm confirm = next(payment, ActivityLoanPaymentConfirm.class);

        // A two-digit TPIN fails on the screen before anything is sent.
        type(confirm, R.id.txtTpin, "24");
        click(confirm, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidTpin), error(confirm, R.id.layTpin));
        String wrongTpin = "1111";
        type(confirm, R.id.txtTpin, wrongTpin);
        click(confirm, R.id.btnSubmit);
        assertTrue(awaitDialog().contains("Wrong TPIN"));
        pressOk();

        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        String sent = sms(ASHA_MOBILE);
        // The wrong OTP swaps only its first digit, to 0 if it was 9 and to 9 otherwise, so 482913
        // becomes 982913: same length, always different.
        typeOtp(otp, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg failed = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals(app.getString(R.string.strFail), text(failed, R.id.txtStatus));
        assertTrue(text(failed, R.id.txtMsg).contains("Wrong OTP"));

        // three wrong TPINs in a row lock mobile banking and send the user to register again
        for (int i = 0; i < 2; i++) {
            type(confirm, R.id.txtTpin, wrongTpin);
            click(confirm, R.id.btnSubmit);
            assertTrue(awaitDialog().contains("Wrong TPIN"));
            pressOk();
        }
        type(confirm, R.id.txtTpin, wrongTpin);
        click(confirm, R.id.btnSubmit);
        assertTrue(awaitDialog().contains("Mobile banking has locked"));
        pressOk();
        // The lock sends the user from the confirm screen to the terms screen.
        assertEquals(TermsAndCondition.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home -> the Loan tile. */
    private static MenuLoanAccts loanMenu(MainActivity home) {
        // The tile is found by its label in the app's language.
        return openTile(home, home.getString(R.string.menuLoan), MenuLoanAccts.class);
    }

    /** Home -> Loan -> account details -> the home loan. */
    private static ActivityLoanAccountDetails loanDetails(MainActivity home) {
        MenuLoanAccts menu = loanMenu(home);
        click(menu, R.id.layAccDetails);
        ActivityListLoanAccts list = awaitNext(menu, ActivityListLoanAccts.class);
        RecyclerView rows = list.findViewById(R.id.pigmycustview);
        // Measuring with zero specs and laying out in a tall box makes the adapter create row
        // views, so they can be searched by account.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        View row = null;
        // Every row is scanned and the last match wins; no match fails with the account in the
        // message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtMmid)).getText().toString().equals(HOME_LOAN)) {
                row = rows.getChildAt(i);
            }
        }
        assertNotNull("no row " + HOME_LOAN, row);
        row.performClick();
        return awaitNext(list, ActivityLoanAccountDetails.class);
    }

    /** Home -> Loan -> payment from savings to the home loan -> the confirmation screen. */
    private static ActivityLoanPaymentConfirm confirmPayment(MainActivity home, String amount) {
        MenuLoanAccts menu = loanMenu(home);
        click(menu, R.id.layLoanPayment);
        ActivityLoanPayment payment = awaitNext(menu, ActivityLoanPayment.class);
        click(payment, R.id.txtFromAcct);
        pick(payment, SAVINGS);
        click(payment, R.id.txtToAcct);
        pick(payment, HOME_LOAN);
        type(payment, R.id.txtAmt, amount);
        // The narration is a fixed text; the payment does not depend on it.
        type(payment, R.id.txtNaration, "EMI DEC");
        click(payment, R.id.btnSubmit);
        return next(payment, ActivityLoanPaymentConfirm.class);
    }

    /** Home -> Accounts -> the savings account: its actual balance. */
    private static BigDecimal savingsBalance(MainActivity home) {
        ActivitySelectAccounts accounts = openTile(home, home.getString(R.string.menuAccount), ActivitySelectAccounts.class);
        tapRow(accounts, SAVINGS);
        return new BigDecimal(text(awaitNext(accounts, ActivityDisplayBalance.class), R.id.txtActualBal));
    }

    /** Answers the picker the activity opened last with its Cancel button. */
    private static void cancelPick(Activity from) {
        // The picker's launch is first taken off the plain started queue, so later checks of the
        // next started activity do not see it; the for-result entry then gives the request intent.
        shadowOf(from).getNextStartedActivity();
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        SelectActivity picker = launch(SelectActivity.class, request);
        picker.findViewById(R.id.buttoncancellist).performClick();
        // The cancelled picker's result code and intent are handed back to the opening activity,
        // and the looper is idled so that activity has handled the result before the test goes on.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date picker that shows to today plus the days, and presses OK. */
    private static void setDate(int days) {
        Calendar date = Calendar.getInstance();
        // Adding days rolls over months and years: -1 on 1 March gives the last day of February.
        date.add(Calendar.DAY_OF_MONTH, days);
        pickDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** Today plus the days, as the bank writes dates. */
    private static String day(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        // The bank writes dates with dashes, unlike the slashes in notification stamps; day(-365)
        // is 365 days back, not a calendar year.
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }
}
