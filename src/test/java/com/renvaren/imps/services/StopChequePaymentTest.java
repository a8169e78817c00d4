/*
 * Exercises Stop Cheque Payment through the Services menu and its effect on Cheque Status. The
 * first test logs in once and opens both tiles from one ServicesMenu. The stop made on the first
 * screen must then show as STOPPED in the enquiry of the same session. The second test walks the
 * checks in turn: no account, then no cheque number, then a cheque the bank has already paid.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;

import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

public class StopChequePaymentTest extends ServicesScreens {

    @Test
    public void stopsAChequeThatTheEnquiryThenShowsStopped() throws Exception {
        // Opened once and reused below, so both screens run under one login.
        ServicesMenu services = servicesMenu();
        StopChequePayment stop = openTile(services, "Stop Cheque Payment", StopChequePayment.class);
        click(stop, R.id.txtFromAcct);
        pick(stop, SB);
        type(stop, R.id.txtChkBkNo, "700010");
        click(stop, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(stop, ActivitySuccessMsg.class);
        assertEquals("Payment of cheque 700010 on account SB 0011 000101 has been stopped", text(done, R.id.txtMsg));

        ChequeStatusEnquiry enquiry = openTile(services, "Cheque Status", ChequeStatusEnquiry.class);
        click(enquiry, R.id.txtFromAcct);
        pick(enquiry, SB);
        type(enquiry, R.id.txtChkBkNo, "700010");
        click(enquiry, R.id.btnSubmit);
        ActivitySuccessMsg status = awaitNext(enquiry, ActivitySuccessMsg.class);
        assertEquals("Cheque Number : 700010\n Status : STOPPED", text(status, R.id.txtMsg));
    }

    @Test
    public void needsAChequeNumberAndRefusesAPaidCheque() throws Exception {
        StopChequePayment stop = openService("Stop Cheque Payment", StopChequePayment.class);
        click(stop, R.id.btnSubmit);
        assertEquals("Select From Account", awaitDialog());
        pressOk();

        click(stop, R.id.txtFromAcct);
        pick(stop, SB);
        click(stop, R.id.btnSubmit);
        assertEquals("Please enter a valid cheque number", error(stop, R.id.layChkBkNo));

        type(stop, R.id.txtChkBkNo, "700001");
        click(stop, R.id.btnSubmit);
        // The number itself passes the field check, so this refusal comes from the bank in a
        // dialog.
        assertEquals("Cheque 700001 is already paid, it cannot be stopped", awaitDialog());
    }
}
