/*
 * Robolectric tests of registering a customer on the phone, each starting at the terms screen and
 * then the customer number. route picks one way of proving identity by radio button id and waits
 * for the screen it opens: radioButton2 is the internet banking password, radioButton3 the debit
 * card and radioButton4 the mobile number. pinsScreen takes the mobile route on through the OTP to
 * the screen that sets the PINs. Successful routes end with verifyOtpAndSetPins followed by logIn,
 * and the name on the home screen shows that the right customer was reached.
 */
package com.renvaren.imps.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.io.IOException;

/** Registering this phone: the customer number, each way of proving who registers, the OTP, the PINs. */
public class RegistrationTest extends ScreenTest {

    /** From the terms, the customer number and the way of proving who registers: the screen it opens. */
    private static <T extends Activity> T route(String customerNo, int way, Class<T> screen) {
        // Every route accepts the terms first, because the customer number screen comes after
        // them.
        GetCustomerNo customer = acceptTerms();
        type(customer, R.id.txtCustNo, customerNo);
        click(customer, way);
        click(customer, R.id.btnSubmit);
        return awaitNext(customer, screen);
    }

    /** Rahul's route by his mobile number, up to the screen that sets the PINs. */
    private static ActivityRegSetPins pinsScreen() throws IOException {
        ActivityGetOtp otp = route(RAHUL, R.id.radioButton4, ActivityGetOtp.class);
        // The OTP typed is the one read from the SMS sent to the customer's mobile.
        typeOtp(otp, sms(RAHUL_MOBILE));
        click(otp, R.id.btnSubmit);
        return awaitNext(otp, ActivityRegSetPins.class);
    }

    @Test
    public void theCustomerNumberIsChecked() {
        GetCustomerNo customer = acceptTerms();
        click(customer, R.id.btnSubmit);
        // An empty customer number fails on the field itself, before any lookup is made.
        assertEquals(customer.getString(R.string.txtValidCustNo), error(customer, R.id.layCustNo));

        type(customer, R.id.txtCustNo, "999999");
        click(customer, R.id.btnSubmit);
        assertEquals("Invalid customer number", awaitDialog());
        // An unknown number is refused with a dialog, and the field is cleared for a new entry.
        assertEquals("", text(customer, R.id.txtCustNo));
    }

    @Test
    public void registersWithTheExistingMpin() throws IOException {
        MainActivity home = logInAsAsha();
        // Only the home screen reached through logInAsAsha is checked here, by the customer name
        // it shows.
        assertEquals("ASHA PATIL", text(home, R.id.txtname));
    }

    @Test
    public void registersWithTheInternetBankingPassword() throws IOException {
        GetInternetBaningPass password = route(RAHUL, R.id.radioButton2, GetInternetBaningPass.class);
        type(password, R.id.txtPass, "Rahul@2025");
        click(password, R.id.btnSubmit);
        assertEquals("Wrong internet banking password", awaitDialog());
        pressOk();

        type(password, R.id.txtPass, "Rahul@2026");
        click(password, R.id.btnSubmit);
        ActivityGetOtp otp = awaitNext(password, ActivityGetOtp.class);
        // The prompt shows the mobile number masked: only its first two and last four digits
        // appear.
        assertEquals(otp.getString(R.string.txtVerificationCodeSentTo) + "98XXXX0002", text(otp, R.id.txt));
        // logIn uses the first PIN passed to verifyOtpAndSetPins, the MPIN, as the PIN to log in
        // with.
        MainActivity home = logIn(verifyOtpAndSetPins(otp, RAHUL_MOBILE, "1122", "3344"), "1122");
        assertEquals("RAHUL DESHMUKH", text(home, R.id.txtname));
    }

    @Test
    public void registersWithTheDebitCard() throws IOException {
        RegThroughDebitCard card = route(ASHA, R.id.radioButton3, RegThroughDebitCard.class);
        type(card, R.id.txtCardNo, "4123450000000011");
        type(card, R.id.txtCvv, "123");
        click(card, R.id.btnSubmit);
        // With a card number and CVV but no expiry month, the form stops with a dialog asking for
        // the month.
        assertEquals(card.getString(R.string.txtSelectExpMonth), awaitDialog());
        pressOk();

        click(card, R.id.txtExpMonth);
        pick(card, "April");
        click(card, R.id.txtExpYear);
        pick(card, "2029");
        type(card, R.id.txtCvv, "123");
        click(card, R.id.btnSubmit);
        MainActivity home = logIn(verifyOtpAndSetPins(awaitNext(card, ActivityGetOtp.class), ASHA_MOBILE, "5555", "6666"), "5555");
        assertEquals("ASHA PATIL", text(home, R.id.txtname));
    }

    @Test
    public void aBlockedDebitCardCannotRegister() {
        RegThroughDebitCard card = route(RAHUL, R.id.radioButton3, RegThroughDebitCard.class);
        type(card, R.id.txtCardNo, "4123450000000037");
        type(card, R.id.txtCvv, "789");
        click(card, R.id.txtExpMonth);
        pick(card, "July");
        click(card, R.id.txtExpYear);
        pick(card, "2027");
        click(card, R.id.btnSubmit);
        // Complete card details are still refused when the card is blocked.
        assertEquals("This debit card is blocked", awaitDialog());
    }

    @Test
    public void registersByTheMobileNumber() throws IOException {
        ActivityGetOtp otp = route(RAHUL, R.id.radioButton4, ActivityGetOtp.class);
        MainActivity home = logIn(verifyOtpAndSetPins(otp, RAHUL_MOBILE, "7788", "9900"), "7788");
        assertEquals("RAHUL DESHMUKH", text(home, R.id.txtname));
    }

    @Test
    public void aPhoneThatRefusesItsDeviceIdStillSendsItsOtherDetails() throws IOException {
        ActivityRegSetPins pins = pinsScreen();
        // as Android 10 and later do for an ordinary app
        shadowOf((TelephonyManager) pins.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        type(pins, R.id.txtMpin, "7788");
        type(pins, R.id.txtConfMpin, "7788");
        type(pins, R.id.txtTpin, "9900");
        type(pins, R.id.txtConfTpin, "9900");
        click(pins, R.id.btnSubmit);
        awaitNext(pins, LoginActivity.class);
        // With the permission withdrawn, the model and OS version recorded in deviceInfo still
        // match the Build values.
        assertEquals(Build.MODEL, pins.deviceInfo.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, pins.deviceInfo.getOsVersion());
    }

    @Test
    public void threeWrongOtpsGoBackToTheCustomerNumber() throws IOException {
        ActivityGetOtp otp = route(RAHUL, R.id.radioButton4, ActivityGetOtp.class);
        // An empty OTP fails with a validation dialog and is not counted as an attempt. Only the
        // next three wrong OTPs count: two dialogs, then the return to the customer number screen.
        click(otp, R.id.btnSubmit);
        assertEquals(otp.getString(R.string.txtValidVerificationCode), awaitDialog());
        pressOk();

        // The wrong OTP must differ from the one actually sent: 111111 if the SMS holds 000000,
        // otherwise 000000.
        String wrong = sms(RAHUL_MOBILE).equals("000000") ? "111111" : "000000";
        for (int attempt = 1; attempt <= 2; attempt++) {
            typeOtp(otp, wrong);
            click(otp, R.id.btnSubmit);
            assertEquals("Wrong OTP entered", awaitDialog());
            pressOk();
        }
        typeOtp(otp, wrong);
        click(otp, R.id.btnSubmit);
        awaitNext(otp, GetCustomerNo.class);
    }

    @Test
    public void thePinsMustBeLongEnoughAndMatch() throws IOException {
        ActivityRegSetPins pins = pinsScreen();

        // The checks run in order: MPIN length, then the match with its confirmation, then the
        // rule that the MPIN and TPIN differ. Each step fixes the previous error so the next check
        // is reached.
        type(pins, R.id.txtMpin, "12");
        click(pins, R.id.btnSubmit);
        assertEquals(pins.getString(R.string.txtValidMPIN), error(pins, R.id.layMpin));

        type(pins, R.id.txtMpin, "1234");
        type(pins, R.id.txtConfMpin, "1243");
        click(pins, R.id.btnSubmit);
        assertEquals(pins.getString(R.string.txtMPINandConfirmSame), error(pins, R.id.layConfMpin));

        type(pins, R.id.txtConfMpin, "1234");
        type(pins, R.id.txtTpin, "1234");
        type(pins, R.id.txtConfTpin, "1234");
        click(pins, R.id.btnSubmit);
        assertEquals(pins.getString(R.string.txtMPINnTPINSame), error(pins, R.id.layConfTpin));
    }
}
