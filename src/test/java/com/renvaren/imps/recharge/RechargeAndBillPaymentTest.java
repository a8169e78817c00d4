package com.renvaren.imps.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Recharges and bill payments from the home screen's Recharge & Bill Pay tile. */
public class RechargeAndBillPaymentTest extends ScreenTest {
    private static final String SAVINGS = "SB 0011 000101";

    @Test
    public void rechargesAPrepaidMobileWithATypedAmount() throws Exception {
        MainActivity home = logInAsAsha();
        tapTile(home, "Recharge & Bill Pay");
        RechargeMenu menu = next(home, RechargeMenu.class);
        assertEquals(List.of("Broadband", "Data Card", "DTH", "Electricity", "Gas", "Insurance", "Landline",
                "Postpaid", "Prepaid", "Water"), tiles(menu));
        tapTile(menu, "Prepaid");
        ActivityRechargeNBillPaymentGetDetails form = awaitNext(menu, ActivityRechargeNBillPaymentGetDetails.class);
        assertEquals("Prepaid", text(form, R.id.txtTxType));

        chooseAccountAndOperator(form, "Jio Prepaid");
        ImageView logo = form.findViewById(R.id.imgOperator);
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
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 299.00 paid to Jio Prepaid for 9822000001"));

        click(home, R.id.txtBal);
        await(() -> text(home, R.id.txtBal).contains("51701.00"));
    }

    @Test
    public void paysABroadbandBillWhoseAmountIsFetched() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Broadband");
        chooseAccountAndOperator(form, "ACT Fibernet");
        assertEquals(View.GONE, form.findViewById(R.id.layAmt).getVisibility());
        type(form, R.id.txtConsumerNo, "ACT100234");
        click(form, R.id.btnSubmit);

        ActivityRechargeNBillPaymentConfirm confirm = awaitNext(form, ActivityRechargeNBillPaymentConfirm.class);
        assertEquals("1179.00", text(confirm, R.id.txtAmt));
        ActivitySuccessMsg result = pay(confirm, ASHA_TPIN);
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 1179.00 paid to ACT Fibernet"));

        // the bill is paid: fetching it again finds nothing due
        assertEquals("No bill is due for consumer number ACT100234", submitForDialog(form));
    }

    @Test
    public void paysABillerOfAGroupWithTheGroupTyped() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Gas");
        chooseAccountAndOperator(form, "Gujarat Gas");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layBillerGrp).getVisibility());
        type(form, R.id.txtConsumerNo, "GG5500123");
        type(form, R.id.txtAmt, "500");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter the biller group", error(form, R.id.layBillerGrp));

        type(form, R.id.txtBillerGrp, "SURAT");
        click(form, R.id.btnSubmit);
        ActivityRechargeNBillPaymentConfirm confirm = next(form, ActivityRechargeNBillPaymentConfirm.class);
        assertEquals("GG5500123|SURAT|", text(confirm, R.id.txtConsumerNo));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layBillerGrp).getVisibility());
        ActivitySuccessMsg result = pay(confirm, ASHA_TPIN);
        assertEquals("Success", text(result, R.id.txtStatus));
        assertTrue(text(result, R.id.txtMsg), text(result, R.id.txtMsg).startsWith("Rs. 500.00 paid to Gujarat Gas for GG5500123"));
    }

    @Test
    public void checksTheAccountNumberOperatorAndAmount() throws Exception {
        ActivityRechargeNBillPaymentGetDetails form = openCategory(logInAsAsha(), "Postpaid");
        assertEquals("Select From Account", submitForDialog(form));
        pressOk();

        click(form, R.id.txtFromAcct);
        pick(form, SAVINGS);
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number of 10 digits", error(form, R.id.layConsumerNo));
        type(form, R.id.txtConsumerNo, "98220001");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number of 10 digits", error(form, R.id.layConsumerNo));

        type(form, R.id.txtConsumerNo, "9822000001");
        assertEquals("Please select an operator", submitForDialog(form));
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
        assertEquals("Amount should be at least 1\nAmount : 0.5", submitForDialog(form));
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

        type(confirm, R.id.txtTpin, "24");
        click(confirm, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(confirm, R.id.layTpin));

        ActivitySuccessMsg result = pay(confirm, "1111");
        assertEquals("Failed", text(result, R.id.txtStatus));
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", text(result, R.id.txtMsg));
        click(home, R.id.txtBal);
        await(() -> text(home, R.id.txtBal).contains("52000.00"));
    }

    private static ActivityRechargeNBillPaymentGetDetails openCategory(MainActivity home, String category) {
        tapTile(home, "Recharge & Bill Pay");
        RechargeMenu menu = next(home, RechargeMenu.class);
        tapTile(menu, category);
        return awaitNext(menu, ActivityRechargeNBillPaymentGetDetails.class);
    }

    private static void chooseAccountAndOperator(ActivityRechargeNBillPaymentGetDetails form, String operator) {
        click(form, R.id.txtFromAcct);
        pick(form, SAVINGS);
        click(form, R.id.txtOperator);
        pick(form, operator);
        assertEquals(operator, text(form, R.id.txtOperator));
    }

    /** Submits the form and returns the text of the message dialog it shows, at once or on the reply. */
    private static String submitForDialog(Activity screen) {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnSubmit).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription)).getText().toString();
    }

    private static ActivitySuccessMsg pay(ActivityRechargeNBillPaymentConfirm confirm, String tpin) {
        type(confirm, R.id.txtTpin, tpin);
        click(confirm, R.id.btnSubmit);
        return awaitNext(confirm, ActivitySuccessMsg.class);
    }

    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** Like await, but lets the clock run too: Picasso's threads deliver their images after a delay. */
    private static void awaitWithClock(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }

    private static RecyclerView grid(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.recBase);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        return grid;
    }

    private static List<String> tiles(Activity screen) {
        RecyclerView grid = grid(screen);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String label = ((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString();
            if (!label.isEmpty()) labels.add(label);
        }
        return labels;
    }

    private static void tapTile(Activity screen, String label) {
        RecyclerView grid = grid(screen);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.txtName)).getText().toString().equals(label)) {
                click(tile, R.id.relMain);
                return;
            }
        }
        fail("no tile " + label);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idleFor(0);
    }
}
