package com.renvaren.imps.deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivityGetOtp;
import com.renvaren.imps.other.ActivityRegSetPins;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.GetCustomerNo;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The four jobs of the deposit menu, from the home tile through the app's screens against the
 * stand-in bank, and the checks those screens make.
 */
public class DepositTest extends ScreenTest {

    @Test
    public void showsTheDetailsOfAChosenReceipt() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(home()), R.id.layAccDetails);
        assertEquals("Deposit Account Details", text(types, R.id.txt));
        assertEquals("No deposit accounts found", dialogAfter(() -> tapRow(types, R.id.txtMmid, "Monthly Income Scheme")));
        pressOk();
        tapRow(types, R.id.txtMmid, "Fixed Deposit");
        ActivitySelectDepoAccts accounts = awaitNext(types, ActivitySelectDepoAccts.class);
        tapRow(accounts, R.id.txtMmid, "FD 0011 000101");
        await(() -> shadowOf(accounts).peekNextStartedActivityForResult() != null);
        choose(accounts, "FD-1002");
        ActivityDepoAcctDetails details = next(accounts, ActivityDepoAcctDetails.class);

        assertEquals("Account Number : FD 0011 000101", text(details, R.id.txtAcctNo));
        assertEquals("FD-1002", text(details, R.id.txtReceiptNo));
        assertEquals("05/06/2026", text(details, R.id.txtReceiptDate));
        assertEquals("50000.0", text(details, R.id.txtBalance));
        assertEquals("6.8", text(details, R.id.txtIntRates));
        assertEquals("51700.0", text(details, R.id.txtMaturityAmt));
        assertEquals("05/12/2026", text(details, R.id.txtMaturityDt));
        assertEquals("10000.0", text(details, R.id.txtLienAmt));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(details, R.id.txtAsOfDt));
    }

    @Test
    public void sendsTheStatementOfTheLastYear() throws Exception {
        ActivityDepositAccountStmt statement = statementScreen();
        click(statement, R.id.txtFromAcct);
        choose(statement, "FD 0011 000101");
        click(statement, R.id.txtCategory);
        choose(statement, "Last Year");
        click(statement, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(statement, ActivitySuccessMsg.class);
        assertEquals("Statement of deposit account FD 0011 000101 from " + daysAgo(360, "dd-MM-yyyy") + " to "
                + daysAgo(0, "dd-MM-yyyy") + " holds 2 receipt(s); it has been sent to your registered e-mail.",
                text(done, R.id.txtMsg));
    }

    @Test
    public void theStatementNeedsAnAccountAndAPeriodTheRightWayRound() throws Exception {
        ActivityDepositAccountStmt statement = statementScreen();
        assertEquals("Select From Account", dialogAfter(() -> click(statement, R.id.btnSubmit)));
        pressOk();

        click(statement, R.id.txtFromAcct);
        choose(statement, "FD 0011 000101");
        assertEquals("Please select the period", dialogAfter(() -> click(statement, R.id.btnSubmit)));
        pressOk();

        click(statement, R.id.txtCategory);
        choose(statement, "Choose Dates");
        assertEquals("From date and to date should not be same.", dialogAfter(() -> click(statement, R.id.btnSubmit)));
        pressOk();

        click(statement, R.id.lay_toDate);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(daysAgo(10, "dd/MM/yyyy"), text(statement, R.id.txtToDate));
        assertEquals("From Date should be less than To Date", dialogAfter(() -> click(statement, R.id.btnSubmit)));
        assertEquals(null, shadowOf(statement).peekNextStartedActivity());
    }

    @Test
    public void listsTheInterestRatesOfAType() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(home()), R.id.layInterestRate);
        tapRow(types, R.id.txtMmid, "Recurring Deposit");
        ActivityDepositInterestRate rates = awaitNext(types, ActivityDepositInterestRate.class);
        assertEquals("Deposit Interest Rates : RD", text(rates, R.id.txt));
        ListView list = rates.findViewById(R.id.lst);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2 years", ((TextView) row.findViewById(R.id.txtPeriods)).getText().toString());
        assertEquals("24", ((TextView) row.findViewById(R.id.txtMonths)).getText().toString());
        assertEquals("6.75", ((TextView) row.findViewById(R.id.txtIntRates)).getText().toString());
    }

    @Test
    public void opensAFixedDepositFromASavingsAccount() throws Exception {
        MainActivity home = home();
        assertEquals("Rs. 52000.00", balance(home));
        ActivityOpenNewDepositGetDetails form = newDepositForm(depositMenu(home), "FD 1 to 2 years");
        click(form, R.id.txtFromAcct);
        choose(form, "SB 0011 000101");
        type(form, R.id.txtAmt, "25000");
        type(form, R.id.txtTenureMonths, "12");
        type(form, R.id.txtTpin, ASHA_TPIN);
        click(form, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(form, ActivitySuccessMsg.class);
        String maturity = new SimpleDateFormat("dd/MM/yyyy").format(monthsAhead(12));
        assertEquals("Deposit account FD 0011 000102 opened with receipt FD-1003 for 25000.00 at 7.10%, maturing on "
                + maturity, text(done, R.id.txtMsg));

        assertEquals("Rs. 27000.00", balance(home));
        ActivitySelectDepositTypes types = types(depositMenu(home), R.id.layAccDetails);
        tapRow(types, R.id.txtMmid, "Fixed Deposit");
        ActivitySelectDepoAccts accounts = awaitNext(types, ActivitySelectDepoAccts.class);
        tapRow(accounts, R.id.txtMmid, "FD 0011 000102");
        ActivityDepoAcctDetails details = awaitNext(accounts, ActivityDepoAcctDetails.class);
        assertEquals("FD-1003", text(details, R.id.txtReceiptNo));
        assertEquals("25000.0", text(details, R.id.txtBalance));
        assertEquals("26775.0", text(details, R.id.txtMaturityAmt));
        assertEquals(maturity, text(details, R.id.txtMaturityDt));
    }

    @Test
    public void aNewDepositKeepsToTheSchemeAndTheTpin() throws Exception {
        ActivityOpenNewDepositGetDetails form = newDepositForm(depositMenu(home()), "FD 1 to 2 years");
        assertEquals("FD 1 to 2 years\nAmount: 1000 to 1000000\nTenure: 12 Months to 24 Months", text(form, R.id.txtScheme));
        assertEquals("Select From Account", dialogAfter(() -> click(form, R.id.btnSubmit)));
        pressOk();

        click(form, R.id.txtFromAcct);
        choose(form, "SB 0011 000101");
        type(form, R.id.txtAmt, "500");
        type(form, R.id.txtTenureMonths, "12");
        type(form, R.id.txtTpin, ASHA_TPIN);
        click(form, R.id.btnSubmit);
        assertEquals("Amount should be between 1000 and 1000000", error(form, R.id.layAmt));

        type(form, R.id.txtAmt, "25000");
        type(form, R.id.txtTenureMonths, "24");
        type(form, R.id.txtTenureDays, "10");
        click(form, R.id.btnSubmit);
        assertEquals("Tenure should be between 12 Months and 24 Months", error(form, R.id.layTenureMonths));

        type(form, R.id.txtTenureDays, "");
        type(form, R.id.txtTpin, "12");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(form, R.id.layTpin));

        type(form, R.id.txtTpin, "1111");
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", dialogAfter(() -> click(form, R.id.btnSubmit)));
        pressOk();

        type(form, R.id.txtAmt, "60000");
        type(form, R.id.txtTpin, ASHA_TPIN);
        assertEquals("Insufficient balance", dialogAfter(() -> click(form, R.id.btnSubmit)));
        assertEquals(null, shadowOf(form).peekNextStartedActivity());
    }

    // ---- the way there ----

    /** Taps the Deposit tile of the home grid. */
    private static DepositMenu depositMenu(MainActivity home) {
        RecyclerView grid = home.findViewById(R.id.recBase);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if ("Deposit".equals(((TextView) tile.findViewById(R.id.txtName)).getText().toString())) {
                tile.performClick();
                return next(home, DepositMenu.class);
            }
        }
        fail("no Deposit tile on the home screen");
        return null;
    }

    private static ActivitySelectDepositTypes types(DepositMenu menu, int entry) {
        click(menu, entry);
        return awaitNext(menu, ActivitySelectDepositTypes.class);
    }

    private ActivityDepositAccountStmt statementScreen() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(home()), R.id.layDetailedStmt);
        tapRow(types, R.id.txtMmid, "Fixed Deposit");
        return awaitNext(types, ActivityDepositAccountStmt.class);
    }

    private static ActivityOpenNewDepositGetDetails newDepositForm(DepositMenu menu, String scheme) {
        click(menu, R.id.layNewDeposit);
        SelectDepositSchemes schemes = awaitNext(menu, SelectDepositSchemes.class);
        assertEquals("Open New Deposit", text(schemes, R.id.txt));
        tapRow(schemes, R.id.txtMmid, scheme);
        return next(schemes, ActivityOpenNewDepositGetDetails.class);
    }

    /**
     * Registers this phone for Asha and logs her in, as ScreenTest.logInAsAsha does, clearing the
     * started screens where a stale one lies: the PIN screen's permission request. Left there,
     * awaitNext finds it at once (no component) whenever the bank's reply is slower than the tap.
     */
    private static MainActivity home() throws Exception {
        GetCustomerNo customer = acceptTerms();
        type(customer, R.id.txtCustNo, ASHA);
        click(customer, R.id.btnSubmit);
        LoginActivity validate = awaitNext(customer, LoginActivity.class);
        pressKeys(validate, ASHA_MPIN);
        click(validate, R.id.btnLogin);
        ActivityGetOtp otp = awaitNext(validate, ActivityGetOtp.class);
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);
        ActivityRegSetPins pins = awaitNext(otp, ActivityRegSetPins.class);
        shadowOf(pins).clearNextStartedActivities();
        type(pins, R.id.txtMpin, ASHA_MPIN);
        type(pins, R.id.txtConfMpin, ASHA_MPIN);
        type(pins, R.id.txtTpin, ASHA_TPIN);
        type(pins, R.id.txtConfTpin, ASHA_TPIN);
        click(pins, R.id.btnSubmit);
        LoginActivity login = awaitNext(pins, LoginActivity.class);
        pressKeys(login, ASHA_MPIN);
        click(login, R.id.btnLogin);
        return awaitNext(login, MainActivity.class);
    }

    /**
     * Answers the picker as pick does, then drops the picker from the started screens (as above)
     * unless the choice itself opened a screen.
     */
    private static void choose(Activity from, String rowText) {
        pick(from, rowText);
        Intent top = shadowOf(from).peekNextStartedActivity();
        if (top != null && SelectActivity.class.getName().equals(top.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
        }
    }

    /** Taps the row of the screen's list whose view shows the text. */
    private static void tapRow(Activity activity, int labelId, String label) {
        ListView list = activity.findViewById(R.id.lst);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(labelId)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row '" + label + "' on " + activity.getClass().getSimpleName());
    }

    /** Taps the home screen's balance and waits for the first account's balance to show. */
    private static String balance(MainActivity home) {
        TextView balance = home.findViewById(R.id.txtBal);
        balance.setText("");
        balance.performClick();
        await(() -> balance.getText().toString().startsWith("Rs. "));
        return balance.getText().toString();
    }

    /**
     * The text of the message dialog the action shows, waiting for the bank where it asks it. The
     * dialog is looked for from before the action, as a quick reply can show it while the tap runs.
     */
    private static String dialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String daysAgo(int days, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    private static Date monthsAhead(int months) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        return day.getTime();
    }
}
