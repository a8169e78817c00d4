/*
 * Drives IMPS transfers end to end as Asha or Rahul: the details screen, the confirm screen that
 * takes the TPIN, the OTP screen fed from the SMS, and the receipt. P2P sends to a mobile and
 * MMID, and P2A to an account and IFSC. The payee is either a registered one or one typed in under
 * "Other Beneficiary". Home-screen balances read before and after show the debit, and a second
 * login shows the credit. The other tests cover field validation, a wrong TPIN or OTP, switching
 * payees, and the lock after three wrong TPINs.
 */
package com.renvaren.imps.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.managepayee.AddPayeeActivity;
import com.renvaren.imps.managepayee.ConfirmPayee;
import com.renvaren.imps.managepayee.ManagePayeeManu;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

/** IMPS: to a mobile and MMID (P2P) and to an account and IFSC (P2A), with the TPIN and the OTP. */
public class ImpsTransferTest extends TransferScreens {

    @Test
    public void sendsToARegisteredPayeesMobileWithTheOtp() throws Exception {
        MainActivity home = logInAsAsha();
        // The starting balance that the later balance asserts subtract from.
        assertEquals("Rs. 52000.00", balance(home));
        FundTransferGetDetails details = details(home, R.string.menuP2PTx);
        showRegisteredPayees(details);
        click(details, R.id.txtPayee);
        // Rahul is a registered payee, so his mobile and MMID come from the list rather than being
        // typed.
        pick(details, "Rahul");
        type(details, R.id.txtAmt, "1500");
        click(details, R.id.btnSubmit);

        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        assertEquals("9822000002", text(confirm, R.id.txtMob));
        assertEquals("9012001", text(confirm, R.id.txtMmid));
        assertEquals("Beneficiary : RAHUL DESHMUKH, IMPS BANK", text(confirm, R.id.txtBenDetails));
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);

        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        // Only the last four digits of the registered number are shown.
        assertTrue(text(otp, R.id.txt).contains("sent to your registered mobile number XXXXXX0001"));
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        // The reference number varies from run to run, so only its shape of twelve digits is
        // checked.
        assertTrue(text(receipt, R.id.txtRrn).matches("\\d{12}"));
        assertFalse(text(receipt, R.id.txtDateTime).isEmpty());
        assertEquals("Rs.1500.00", text(receipt, R.id.txtAmount));
        // For P2P, the receipt's account and IFSC fields carry the payee's mobile and MMID.
        assertEquals("9822000002", text(receipt, R.id.txtBenAcct));
        assertEquals("9012001", text(receipt, R.id.txtBenIfsc));
        // 52000.00 less the 1500 sent gives 50500.00.
        assertEquals("Rs. 50500.00", balance(home));
    }

    @Test
    public void sendsToATypedAccountAndIfscCreditingThePayee() throws Exception {
        MainActivity home = logInAsAsha();
        FundTransferGetDetails details = details(home, R.string.menuP2ATx);
        click(details, R.id.txtPayOpt);
        pick(details, "Other Beneficiary");
        type(details, R.id.txtToAcct, "001200000201");
        // Typed in lower case; the confirm screen shows it upper-cased.
        type(details, R.id.txtIfsc, "ycib0000012");
        type(details, R.id.txtAmt, "2000");
        type(details, R.id.txtNaration, "Rent share");
        click(details, R.id.btnSubmit);

        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        assertEquals("YCIB0000012", text(confirm, R.id.txtIfsc));
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        assertEquals("001200000201", text(receipt, R.id.txtBenAcct));
        assertEquals("YCIB0000012", text(receipt, R.id.txtBenIfsc));
        assertEquals("Rs.2000.00", text(receipt, R.id.txtAmount));
        // 52000.00 less the 2000 sent gives 50000.00.
        assertEquals("Rs. 50000.00", balance(home));
        // Rahul registers and logs in on the same run, so his 10300.00 already includes the 2000
        // credited from Asha.
        MainActivity rahulsHome = registerAndLogIn(RAHUL, RAHUL_MOBILE, RAHUL_MPIN, RAHUL_TPIN);
        assertEquals("Rs. 10300.00", balance(rahulsHome));
    }

    @Test
    public void screensCheckTheFieldsAndTheBankTheTpinAndOtp() throws Exception {
        MainActivity home = logInAsAsha();
        FundTransferMenu menu = transferMenu(home);
        FundTransferGetDetails toAccount = openTile(menu, app.getString(R.string.menuP2ATx), FundTransferGetDetails.class);
        click(toAccount, R.id.txtFromAcct);
        pick(toAccount, "SB 0011 000101");
        click(toAccount, R.id.txtPayOpt);
        pick(toAccount, "Other Beneficiary");
        type(toAccount, R.id.txtToAcct, "001200000201");
        // "YCIB00" is rejected on the IFSC field, while the eleven-character YCIB0000012 of the
        // test above passes.
        type(toAccount, R.id.txtIfsc, "YCIB00");
        type(toAccount, R.id.txtAmt, "100");
        click(toAccount, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidIfsc), error(toAccount, R.id.layIfsc));

        // The P2P tile, opened from the same menu, gives a fresh details screen with no account
        // picked, so the first submit asks for the account.
        FundTransferGetDetails details = openTile(menu, app.getString(R.string.menuP2PTx), FundTransferGetDetails.class);
        click(details, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtSelectFromAcct), awaitDialog());
        pressOk();
        click(details, R.id.txtFromAcct);
        pick(details, "SB 0011 000101");
        click(details, R.id.txtPayOpt);
        pick(details, "Other Beneficiary");
        // Two fields start out wrong at once: a five-digit mobile and an amount of 0.5. Each fix
        // below moves the reported error on, from the mobile to the MMID to the amount.
        type(details, R.id.txtMob, "98220");
        type(details, R.id.txtMmid, "9012001");
        type(details, R.id.txtAmt, "0.5");
        click(details, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidMono), error(details, R.id.layMob));
        type(details, R.id.txtMob, "9822000002");
        type(details, R.id.txtMmid, "90120");
        click(details, R.id.btnSubmit);
        // Fixing the mobile clears its error on the next submit.
        assertNull(error(details, R.id.layMob));
        assertEquals(app.getString(R.string.txtEnterValidMmid), error(details, R.id.layMmid));
        type(details, R.id.txtMmid, "9012001");
        click(details, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidAmount), error(details, R.id.layAmt));
        // A lone decimal point is not accepted as an amount either.
        type(details, R.id.txtAmt, ".");
        click(details, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidAmount), error(details, R.id.layAmt));
        type(details, R.id.txtAmt, "1500");
        click(details, R.id.btnSubmit);

        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        // Two digits are too few, so the TPIN is rejected on the field before the bank is asked.
        type(confirm, R.id.txtTpin, "12");
        click(confirm, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidTpin), error(confirm, R.id.layTpin));
        type(confirm, R.id.txtTpin, "1111");
        click(confirm, R.id.btnSubmit);
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();
        // A wrong TPIN keeps the confirm screen open for another try.
        assertFalse(confirm.isFinishing());
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);

        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        // Types whichever of two fixed codes differs from the one sent, so the OTP is always
        // wrong.
        typeOtp(otp, sms(ASHA_MOBILE).equals("111111") ? "222222" : "111111");
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg failed = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals("Wrong OTP entered", text(failed, R.id.txtMsg));
        assertEquals(app.getString(R.string.strFail), text(failed, R.id.txtStatus));
        // The failed OTP leaves the balance at its starting 52000.00.
        assertEquals("Rs. 52000.00", balance(home));
    }

    @Test
    public void sendsASixFigureAmountToThePaisaAndClosesTheOtpScreen() throws Exception {
        // Rahul sends from his current account to Asha's savings account.
        MainActivity home = registerAndLogIn(RAHUL, RAHUL_MOBILE, RAHUL_MPIN, RAHUL_TPIN);
        FundTransferGetDetails details = openTile(transferMenu(home), home.getString(R.string.menuP2ATx), FundTransferGetDetails.class);
        click(details, R.id.txtFromAcct);
        pick(details, "CA 0012 000202");
        click(details, R.id.txtPayOpt);
        pick(details, "Other Beneficiary");
        type(details, R.id.txtToAcct, "001100000101");
        type(details, R.id.txtIfsc, "YCIB0000011");
        // The largest amount in these tests, with paisa, must reach the receipt unrounded.
        type(details, R.id.txtAmt, "199999.99");
        click(details, R.id.btnSubmit);
        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        type(confirm, R.id.txtTpin, RAHUL_TPIN);
        click(confirm, R.id.btnSubmit);
        FundTransferGetOtp otp = awaitNext(confirm, FundTransferGetOtp.class);
        typeOtp(otp, sms(RAHUL_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        assertEquals("Rs.199999.99", text(receipt, R.id.txtAmount));
        // Back from the receipt must not find the filled OTP screen to submit again
        assertTrue(otp.isFinishing());
    }

    @Test
    public void aPayeeWithoutAnAccountKeepsNoneOfThePayeePickedBefore() throws Exception {
        MainActivity home = logInAsAsha();
        // Kiran is added with only a mobile and an MMID; the test picks this payee after Rahul.
        AddPayeeActivity add = openTile(openTile(home, "Manage Payee", ManagePayeeManu.class), "Add Payee", AddPayeeActivity.class);
        type(add, R.id.txtPayeeName, "KIRAN KULKARNI");
        type(add, R.id.txtPayeeNickName, "Kiran");
        type(add, R.id.txtPayeeMono, "9800011122");
        type(add, R.id.txtPayeeMmid, "9002001");
        click(add, R.id.btnSubmit);
        ConfirmPayee addConfirm = awaitNext(add, ConfirmPayee.class);
        type(addConfirm, R.id.txtTpin, ASHA_TPIN);
        click(addConfirm, R.id.btnSubmit);
        awaitNext(addConfirm, ActivitySuccessMsg.class);

        FundTransferGetDetails details = details(home, R.string.menuP2PTx);
        showRegisteredPayees(details);
        click(details, R.id.txtPayee);
        // Picking Rahul first fills in his details, and picking Kiran after must replace all of
        // them.
        pick(details, "Rahul");
        click(details, R.id.txtPayee);
        pick(details, "Kiran");
        type(details, R.id.txtAmt, "100");
        click(details, R.id.btnSubmit);
        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        // The bank shown is Kiran's, not Rahul's IMPS BANK, so nothing of the first pick remains.
        assertEquals("Beneficiary : KIRAN KULKARNI, STATE BANK OF INDIA", text(confirm, R.id.txtBenDetails));
    }

    @Test
    public void threeWrongTpinsInARowLockMobileBanking() throws Exception {
        FundTransferGetDetails details = details(logInAsAsha(), R.string.menuP2PTx);
        click(details, R.id.txtPayOpt);
        pick(details, "Other Beneficiary");
        type(details, R.id.txtMob, "9822000002");
        type(details, R.id.txtMmid, "9012001");
        type(details, R.id.txtAmt, "100");
        click(details, R.id.btnSubmit);

        FundTransferConfirmDetails confirm = awaitNext(details, FundTransferConfirmDetails.class);
        // Each of the two wrong TPINs gives a dialog and leaves the screen open.
        for (String wrong : new String[]{"1111", "2222"}) {
            type(confirm, R.id.txtTpin, wrong);
            click(confirm, R.id.btnSubmit);
            assertTrue(awaitDialog().contains("Wrong TPIN"));
            pressOk();
        }
        type(confirm, R.id.txtTpin, "3333");
        click(confirm, R.id.btnSubmit);
        // The third wrong TPIN in a row locks mobile banking instead of counting down further.
        assertTrue(awaitDialog().contains("Mobile banking has locked"));
        pressOk();
        // After the lock, the next screen expected is the terms and conditions screen.
        next(confirm, TermsAndCondition.class);
    }

    /** Home -> Fund Transfer -> the tile -> the details screen with Asha's savings account picked. */
    private static FundTransferGetDetails details(MainActivity home, int tileLabel) {
        // Callers get the screen back with the savings account already picked, so they go straight
        // on to the payee and amount.
        FundTransferMenu menu = transferMenu(home);
        FundTransferGetDetails details = openTile(menu, home.getString(tileLabel), FundTransferGetDetails.class);
        click(details, R.id.txtFromAcct);
        pick(details, "SB 0011 000101");
        return details;
    }
}
