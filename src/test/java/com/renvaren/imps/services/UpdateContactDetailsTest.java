/*
 * Changes Asha's mobile number and e-mail on Update Contact Details. A mobile change goes on to a
 * second screen for an OTP that the bank sends to the new number. An e-mail change completes
 * straight after the TPIN, and radioButton2 switches the form to the e-mail fields. The last test
 * walks the field checks, a wrong TPIN, a wrong OTP that ends on a Failed result, and then the
 * e-mail checks on the same form.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

public class UpdateContactDetailsTest extends ServicesScreens {
    /**
     * Used both as the number typed into the form and as the number whose SMS carries the OTP.
     */
    private static final String NEW_MOBILE = "9822111222";

    @Test
    public void changesTheMobileNumberWithAnOtpSentToIt() throws Exception {
        UpdateContactDetails screen = openService("Update Contact Details", UpdateContactDetails.class);
        type(screen, R.id.txtMono, NEW_MOBILE);
        type(screen, R.id.txtConfirmMono, NEW_MOBILE);
        type(screen, R.id.txtTpin, ASHA_TPIN);
        click(screen, R.id.btnSubmit);

        UpdateContactGetOtp otp = awaitNext(screen, UpdateContactGetOtp.class);
        assertEquals("An OTP has been sent to your new mobile number " + NEW_MOBILE, text(otp, R.id.txt));
        // The OTP is read from the SMS sent to the new number, not to Asha's registered one.
        typeOtp(otp, sms(NEW_MOBILE));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals("Your mobile number is updated to " + NEW_MOBILE, text(done, R.id.txtMsg));

        // Registering the phone again: the bank's OTP now goes to the new number.
        MainActivity home = registerAndLogIn(ASHA, NEW_MOBILE, ASHA_MPIN, ASHA_TPIN);
        // Reaching home with her name shows that registering with the new number went through.
        assertEquals("ASHA PATIL", text(home, R.id.txtname));
    }

    @Test
    public void changesTheEmail() throws Exception {
        UpdateContactDetails screen = openService("Update Contact Details", UpdateContactDetails.class);
        click(screen, R.id.radioButton2);
        type(screen, R.id.txtEmail, "asha.patil@example.org");
        type(screen, R.id.txtConfirmEmail, "asha.patil@example.org");
        type(screen, R.id.txtTpin, ASHA_TPIN);
        click(screen, R.id.btnSubmit);

        ActivitySuccessMsg done = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("Success", text(done, R.id.txtStatus));
        assertEquals("Your e-mail is updated to asha.patil@example.org", text(done, R.id.txtMsg));
    }

    @Test
    public void checksTheFieldsTheTpinAndTheOtp() throws Exception {
        UpdateContactDetails screen = openService("Update Contact Details", UpdateContactDetails.class);
        // Five digits are rejected; the field needs ten.
        type(screen, R.id.txtMono, "98221");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid mobile number of 10 digits", error(screen, R.id.layMono));
        type(screen, R.id.txtMono, NEW_MOBILE);
        type(screen, R.id.txtConfirmMono, "9822111223");
        click(screen, R.id.btnSubmit);
        assertEquals("The mobile number and its confirmation differ", error(screen, R.id.layConfirmMono));
        type(screen, R.id.txtConfirmMono, NEW_MOBILE);
        type(screen, R.id.txtTpin, "24");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(screen, R.id.layTpin));
        type(screen, R.id.txtTpin, "1111");
        click(screen, R.id.btnSubmit);
        // The first wrong TPIN leaves 2 attempts, and the bank's answer comes in a dialog rather
        // than on the field.
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", awaitDialog());
        pressOk();

        type(screen, R.id.txtTpin, ASHA_TPIN);
        click(screen, R.id.btnSubmit);
        UpdateContactGetOtp otp = awaitNext(screen, UpdateContactGetOtp.class);
        String sent = sms(NEW_MOBILE);
        // Swaps the first digit of the sent OTP for one it cannot be: "9" becomes "0" and any
        // other digit becomes "9". So "482913" is typed as "982913", and the OTP is always wrong.
        typeOtp(otp, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg failed = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals("Failed", text(failed, R.id.txtStatus));
        assertEquals("Wrong OTP entered", text(failed, R.id.txtMsg));

        // The form screen is still usable after the OTP flow, so the e-mail checks run on it.
        click(screen, R.id.radioButton2);
        // An address with nothing after "@" is rejected on the field.
        type(screen, R.id.txtEmail, "asha.patil@");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid e-mail", error(screen, R.id.layEmail));
        type(screen, R.id.txtEmail, "asha.patil@example.org");
        type(screen, R.id.txtConfirmEmail, "asha.patil@example.com");
        click(screen, R.id.btnSubmit);
        assertEquals("The e-mail and its confirmation differ", error(screen, R.id.layConfirmEmail));
    }
}
