/*
 * Robolectric tests of the cheque book request screen reached from the services screens, using the
 * account labels SB and CA. The screen needs an account, a delivery address whose text fills in
 * after it is picked, and a number of books. Missing choices are refused by dialog and a bad count
 * on the field. A valid request ends on the success screen.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

public class ChequeBookRequestTest extends ServicesScreens {

    @Test
    public void requestsChequeBooksToTheChosenAddress() throws Exception {
        ChequeBookRequest screen = openService("Cheque Book Request", ChequeBookRequest.class);
        click(screen, R.id.txtFromAcct);
        pick(screen, SB);
        click(screen, R.id.txtDelAddr);
        pick(screen, "Permanent Address");
        // The address text fills in some time after the pick, so the test waits for it before
        // checking it.
        await(() -> text(screen, R.id.txtAddress).contains("Satara"));
        assertEquals("Address : \nHouse 45, Main Road, Satara 415001", text(screen, R.id.txtAddress));
        type(screen, R.id.txtNoOfChq, "2");
        click(screen, R.id.radioButton2);
        click(screen, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("Success", text(done, R.id.txtStatus));
        String message = text(done, R.id.txtMsg);
        // The reference number in the middle of the message varies, so only its start and end are
        // fixed.
        assertTrue(message, message.startsWith("Your request for 2 cheque book(s) on account SB 0011 000101 is registered, reference "));
        assertTrue(message, message.endsWith("it will be delivered to your permanent address within 1 day(s)."));
    }

    @Test
    public void needsAccountAddressAndAtLeastOneBook() throws Exception {
        ChequeBookRequest screen = openService("Cheque Book Request", ChequeBookRequest.class);
        click(screen, R.id.btnSubmit);
        assertEquals("Please select the from account", awaitDialog());
        pressOk();

        click(screen, R.id.txtFromAcct);
        pick(screen, CA);
        click(screen, R.id.btnSubmit);
        assertEquals("Please select the delivery address", awaitDialog());
        pressOk();

        click(screen, R.id.txtDelAddr);
        pick(screen, "Branch Address");
        await(() -> text(screen, R.id.txtAddress).contains("Pune Camp Branch"));
        // 0, 99999999999 (more than an int can hold) and an empty field all give the same error.
        type(screen, R.id.txtNoOfChq, "0");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter the number of cheque books", error(screen, R.id.layNoOfChq));
        type(screen, R.id.txtNoOfChq, "99999999999");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter the number of cheque books", error(screen, R.id.layNoOfChq));
        type(screen, R.id.txtNoOfChq, "");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter the number of cheque books", error(screen, R.id.layNoOfChq));

        type(screen, R.id.txtNoOfChq, "1");
        click(screen, R.id.btnSubmit);
        // With 1 book the field error clears and the request goes on to the success screen.
        assertNull(error(screen, R.id.layNoOfChq));
        awaitNext(screen, ActivitySuccessMsg.class);
    }
}
