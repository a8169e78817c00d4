/*
 * Robolectric tests of the deposit menu's four entries: receipt details, statement, interest rates
 * and opening a deposit. Each test goes from the Deposit tile to a menu entry and usually a type
 * or scheme list, then asserts on screen texts, dialogs and field errors. Expected dates are built
 * from the current clock with Calendar and SimpleDateFormat, so they match on whatever day the
 * tests run. One test registers Rahul and checks his balance before and after opening two
 * deposits.
 */
package com.renvaren.imps.deposit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The four jobs of the deposit menu, from the home tile through the app's screens against the
 * stand-in bank, and the checks those screens make.
 */
public class DepositTest extends ScreenTest {

    @Test
    public void showsTheDetailsOfAChosenReceipt() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(logInAsAsha()), R.id.layAccDetails);
        assertEquals("Deposit Account Details", text(types, R.id.txt));
        // A type with no accounts for Asha ends in a dialog rather than a list.
        tapRow(types, "Monthly Income Scheme");
        assertEquals("No deposit accounts found", awaitDialog());
        pressOk();
        tapRow(types, "Fixed Deposit");
        ActivitySelectDepoAccts accounts = awaitNext(types, ActivitySelectDepoAccts.class);
        tapRow(accounts, "FD 0011 000101");
        // An account can hold several receipts, so a pick list follows the tap and the receipt is
        // chosen there.
        pick(accounts, "FD-1002");
        ActivityDepoAcctDetails details = next(accounts, ActivityDepoAcctDetails.class);

        assertEquals("Account Number : FD 0011 000101", text(details, R.id.txtAcctNo));
        assertEquals("FD-1002", text(details, R.id.txtReceiptNo));
        assertEquals("05/06/2026", text(details, R.id.txtReceiptDate));
        // Amounts print as plain doubles here (50000.0). The figures agree with six months of
        // simple interest: 50000 × 6.8% × 6/12 = 1700, giving 51700.0 from 05/06 to 05/12/2026.
        assertEquals("50000.0", text(details, R.id.txtBalance));
        assertEquals("6.8", text(details, R.id.txtIntRates));
        assertEquals("51700.0", text(details, R.id.txtMaturityAmt));
        assertEquals("05/12/2026", text(details, R.id.txtMaturityDt));
        assertEquals("10000.0", text(details, R.id.txtLienAmt));
        // The as-of date is today, in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(details, R.id.txtAsOfDt));
    }

    @Test
    public void sendsTheStatementOfTheLastYear() throws Exception {
        ActivityDepositAccountStmt statement = statementScreen();
        click(statement, R.id.txtFromAcct);
        pick(statement, "FD 0011 000101");
        click(statement, R.id.txtCategory);
        // Last Year spans today minus 360 days to today, not 365.
        pick(statement, "Last Year");
        click(statement, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(statement, ActivitySuccessMsg.class);
        assertEquals("Statement of deposit account FD 0011 000101 from " + daysAgo(360, "dd-MM-yyyy") + " to "
                + daysAgo(0, "dd-MM-yyyy") + " holds 2 receipt(s); it has been sent to your registered e-mail.",
                text(done, R.id.txtMsg));
    }

    @Test
    public void theStatementNeedsAnAccountAndAPeriodTheRightWayRound() throws Exception {
        ActivityDepositAccountStmt statement = statementScreen();
        click(statement, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(statement, R.id.txtFromAcct);
        pick(statement, "FD 0011 000101");
        click(statement, R.id.btnSubmit);
        assertEquals("Please select the period", awaitDialog());
        pressOk();

        click(statement, R.id.txtCategory);
        pick(statement, "Choose Dates");
        // With Choose Dates and no picks, both dates start equal, which is a refusal of its own.
        click(statement, R.id.btnSubmit);
        assertEquals("From date and to date should not be same.", awaitDialog());
        pressOk();

        click(statement, R.id.lay_toDate);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -10);
        // Calendar.MONTH is zero-based, the same convention pickDate takes, so it passes straight
        // through; the shown to-date is ten days back.
        pickDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        assertEquals(daysAgo(10, "dd/MM/yyyy"), text(statement, R.id.txtToDate));
        click(statement, R.id.btnSubmit);
        // The to-date now lies before the from-date. peekNextStartedActivity reads without
        // removing and must find no screen started.
        assertEquals("From Date should be less than To Date", awaitDialog());
        assertEquals(null, shadowOf(statement).peekNextStartedActivity());
    }

    @Test
    public void listsTheInterestRatesOfAType() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(logInAsAsha()), R.id.layInterestRate);
        tapRow(types, "Recurring Deposit");
        ActivityDepositInterestRate rates = awaitNext(types, ActivityDepositInterestRate.class);
        assertEquals("Deposit Interest Rates : RD", text(rates, R.id.txt));
        List<String> periods = rows(rates, R.id.txtPeriods);
        // Two RD periods. The second, 2 years or 24 months at 6.75%, is the rate of the RD opened
        // in the Rahul test.
        assertEquals(2, periods.size());
        assertEquals("2 years", periods.get(1));
        assertEquals("24", rows(rates, R.id.txtMonths).get(1));
        assertEquals("6.75", rows(rates, R.id.txtIntRates).get(1));
    }

    @Test
    public void depositsOfTwoTypesEachGetTheirOwnAccountAndReceipt() throws Exception {
        MainActivity home = registerAndLogIn(RAHUL, RAHUL_MOBILE, RAHUL_MPIN, RAHUL_TPIN);
        // 8300.00 before, less 2000 and 3500 for the two deposits, leaves the 2800.00 asserted
        // after.
        assertEquals("Rs. 8300.00", balance(home));
        String rdMaturity = new SimpleDateFormat("dd/MM/yyyy").format(monthsAhead(24));
        assertEquals("Deposit account RD 0012 000101 opened with receipt RD-2002 for 2000.00 at 6.75%, maturing on "
                + rdMaturity, openDeposit(home, "RD 2 years", "2000", "24", ""));
        // The FD runs 18 months and 15 days, added to today in that order.
        Calendar fdMaturity = Calendar.getInstance();
        fdMaturity.add(Calendar.MONTH, 18);
        fdMaturity.add(Calendar.DAY_OF_MONTH, 15);
        String fdMaturityDate = new SimpleDateFormat("dd/MM/yyyy").format(fdMaturity.getTime());
        // The second deposit's account number follows the first's, and each receipt carries its
        // own type's prefix.
        assertEquals("Deposit account FD 0012 000102 opened with receipt FD-1003 for 3500.00 at 7.10%, maturing on "
                + fdMaturityDate, openDeposit(home, "FD 1 to 2 years", "3500", "18", "15"));
        assertEquals("Rs. 2800.00", balance(home));

        ActivityDepoAcctDetails rd = depositDetails(home, "Recurring Deposit", "RD 0012 000101");
        assertEquals("RD-2002", text(rd, R.id.txtReceiptNo));
        assertEquals("2000.0", text(rd, R.id.txtBalance));
        assertEquals(rdMaturity, text(rd, R.id.txtMaturityDt));
        ActivityDepoAcctDetails fd = depositDetails(home, "Fixed Deposit", "FD 0012 000102");
        assertEquals("FD-1003", text(fd, R.id.txtReceiptNo));
        assertEquals("3500.0", text(fd, R.id.txtBalance));
        // 3883.1 equals 3500 + 3500 × 7.10% × (18/12 + 15/360) = 3500 + 383.10, counting the 15
        // days on a 360-day year.
        assertEquals("3883.1", text(fd, R.id.txtMaturityAmt));
        assertEquals(fdMaturityDate, text(fd, R.id.txtMaturityDt));
    }

    @Test
    public void aNewDepositKeepsToTheSchemeAndTheTpin() throws Exception {
        ActivityOpenNewDepositGetDetails form = newDepositForm(depositMenu(logInAsAsha()), "FD 1 to 2 years");
        // The scheme text gives the limits the later checks enforce: 1000 to 1000000, and 12 to 24
        // months.
        assertEquals("FD 1 to 2 years\nAmount: 1000 to 1000000\nTenure: 12 Months to 24 Months", text(form, R.id.txtScheme));
        click(form, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(form, R.id.txtFromAcct);
        pick(form, "SB 0011 000101");
        type(form, R.id.txtAmt, "500");
        type(form, R.id.txtTenureMonths, "12");
        type(form, R.id.txtTpin, ASHA_TPIN);
        click(form, R.id.btnSubmit);
        // 500 is below the 1000 minimum.
        assertEquals("Amount should be between 1000 and 1000000", error(form, R.id.layAmt));

        type(form, R.id.txtAmt, "25000");
        type(form, R.id.txtTenureMonths, "24");
        type(form, R.id.txtTenureDays, "10");
        click(form, R.id.btnSubmit);
        // 24 months plus 10 days exceeds the 24-month maximum, so the days count toward the
        // tenure.
        assertEquals("Tenure should be between 12 Months and 24 Months", error(form, R.id.layTenureMonths));

        // Typing an empty string clears the days field before the TPIN checks.
        type(form, R.id.txtTenureDays, "");
        type(form, R.id.txtTpin, "12");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(form, R.id.layTpin));

        type(form, R.id.txtTpin, "1111");
        click(form, R.id.btnSubmit);
        // Unlike the card screen, a wrong TPIN here comes back as a dialog on the form.
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();

        type(form, R.id.txtAmt, "60000");
        type(form, R.id.txtTpin, ASHA_TPIN);
        click(form, R.id.btnSubmit);
        // 60000 exceeds the 52000.00 savings balance the accounts test expects, and no next screen
        // is started.
        assertEquals("Insufficient balance", awaitDialog());
        assertEquals(null, shadowOf(form).peekNextStartedActivity());
    }

    // ---- the way there ----

    /** Home -> the Deposit tile. */
    private static DepositMenu depositMenu(MainActivity home) {
        return openTile(home, "Deposit", DepositMenu.class);
    }

    /**
     * Account details, statement and interest rates all pass through this type list; only the menu
     * entry differs.
     */
    private static ActivitySelectDepositTypes types(DepositMenu menu, int entry) {
        click(menu, entry);
        return awaitNext(menu, ActivitySelectDepositTypes.class);
    }

    private static ActivityDepositAccountStmt statementScreen() throws Exception {
        ActivitySelectDepositTypes types = types(depositMenu(logInAsAsha()), R.id.layDetailedStmt);
        tapRow(types, "Fixed Deposit");
        return awaitNext(types, ActivityDepositAccountStmt.class);
    }

    private static ActivityOpenNewDepositGetDetails newDepositForm(DepositMenu menu, String scheme) {
        click(menu, R.id.layNewDeposit);
        SelectDepositSchemes schemes = awaitNext(menu, SelectDepositSchemes.class);
        assertEquals("Open New Deposit", text(schemes, R.id.txt));
        tapRow(schemes, scheme);
        return next(schemes, ActivityOpenNewDepositGetDetails.class);
    }

    /** Opens a deposit from the customer's first account and gives the bank's message. */
    private static String openDeposit(MainActivity home, String scheme, String amount, String months, String days) {
        ActivityOpenNewDepositGetDetails form = newDepositForm(depositMenu(home), scheme);
        click(form, R.id.txtFromAcct);
        // A blank days string leaves the tenure at whole months, as the RD call does.
        pick(form, "SB 0012 000201");
        type(form, R.id.txtAmt, amount);
        type(form, R.id.txtTenureMonths, months);
        type(form, R.id.txtTenureDays, days);
        type(form, R.id.txtTpin, RAHUL_TPIN);
        click(form, R.id.btnSubmit);
        return text(awaitNext(form, ActivitySuccessMsg.class), R.id.txtMsg);
    }

    /** Account Details -> the type -> the account. */
    private static ActivityDepoAcctDetails depositDetails(MainActivity home, String type, String account) {
        ActivitySelectDepositTypes types = types(depositMenu(home), R.id.layAccDetails);
        tapRow(types, type);
        ActivitySelectDepoAccts accounts = awaitNext(types, ActivitySelectDepoAccts.class);
        tapRow(accounts, account);
        return awaitNext(accounts, ActivityDepoAcctDetails.class);
    }

    private static String daysAgo(int days, String pattern) {
        Calendar day = Calendar.getInstance();
        // A negative add rolls back across month and year ends: 5 March minus 10 days is 23
        // February in a non-leap year.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    private static Date monthsAhead(int months) {
        Calendar day = Calendar.getInstance();
        // Adding months keeps the day of month but clamps it to the target month's length, so 31
        // January plus one month gives the last day of February.
        day.add(Calendar.MONTH, months);
        return day.getTime();
    }
}
