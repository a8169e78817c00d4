/*
 * Robolectric screen tests for adding, modifying and deleting payees, driven through the app's own
 * screens by the helpers of ScreenTest. Each test logs in, or registers and then logs in, and
 * opens the Manage Payee tile from the home screen. It then fills the add form or taps a row of
 * the payee list, and ends on the confirmation screen. There a TPIN submit leads either to the
 * success screen or to a dialog. The private helpers at the end hold the shared paths, and the
 * expected payee rows and messages depend on the fixture data the app is given.
 */
package com.renvaren.imps.managepayee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.transfer.FundTransferGetDetails;
import com.renvaren.imps.transfer.FundTransferMenu;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.util.Arrays;

public class ManagePayeeTest extends ScreenTest {

    @Test
    public void addsPayeeByAccountAndIfscAndTransferListsIt() throws Exception {
        MainActivity home = logInAsAsha();
        AddPayeeActivity add = addPayeeScreen(home);
        type(add, R.id.txtPayeeName, "KIRAN KULKARNI");
        type(add, R.id.txtPayeeNickName, "Kiran");
        type(add, R.id.txtPayeeAcctNo, "30011223344");
        type(add, R.id.txtPayeeIfsc, "SBIN0001234");
        click(add, R.id.btnSubmit);
        ConfirmPayee confirm = awaitNext(add, ConfirmPayee.class);
        assertEquals("Add Payee - Confirmation", text(confirm, R.id.txtTxType));
        assertEquals("Beneficiary : KIRAN KULKARNI, STATE BANK OF INDIA", text(confirm, R.id.txtBenDetails));
        // With the account and IFSC route, the layout layp2p is hidden. The mobile route below
        // hides layp2a instead, and the Aadhaar route hides both.
        assertEquals(View.GONE, confirm.findViewById(R.id.layp2p).getVisibility());
        assertEquals("Payee Kiran added successfully", submit(confirm, ASHA_TPIN));

        // The new payee must also reach fund transfer: picking it there by nickname must fill the
        // destination account with the account number typed on the add form.
        FundTransferMenu transfers = openTile(home, "Fund Transfer", FundTransferMenu.class);
        FundTransferGetDetails transfer = openTile(transfers, "Transfer to Account", FundTransferGetDetails.class);
        click(transfer, R.id.txtPayOpt);
        pick(transfer, "Registered Payee");
        // The payee field becomes visible only after Registered Payee is picked, so the test waits
        // for it before clicking.
        await(() -> transfer.findViewById(R.id.txtPayee).getVisibility() == View.VISIBLE);
        click(transfer, R.id.txtPayee);
        pick(transfer, "Kiran");
        assertEquals("30011223344", text(transfer, R.id.txtToAcct));
    }

    @Test
    public void addsPayeeByMobileAndMmid() throws Exception {
        // A freshly registered customer is used, so the Modify Payee list afterwards holds exactly
        // the one payee added here.
        MainActivity home = registerAndLogIn(RAHUL, RAHUL_MOBILE, RAHUL_MPIN, RAHUL_TPIN);
        AddPayeeActivity add = addPayeeScreen(home);
        type(add, R.id.txtPayeeName, "ASHA PATIL");
        type(add, R.id.txtPayeeNickName, "Asha");
        type(add, R.id.txtPayeeMono, ASHA_MOBILE);
        type(add, R.id.txtPayeeMmid, "9011001");
        click(add, R.id.btnSubmit);
        ConfirmPayee confirm = awaitNext(add, ConfirmPayee.class);
        assertEquals("Beneficiary : ASHA PATIL, IMPS BANK", text(confirm, R.id.txtBenDetails));
        assertEquals(View.GONE, confirm.findViewById(R.id.layp2a).getVisibility());
        assertEquals("Payee Asha added successfully", submit(confirm, RAHUL_TPIN));

        // Each list row reads as the payee name and the nickname, joined by " | ".
        assertEquals(Arrays.asList("ASHA PATIL | Asha"), rows(payeeList(home, "Modify Payee")));
    }

    @Test
    public void addsPayeeByAadhaarOnlyWhenTheBankKnowsIt() throws Exception {
        AddPayeeActivity add = addPayeeScreen(logInAsAsha());
        type(add, R.id.txtPayeeName, "KIRAN KULKARNI");
        type(add, R.id.txtPayeeNickName, "Kiran");
        type(add, R.id.txtPayeeAadhar, "999988887777");
        click(add, R.id.btnSubmit);
        ConfirmPayee confirm = awaitNext(add, ConfirmPayee.class);
        assertEquals(View.GONE, confirm.findViewById(R.id.layp2a).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.layp2p).getVisibility());
        // Unlike an unknown account number, an unknown Aadhaar number is not refused on the add
        // form. The confirmation still opens, and the refusal only comes as a dialog after the
        // TPIN is submitted.
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        assertEquals("No bank account is linked to this Aadhaar number", awaitDialog());
        pressOk();
        // Pressing the action bar's home item finishes the confirmation, so the same add form can
        // be retried with another Aadhaar number.
        shadowOf(confirm).clickMenuItem(android.R.id.home);
        assertTrue(confirm.isFinishing());

        type(add, R.id.txtPayeeAadhar, "234567890123");
        click(add, R.id.btnSubmit);
        confirm = awaitNext(add, ConfirmPayee.class);
        // The confirmation carries over the Aadhaar number typed on the add form.
        assertEquals("234567890123", text(confirm, R.id.txtPayeeAadhar));
        assertEquals("Payee Kiran added successfully", submit(confirm, ASHA_TPIN));
    }

    @Test
    public void modifiesPayeeByFillingTheMissingRoutes() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityPayeeList list = payeeList(home, "Modify Payee");
        // The logged-in customer starts with these two payees, in this order.
        assertEquals(Arrays.asList("RAHUL DESHMUKH | Rahul", "MEERA JOSHI | Meera"), rows(list));
        ConfirmPayee confirm = openPayee(list, "Meera");
        assertEquals("Modify Payee - Confirmation", text(confirm, R.id.txtTxType));
        // A route the payee already has is shown disabled: here the account number, and after this
        // change the Aadhaar number too (checked below).
        assertFalse(confirm.findViewById(R.id.txtPayeeAcctNo).isEnabled());
        type(confirm, R.id.txtPayeeMono, "9900112233");
        type(confirm, R.id.txtPayeeMmid, "9229001");
        type(confirm, R.id.txtPayeeAadhar, "345678901234");
        assertEquals("Payee Meera modified successfully", submit(confirm, ASHA_TPIN));

        // The list is opened afresh, so the values shown come from the saved payee and not from
        // the screen just submitted.
        confirm = openPayee(payeeList(home, "Modify Payee"), "Meera");
        assertEquals("9900112233 | 9229001 | 345678901234",
                String.join(" | ", text(confirm, R.id.txtPayeeMono), text(confirm, R.id.txtPayeeMmid), text(confirm, R.id.txtPayeeAadhar)));
        assertFalse(confirm.findViewById(R.id.txtPayeeAadhar).isEnabled());
    }

    @Test
    public void deletesPayee() throws Exception {
        MainActivity home = logInAsAsha();
        ConfirmPayee confirm = openPayee(payeeList(home, "Delete Payee"), "Rahul");
        assertEquals("Delete Payee - Confirmation", text(confirm, R.id.txtTxType));
        assertEquals(View.GONE, confirm.findViewById(R.id.laya2a).getVisibility());
        assertEquals("Payee Rahul deleted successfully", submit(confirm, ASHA_TPIN));

        // After the delete, only the other payee is left in the list.
        assertEquals(Arrays.asList("MEERA JOSHI | Meera"), rows(payeeList(home, "Delete Payee")));
    }

    @Test
    public void formChecksEachFieldAndTheTpinLength() throws Exception {
        AddPayeeActivity add = addPayeeScreen(logInAsAsha());
        // Each submit shows only the first failing check, so the fields are filled one at a time
        // in the order the form checks them. The order is name, nickname, IFSC, mobile number,
        // MMID, and finally the dialog shown when no route is complete.
        click(add, R.id.btnSubmit);
        assertEquals("Please enter the payee name", error(add, R.id.layPayeeName));
        type(add, R.id.txtPayeeName, "KIRAN KULKARNI");
        click(add, R.id.btnSubmit);
        assertEquals("Please enter the payee nickname", error(add, R.id.layPayeeNickName));
        type(add, R.id.txtPayeeNickName, "Kiran");
        type(add, R.id.txtPayeeAcctNo, "30011223344");
        // A full account number paired with a 7-character IFSC fails on the IFSC field.
        type(add, R.id.txtPayeeIfsc, "SBIN000");
        click(add, R.id.btnSubmit);
        assertEquals("Please enter a valid IFSC", error(add, R.id.layPayeeIfsc));
        type(add, R.id.txtPayeeAcctNo, "");
        type(add, R.id.txtPayeeIfsc, "");
        // After the account fields are cleared the mobile route is checked. 98000 has 5 digits and
        // fails, while 9800011122 has 10 and passes, which moves the check on to the MMID, where
        // 900 fails.
        type(add, R.id.txtPayeeMono, "98000");
        click(add, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number", error(add, R.id.layPayeeMono));
        type(add, R.id.txtPayeeMono, "9800011122");
        type(add, R.id.txtPayeeMmid, "900");
        click(add, R.id.btnSubmit);
        assertEquals("Please enter a valid MMID", error(add, R.id.layPayeeMmid));
        type(add, R.id.txtPayeeMono, "");
        type(add, R.id.txtPayeeMmid, "");
        click(add, R.id.btnSubmit);
        assertEquals("Please enter an account number and IFSC, or a mobile number and MMID, or an Aadhaar number",
                awaitDialog());
        pressOk();

        // With a complete route the form looks the payee up before opening the confirmation. An
        // unknown account number brings the not-found dialog, while the account number from the
        // first test opens the confirmation.
        type(add, R.id.txtPayeeAcctNo, "30011223399");
        type(add, R.id.txtPayeeIfsc, "SBIN0001234");
        click(add, R.id.btnSubmit);
        assertEquals("Beneficiary not found, please check the details", awaitDialog());
        pressOk();
        type(add, R.id.txtPayeeAcctNo, "30011223344");
        click(add, R.id.btnSubmit);
        ConfirmPayee confirm = awaitNext(add, ConfirmPayee.class);
        // A 3-digit TPIN is refused on the field itself, with a message asking for 4 digits.
        type(confirm, R.id.txtTpin, "246");
        click(confirm, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(confirm, R.id.layTpin));
    }

    @Test
    public void wrongTpinIsRefusedAndTheThirdLocksMobileBanking() throws Exception {
        // Three wrong TPINs in a row: the dialogs count down to 2, then 1 attempt left, and the
        // third attempt locks mobile banking.
        ConfirmPayee confirm = openPayee(payeeList(logInAsAsha(), "Delete Payee"), "Meera");
        type(confirm, R.id.txtTpin, "1111");
        click(confirm, R.id.btnSubmit);
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();
        // Submitting again without retyping still counts as a wrong TPIN, because the 1111 typed
        // above stays in the field.
        click(confirm, R.id.btnSubmit);
        assertEquals("Wrong TPIN entered, 1 attempt(s) left", awaitDialog());
        pressOk();
        click(confirm, R.id.btnSubmit);
        assertTrue(awaitDialog().startsWith("Mobile banking has locked"));
        pressOk();
        // Once locked, the app returns to the terms screen.
        next(confirm, TermsAndCondition.class);
    }

    /** Home -> Manage Payee -> Add Payee. */
    private static AddPayeeActivity addPayeeScreen(MainActivity home) {
        ManagePayeeManu menu = openTile(home, "Manage Payee", ManagePayeeManu.class);
        return openTile(menu, "Add Payee", AddPayeeActivity.class);
    }

    /** Home -> Manage Payee -> Modify or Delete Payee: the payee list, once loaded. */
    private static ActivityPayeeList payeeList(MainActivity home, String entry) {
        ManagePayeeManu menu = openTile(home, "Manage Payee", ManagePayeeManu.class);
        ActivityPayeeList list = openTile(menu, entry, ActivityPayeeList.class);
        // The list gets its adapter only once the payees have loaded. Returning earlier would let
        // rows and tapRow see no rows at all.
        await(() -> ((ListView) list.findViewById(R.id.lst)).getAdapter() != null);
        return list;
    }

    /** Types the TPIN, submits and returns the message of the result screen. */
    private static String submit(ConfirmPayee confirm, String tpin) {
        type(confirm, R.id.txtTpin, tpin);
        click(confirm, R.id.btnSubmit);
        // The message is read from the success screen. Tests that expect a dialog instead type the
        // TPIN and click submit themselves rather than calling this helper.
        return text(awaitNext(confirm, ActivitySuccessMsg.class), R.id.txtMsg);
    }

    /** Taps the payee row showing the nickname: the confirmation screen. */
    private static ConfirmPayee openPayee(ActivityPayeeList list, String nickName) {
        tapRow(list, nickName);
        return next(list, ConfirmPayee.class);
    }
}
