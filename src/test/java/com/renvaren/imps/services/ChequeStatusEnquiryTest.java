/*
 * Drives the Cheque Status screen as Asha, reached through the Services menu: pick a from-account,
 * type a cheque number and submit. One test reads the bank's answer on the success screen. The
 * other walks the checks in order: no account gives a dialog, a blank number gives a field error,
 * and a cheque of another account gives a dialog from the bank.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;

import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

public class ChequeStatusEnquiryTest extends ServicesScreens {

    @Test
    public void showsTheStatusOfACheque() throws Exception {
        ChequeStatusEnquiry screen = openService("Cheque Status", ChequeStatusEnquiry.class);
        click(screen, R.id.txtFromAcct);
        pick(screen, SB);
        type(screen, R.id.txtChkBkNo, "700002");
        click(screen, R.id.btnSubmit);

        ActivitySuccessMsg status = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("SUCCESS", text(status, R.id.txtStatus));
        assertEquals("Cheque Number : 700002\n Status : PAID", text(status, R.id.txtMsg));
    }

    @Test
    public void needsAnAccountAndAChequeOfIt() throws Exception {
        ChequeStatusEnquiry screen = openService("Cheque Status", ChequeStatusEnquiry.class);
        type(screen, R.id.txtChkBkNo, "700002");
        click(screen, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(screen, R.id.txtFromAcct);
        pick(screen, CA);
        // A lone space is rejected on the field like an empty number, before the bank is asked.
        type(screen, R.id.txtChkBkNo, " ");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid cheque number", error(screen, R.id.layChkBkNo));

        type(screen, R.id.txtChkBkNo, "700002");
        click(screen, R.id.btnSubmit);
        // This is the number the first test finds PAID on the SB account; asked against CA, the
        // bank refuses it.
        assertEquals("Cheque 700002 was not issued on account CA 0011 000102", awaitDialog());
    }
}
