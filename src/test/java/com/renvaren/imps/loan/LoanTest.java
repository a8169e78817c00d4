package com.renvaren.imps.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.accounts.ActivityDisplayBalance;
import com.renvaren.imps.accounts.ActivitySelectAccounts;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.transfer.FundTransferGetOtp;
import com.renvaren.imps.transfer.TransactionReceipts;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.nagebabaimps.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoanTest extends ScreenTest {
    private static final String SAVINGS = "SB 0011 000101";
    private static final String HOME_LOAN = "HL 0011 000101";

    /**
     * Stopgap for a race in ScreenTest's login: the registration screen asks for permissions as it
     * opens, an intent with no screen that stays on the started list, so an awaitNext that looks
     * before the bank answers takes it. Drop it as soon as that screen is created.
     */
    @Before
    public void dropPermissionRequests() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                Intent started = shadowOf(activity).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) shadowOf(activity).getNextStartedActivity();
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Test
    public void showsLoanAccountDetails() throws Exception {
        ActivityLoanAccountDetails details = loanDetails(home());
        assertEquals("001150000101", text(details, R.id.txtAcctNo));
        assertEquals("ASHA PATIL", text(details, R.id.txtCustName));
        assertEquals("2500000.00", text(details, R.id.txtSancAmt));
        assertEquals("24500.00", text(details, R.id.txtEmi));
        assertEquals("15/03/2039", text(details, R.id.txtExpDt));
        assertEquals("2210000.00", text(details, R.id.txtOutStandingBal));
    }

    @Test
    public void requestsLoanStatementForAPeriod() throws Exception {
        MenuLoanAccts menu = loanMenu(home());
        click(menu, R.id.layDetailedStmt);
        ActivityLoanAccountStmt statement = awaitNext(menu, ActivityLoanAccountStmt.class);
        click(statement, R.id.txtFromAcct);
        choose(statement, HOME_LOAN);
        click(statement, R.id.txtCategory);
        choose(statement, app.getString(R.string.txtDurLastYear));
        click(statement, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(statement, ActivitySuccessMsg.class);
        assertEquals(app.getString(R.string.strSuccess), text(done, R.id.txtStatus));
        assertTrue(text(done, R.id.txtMsg), text(done, R.id.txtMsg).startsWith("Statement of loan account " + HOME_LOAN
                + " from " + day(-365) + " to " + day(0) + " holds "));
    }

    @Test
    public void statementChecksAccountCategoryAndDates() throws Exception {
        MenuLoanAccts menu = loanMenu(home());
        click(menu, R.id.layDetailedStmt);
        ActivityLoanAccountStmt statement = awaitNext(menu, ActivityLoanAccountStmt.class);
        // an account picked, then the picker cancelled: no account
        click(statement, R.id.txtFromAcct);
        choose(statement, HOME_LOAN);
        click(statement, R.id.txtFromAcct);
        cancelPick(statement);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selFromAcct), dialogText());

        click(statement, R.id.txtFromAcct);
        choose(statement, HOME_LOAN);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selCategory), dialogText());

        // own dates: to yesterday, from today
        click(statement, R.id.txtCategory);
        choose(statement, app.getString(R.string.txtDurCustomDate));
        click(statement, R.id.lay_toDate);
        setDate(-1);
        click(statement, R.id.btnSubmit);
        assertEquals(app.getString(R.string.fromgreaterthantodt), dialogText());

        // a preset period leaves the hidden dates aside
        click(statement, R.id.txtCategory);
        choose(statement, app.getString(R.string.txtDurLastMonth));
        click(statement, R.id.btnSubmit);
        assertTrue(text(awaitNext(statement, ActivitySuccessMsg.class), R.id.txtMsg).contains(day(-30) + " to " + day(0)));
    }

    @Test
    public void paysAnInstalmentFromSavings() throws Exception {
        MainActivity home = home();
        BigDecimal savings = savingsBalance(home);
        BigDecimal outstanding = new BigDecimal(text(loanDetails(home), R.id.txtOutStandingBal));

        ActivityLoanPaymentConfirm confirm = confirmPayment(home, "24500");
        assertEquals(SAVINGS, text(confirm, R.id.txtFromAcct));
        assertEquals(HOME_LOAN, text(confirm, R.id.txtToAcct));
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        assertTrue(text(otp, R.id.txt), text(otp, R.id.txt).contains("OTP has been sent"));
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        assertEquals("Rs.24500.00", text(receipt, R.id.txtAmount));
        assertEquals(HOME_LOAN, text(receipt, R.id.txtBenAcct));
        assertTrue(text(receipt, R.id.txtRrn).matches("\\d{12}"));
        BigDecimal paid = new BigDecimal("24500.00");
        assertEquals(savings.subtract(paid), savingsBalance(home));
        assertEquals(outstanding.subtract(paid), new BigDecimal(text(loanDetails(home), R.id.txtOutStandingBal)));
    }

    @Test
    public void paymentChecksAccountsAmountTpinAndOtp() throws Exception {
        MainActivity home = home();
        MenuLoanAccts menu = loanMenu(home);
        click(menu, R.id.layLoanPayment);
        ActivityLoanPayment payment = awaitNext(menu, ActivityLoanPayment.class);
        click(payment, R.id.btnSubmit);
        assertEquals(app.getString(R.string.selFromAcct), dialogText());
        click(payment, R.id.txtFromAcct);
        choose(payment, SAVINGS);
        click(payment, R.id.txtToAcct);
        choose(payment, HOME_LOAN);
        click(payment, R.id.txtToAcct);
        cancelPick(payment);
        click(payment, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtSelectLoanAcct), dialogText());
        click(payment, R.id.txtToAcct);
        choose(payment, HOME_LOAN);
        click(payment, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidAmount), error(payment, R.id.layAmt));
        type(payment, R.id.txtAmt, "1000");
        click(payment, R.id.btnSubmit);
        ActivityLoanPaymentConfirm confirm = next(payment, ActivityLoanPaymentConfirm.class);

        type(confirm, R.id.txtTpin, "24");
        click(confirm, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidTpin), error(confirm, R.id.layTpin));
        String wrongTpin = "1111";
        type(confirm, R.id.txtTpin, wrongTpin);
        assertTrue(submitForDialog(confirm).contains("Wrong TPIN"));

        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        String sent = sms(ASHA_MOBILE);
        typeOtp(otp, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg failed = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals(app.getString(R.string.strFail), text(failed, R.id.txtStatus));
        assertTrue(text(failed, R.id.txtMsg).contains("Wrong OTP"));

        // three wrong TPINs in a row lock mobile banking and send the user to register again
        for (int i = 0; i < 2; i++) {
            type(confirm, R.id.txtTpin, wrongTpin);
            assertTrue(submitForDialog(confirm).contains("Wrong TPIN"));
        }
        type(confirm, R.id.txtTpin, wrongTpin);
        assertTrue(submitForDialog(confirm).contains("Mobile banking has locked"));
        assertEquals(TermsAndCondition.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    /** Asha logged in: the home screen, with the starts left over from the way there dropped. */
    private static MainActivity home() throws IOException {
        MainActivity home = logInAsAsha();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Home -> the Loan tile. */
    private static MenuLoanAccts loanMenu(MainActivity home) {
        tapTile(home, R.string.menuLoan);
        return next(home, MenuLoanAccts.class);
    }

    /** Home -> Loan -> account details -> the home loan. */
    private static ActivityLoanAccountDetails loanDetails(MainActivity home) {
        MenuLoanAccts menu = loanMenu(home);
        click(menu, R.id.layAccDetails);
        ActivityListLoanAccts list = awaitNext(menu, ActivityListLoanAccts.class);
        RecyclerView rows = list.findViewById(R.id.pigmycustview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        View row = null;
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
        choose(payment, SAVINGS);
        click(payment, R.id.txtToAcct);
        choose(payment, HOME_LOAN);
        type(payment, R.id.txtAmt, amount);
        type(payment, R.id.txtNaration, "EMI DEC");
        click(payment, R.id.btnSubmit);
        return next(payment, ActivityLoanPaymentConfirm.class);
    }

    /** Home -> Accounts -> the savings account: its actual balance. */
    private static BigDecimal savingsBalance(MainActivity home) {
        tapTile(home, R.string.menuAccount);
        ActivitySelectAccounts accounts = next(home, ActivitySelectAccounts.class);
        ListView list = accounts.findViewById(R.id.lst);
        int position = 0;
        while (!Constants.accountList.get(position).getFormattedAccount().equals(SAVINGS)) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return new BigDecimal(text(awaitNext(accounts, ActivityDisplayBalance.class), R.id.txtActualBal));
    }

    private static void tapTile(MainActivity home, int name) {
        RecyclerView tiles = home.findViewById(R.id.recBase);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 5000);
        String label = home.getString(name);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.txtName)).getText().toString().equals(label)) {
                click(tile);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    private static void click(View view) {
        view.findViewById(R.id.relMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the row in the picker the activity opened last, dropping the picker's start from the list. */
    private static void choose(Activity from, String rowText) {
        pick(from, rowText);
        shadowOf(from).getNextStartedActivity();
    }

    /** Answers the picker the activity opened last with its Cancel button. */
    private static void cancelPick(Activity from) {
        shadowOf(from).getNextStartedActivity();
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        SelectActivity picker = launch(SelectActivity.class, request);
        picker.findViewById(R.id.buttoncancellist).performClick();
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date picker that shows to today plus the days, and presses OK. */
    private static void setDate(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today plus the days, as the bank writes dates. */
    private static String day(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }

    /** Presses Submit and waits for the dialog that the bank's answer brings (after the progress one). */
    private static String submitForDialog(Activity activity) {
        activity.findViewById(R.id.btnSubmit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
        return dialogText();
    }

    /** The text of the dialog the screen showed at once (a check that sends nothing). */
    private static String dialogText() {
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
        pressOk();
        return text;
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }
}
