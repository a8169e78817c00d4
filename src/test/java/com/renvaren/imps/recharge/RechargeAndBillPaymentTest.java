/*
 * Robolectric tests of recharges and bill payments opened from the home screen's Recharge & Bill
 * Pay tile. Each test opens one category's details form, picks the savings account and an
 * operator, types the consumer number and, when the form shows it, the amount. It then pays on the
 * confirmation screen through pay. Operators whose bill is fetched hide the amount field and bring
 * the fetched amount to the confirmation instead. The result screen shows a status and a message,
 * and the home screen's balance shows whether the money left the account.
 */
package com.renvaren.imps.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Recharges and bill payments from the home screen's Recharge & Bill Pay tile. */
public class RechargeAndBillPaymentTest extends ScreenTest {
    /**
     * The savings account as it is labelled in the from-account picker. Every payment in this
     * class comes from it.
     */
    private static final String SAVINGS = "SB 0011 000101";

    @Test
    public void rechargesAPrepaidMobileWithATypedAmount() throws Exception {
        MainActivity home = logInAsAsha();
        RechargeMenu menu = openTile(home, "Recharge & Bill Pay", RechargeMenu.class);
        // The menu lists the ten categories in alphabetical order.
        assertEquals(List.of("Broadband", "Data Card", "DTH", "Electricity", "Gas", "Insurance", "Landline",
                "Postpaid", "Prepaid", "Water"), tiles(menu));
        ActivityRechargeNBillPaymentGetDetails form = openTile(menu, "Prepaid", ActivityRechargeNBillPaymentGetDetails.class);
        assertEquals("Prepaid", text(form, R.id.txtTxType));

        chooseAccountAndOperator(form, "Jio Prepaid");
        ImageView logo = form.findViewById(R.id.imgOperator);
        // The operator logo loads asynchronously, so this wait also advances the clock.
        awaitWithClock(() -> logo.getDrawable() != null);
        type(form, R.id.txtConsumerNo, "9822000001");
        type(form, R.id.txtAmt, "299");
        click(form, R.id.btnSubmit);

        ActivityRechargeNBillPaymentConfirm confirm = next(form, ActivityRechargeNBillPaymentConfirm.class);
        assertEquals("Jio Prepaid", text(confirm, R.id.txtOperator));
        assertEquals("9822000001", text(confirm, R.id.txtConsumerNo));
        assertEquals("299", text(confirm, R.id.txtAmt));
        ActivitySuccessMsg result = pay(confirm, ASHA_TPIN);
        assertEquals("Success", text(result, R.id.txtStatus));
        // The actual message is given as the assertion text, so a mismatch shows what the screen
        // said. Only the start of the message is fixed.
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 299.00 paid to Jio Prepaid for 9822000001"));

        // The balance drops by the amount paid: 52000.00, the balance checksTheTpin finds
        // untouched, less 299 gives 51701.00.
        assertEquals("Rs. 51701.00", balance(home));
    }

    @Test
    public void paysABroadbandBillWhoseAmountIsFetched() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Broadband");
        chooseAccountAndOperator(form, "ACT Fibernet");
        // This operator's bill is fetched, so no amount is typed: the amount field is hidden and
        // the confirmation shows the fetched 1179.00.
        assertEquals(View.GONE, form.findViewById(R.id.layAmt).getVisibility());
        type(form, R.id.txtConsumerNo, "ACT100234");
        click(form, R.id.btnSubmit);

        ActivityRechargeNBillPaymentConfirm confirm = awaitNext(form, ActivityRechargeNBillPaymentConfirm.class);
        assertEquals("1179.00", text(confirm, R.id.txtAmt));
        ActivitySuccessMsg result = pay(confirm, ASHA_TPIN);
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 1179.00 paid to ACT Fibernet"));

        // the bill is paid: fetching it again finds nothing due
        click(form, R.id.btnSubmit);
        assertEquals("No bill is due for consumer number ACT100234", awaitDialog());
    }

    @Test
    public void paysABillerOfAGroupWithTheGroupTyped() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Gas");
        chooseAccountAndOperator(form, "Gujarat Gas");
        // This biller needs a group, so its field is shown and must be filled before the form
        // moves on.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layBillerGrp).getVisibility());
        type(form, R.id.txtConsumerNo, "GG5500123");
        type(form, R.id.txtAmt, "500");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter the biller group", error(form, R.id.layBillerGrp));

        type(form, R.id.txtBillerGrp, "SURAT");
        click(form, R.id.btnSubmit);
        ActivityRechargeNBillPaymentConfirm confirm = next(form, ActivityRechargeNBillPaymentConfirm.class);
        // The confirmation joins the consumer number and the group with vertical bars, ending with
        // one. The success message names the consumer number alone.
        assertEquals("GG5500123|SURAT|", text(confirm, R.id.txtConsumerNo));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layBillerGrp).getVisibility());
        ActivitySuccessMsg result = pay(confirm, ASHA_TPIN);
        assertEquals("Success", text(result, R.id.txtStatus));
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 500.00 paid to Gujarat Gas for GG5500123"));
    }

    @Test
    public void checksTheAccountNumberOperatorAndAmount() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Postpaid");
        // The checks run in order: the account (dialog), the consumer number (field), the operator
        // (dialog), then the amount (field).
        click(form, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(form, R.id.txtFromAcct);
        pick(form, SAVINGS);
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number of 10 digits", error(form, R.id.layConsumerNo));
        // For postpaid the consumer number is a 10-digit mobile number, so an 8-digit entry fails
        // with the same error as an empty one.
        type(form, R.id.txtConsumerNo, "98220001");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number of 10 digits", error(form, R.id.layConsumerNo));

        type(form, R.id.txtConsumerNo, "9822000001");
        click(form, R.id.btnSubmit);
        assertEquals("Please select an operator", awaitDialog());
        pressOk();

        // an operator whose bill is fetched hides the amount; one taking part payment shows it again
        click(form, R.id.txtOperator);
        pick(form, "Airtel Postpaid");
        assertEquals(View.GONE, form.findViewById(R.id.layAmt).getVisibility());
        click(form, R.id.txtOperator);
        pick(form, "Jio Postpaid");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layAmt).getVisibility());
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid amount", error(form, R.id.layAmt));
    }

    @Test
    public void refusesAFetchedAmountBelowOne() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Electricity");
        chooseAccountAndOperator(form, "Tata Power Mumbai");
        type(form, R.id.txtConsumerNo, "900012399");
        click(form, R.id.btnSubmit);
        // A fetched bill below 1, here 0.5, is refused with the amount shown in the dialog, and
        // pressing OK closes the form.
        assertEquals("Amount should be at least 1\nAmount : 0.5", awaitDialog());
        pressOk();
        assertTrue(form.isFinishing());
    }

    @Test
    public void checksTheTpin() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityRechargeNBillPaymentGetDetails form = openCategory(home, "DTH");
        chooseAccountAndOperator(form, "Tata Play");
        type(form, R.id.txtConsumerNo, "1023456789");
        type(form, R.id.txtAmt, "350");
        click(form, R.id.btnSubmit);
        ActivityRechargeNBillPaymentConfirm confirm = next(form, ActivityRechargeNBillPaymentConfirm.class);

        // A 2-digit TPIN fails on the field. A wrong 4-digit TPIN goes through to the result
        // screen, which shows Failed with the attempts left.
        type(confirm, R.id.txtTpin, "24");
        click(confirm, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(confirm, R.id.layTpin));

        ActivitySuccessMsg result = pay(confirm, "1111");
        assertEquals("Failed", text(result, R.id.txtStatus));
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", text(result, R.id.txtMsg));
        // The failed payment leaves the balance at its starting figure.
        assertEquals("Rs. 52000.00", balance(home));
    }

    private static ActivityRechargeNBillPaymentGetDetails openCategory(MainActivity home, String category) {
        RechargeMenu menu = openTile(home, "Recharge & Bill Pay", RechargeMenu.class);
        return openTile(menu, category, ActivityRechargeNBillPaymentGetDetails.class);
    }

    private static void chooseAccountAndOperator(ActivityRechargeNBillPaymentGetDetails form, String operator) {
        click(form, R.id.txtFromAcct);
        pick(form, SAVINGS);
        click(form, R.id.txtOperator);
        pick(form, operator);
        // The operator field must show the operator picked, so a pick that did not take fails here
        // rather than at submit.
        assertEquals(operator, text(form, R.id.txtOperator));
    }

    private static ActivitySuccessMsg pay(ActivityRechargeNBillPaymentConfirm confirm, String tpin) {
        type(confirm, R.id.txtTpin, tpin);
        click(confirm, R.id.btnSubmit);
        // Both successful and failed payments end on this screen, so callers check txtStatus.
        return awaitNext(confirm, ActivitySuccessMsg.class);
    }

    /** Like await, but lets the clock run too: Picasso's threads deliver their images after a delay. */
    private static void awaitWithClock(BooleanSupplier condition) {
        // At most 200 rounds. Each round calls idleFor(50) to move the app's clock and then sleeps
        // 10 ms of real time so other threads can deliver, about 2 seconds of real sleep in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again rather than dropped, and the loop carries on.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is tested once more after the loop, so one that became true in the last
        // round still passes.
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }
}
