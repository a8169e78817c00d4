/*
 * Sends NEFT from Asha's savings account to the registered payee Meera. The payee list arrives
 * after the screen opens, so the test waits for the payee picker before choosing. A lone "."
 * amount is refused on the field, and a wrong TPIN leaves the confirm screen open. The right TPIN
 * leads to the OTP screen, whose code comes from Asha's SMS. The receipt carries the payee's name,
 * account and IFSC, the OTP screen is finished, and the balance drops by the amount.
 */
package com.renvaren.imps.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvaren.imps.MainActivity;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

/** NEFT/RTGS to a registered payee: the bank sends the OTP on the TPIN, the OTP completes it. */
public class NeftRtgsTest extends TransferScreens {

    @Test
    public void sendsNeftToARegisteredPayeeAfterAWrongTpin() throws Exception {
        MainActivity home = logInAsAsha();
        FundTransferMenu menu = transferMenu(home);
        NeftRtgsGetDetails details = openTile(menu, app.getString(R.string.menuNEFTRTGS), NeftRtgsGetDetails.class);
        awaitPayees(details);
        click(details, R.id.txtTxType);
        pick(details, "NEFT");
        click(details, R.id.txtFromAcct);
        pick(details, "SB 0011 000101");
        click(details, R.id.txtPayee);
        pick(details, "Meera");
        type(details, R.id.txtAmt, ".");
        click(details, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidAmount), error(details, R.id.layAmt));
        type(details, R.id.txtAmt, "3000");
        click(details, R.id.btnSubmit);

        NeftRtgsConfirmDetails confirm = awaitNext(details, NeftRtgsConfirmDetails.class);
        // The confirm screen echoes the NEFT type chosen and names the payee and her bank.
        assertEquals("NEFT", text(confirm, R.id.txtPayType));
        assertEquals("MEERA JOSHI", text(confirm, R.id.txtBenName));
        assertEquals("Beneficiary : MEERA JOSHI, HDFC BANK", text(confirm, R.id.txtBenDetails));
        type(confirm, R.id.txtTpin, "1111");
        click(confirm, R.id.btnSubmit);
        assertTrue(awaitDialog().contains("Wrong TPIN"));
        pressOk();
        assertFalse(confirm.isFinishing());
        type(confirm, R.id.txtTpin, ASHA_TPIN);
        click(confirm, R.id.btnSubmit);

        NeftRtgsGetOtp otp = awaitNext(confirm, NeftRtgsGetOtp.class);
        assertTrue(text(otp, R.id.txt).contains("XXXXXX0001"));
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);

        TransactionReceipts receipt = awaitNext(otp, TransactionReceipts.class);
        assertTrue(text(receipt, R.id.txtRrn).matches("\\d{12}"));
        assertEquals("MEERA JOSHI", text(receipt, R.id.txtBenName));
        assertEquals("50100200300400", text(receipt, R.id.txtBenAcct));
        assertEquals("HDFC0000123", text(receipt, R.id.txtBenIfsc));
        assertEquals("Rs.3000.00", text(receipt, R.id.txtAmount));
        // The OTP screen is closed once the receipt shows, so Back from the receipt does not land
        // on it.
        assertTrue(otp.isFinishing());
        // 52000.00 less the 3000 sent gives 49000.00.
        assertEquals("Rs. 49000.00", balance(home));
    }
}
