/*
 * Robolectric tests for card services: blocking and unblocking a debit card, setting its PIN with
 * an OTP, and the order in which both forms check their fields. The helpers build the common path
 * from the home tile through the Card Services menu, pick an account and its masked card, and fill
 * the other fields, leaving the submit to the test. State set in one step persists for later steps
 * of the same test. A card blocked here is refused on the registration route until it is unblocked
 * again.
 */
package com.renvaren.imps.cardservices;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.imps.other.ActivityGetOtp;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.other.GetCustomerNo;
import com.renvaren.imps.other.RegThroughDebitCard;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardServicesTest extends ScreenTest {
    private static final String SB = "SB 0011 000101";
    private static final String SB_CARD = "4123450000000011";
    /**
     * The card as lists show it: the first six and last four digits of SB_CARD, with the middle
     * six replaced by X. Picks match this form, while the registration route types the full
     * number.
     */
    private static final String SB_CARD_MASKED = "412345XXXXXX0011";
    /**
     * A second account of Asha's, used only to show that switching accounts clears the chosen
     * card.
     */
    private static final String CA = "CA 0011 000102";

    @Test
    public void aBlockedCardCannotRegisterThePhoneUntilItIsUnblocked() throws Exception {
        MainActivity home = logInAsAsha();
        // radioButton1 is the block action and radioButton2 the unblock action, as the messages
        // asserted after each show.
        ActivitySuccessMsg blocked = blockOrUnblock(home, R.id.radioButton1);
        assertEquals("Success", text(blocked, R.id.txtStatus));
        assertEquals("Debit card " + SB_CARD_MASKED + " has been blocked", text(blocked, R.id.txtMsg));

        RegThroughDebitCard route = debitCardRoute();
        // The same registration inputs are submitted before and after the unblock: the first gives
        // the blocked dialog, the second the OTP screen.
        click(route, R.id.btnSubmit);
        assertEquals("This debit card is blocked", awaitDialog());
        pressOk();

        ActivitySuccessMsg unblocked = blockOrUnblock(home, R.id.radioButton2);
        assertEquals("Debit card " + SB_CARD_MASKED + " has been unblocked", text(unblocked, R.id.txtMsg));
        route = debitCardRoute();
        click(route, R.id.btnSubmit);
        awaitNext(route, ActivityGetOtp.class);
    }

    @Test
    public void blockingChecksAccountCardAndTpin() throws Exception {
        ActivityBlockUnblockCard screen = cardScreen(logInAsAsha(), R.id.layBlockUnblockCard, ActivityBlockUnblockCard.class);
        // Opening the card list before any account is chosen is refused with the same dialog as a
        // bare submit, since cards are fetched per account.
        click(screen, R.id.txtCardNo);
        assertEquals("Please select an account", awaitDialog());
        pressOk();
        click(screen, R.id.btnSubmit);
        assertEquals("Please select an account", awaitDialog());
        pressOk();

        pickAccount(screen);
        click(screen, R.id.btnSubmit);
        assertEquals("Please select a card", awaitDialog());
        pressOk();

        click(screen, R.id.txtCardNo);
        pick(screen, SB_CARD_MASKED);
        type(screen, R.id.txtTpin, "246");
        click(screen, R.id.btnSubmit);
        // A three-digit TPIN is caught on the field itself, as an error on layTpin.
        assertEquals("Please enter a valid TPIN of 4 digits", error(screen, R.id.layTpin));

        type(screen, R.id.txtTpin, "1111");
        click(screen, R.id.btnSubmit);
        // A wrong four-digit TPIN produces a Failed result screen rather than a dialog, leaving
        // two attempts after this one wrong entry.
        ActivitySuccessMsg refused = awaitNext(screen, ActivitySuccessMsg.class);
        assertEquals("Failed", text(refused, R.id.txtStatus));
        assertEquals("Wrong TPIN entered, 2 attempt(s) left", text(refused, R.id.txtMsg));
    }

    @Test
    public void anotherAccountDropsTheCardPickedForTheFirst() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityBlockUnblockCard screen = cardScreen(home, R.id.layBlockUnblockCard, ActivityBlockUnblockCard.class);
        // The TPIN is filled first, so after the account switch the missing card is the only thing
        // the submit can complain about.
        type(screen, R.id.txtTpin, ASHA_TPIN);
        pickAccount(screen);
        click(screen, R.id.txtCardNo);
        pick(screen, SB_CARD_MASKED);
        pickAccount(screen, CA);
        click(screen, R.id.btnSubmit);
        assertEquals("Please select a card", awaitDialog());
        pressOk();

        // The PIN form behaves the same way: choosing CA after filledPinForm picked the savings
        // account clears its card too.
        ActivityGenerateDebitCardPinGetDetails form = filledPinForm(home, "123");
        pickAccount(form, CA);
        click(form, R.id.btnSubmit);
        assertEquals("Please select a card", awaitDialog());
    }

    @Test
    public void setsANewDebitCardPinWithTheOtp() throws Exception {
        ActivityGenerateDebitCardPinGetDetails form = filledPinForm(logInAsAsha(), "123");
        click(form, R.id.btnSubmit);
        ActivityGetOtpGenDebitPin otp = awaitNext(form, ActivityGetOtpGenDebitPin.class);
        // The OTP notice masks Asha's mobile down to its last four digits.
        assertEquals("An OTP has been sent to your registered mobile number XXXXXX0001", text(otp, R.id.txt));

        // The code typed is the one sms returns for Asha's mobile, so it matches whatever the
        // screen sent.
        typeOtp(otp, sms(ASHA_MOBILE));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg done = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals("Success", text(done, R.id.txtStatus));
        assertEquals("The PIN of debit card " + SB_CARD_MASKED + " has been set", text(done, R.id.txtMsg));
    }

    @Test
    public void pinFormChecksEachFieldInTurn() throws Exception {
        ActivityGenerateDebitCardPinGetDetails form = cardScreen(logInAsAsha(), R.id.layGenDebitCardPin,
                ActivityGenerateDebitCardPinGetDetails.class);
        // Checks run in this order: account, card, expiry month and year as dialogs, then CVV, new
        // PIN and confirmation as field errors. Each step fixes one field so that the next check
        // is reached.
        click(form, R.id.btnSubmit);
        assertEquals("Please select an account", awaitDialog());
        pressOk();
        pickAccount(form);
        click(form, R.id.btnSubmit);
        assertEquals("Please select a card", awaitDialog());
        pressOk();
        click(form, R.id.txtCardNo);
        pick(form, SB_CARD_MASKED);
        click(form, R.id.btnSubmit);
        assertEquals("Please select the expiry month", awaitDialog());
        pressOk();
        click(form, R.id.txtExpMonth);
        pick(form, "April");
        click(form, R.id.btnSubmit);
        assertEquals("Please select the expiry year", awaitDialog());
        pressOk();
        click(form, R.id.txtExpYear);
        pick(form, "2029");

        type(form, R.id.txtCvv, "12");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid CVV", error(form, R.id.layCvv));
        type(form, R.id.txtCvv, "123");
        type(form, R.id.txtNewPin, "975");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter a valid new PIN of 4 digits", error(form, R.id.layNewPin));
        type(form, R.id.txtNewPin, "9753");
        // A confirmation shorter than four digits is reported as missing; a four-digit one that
        // differs gets its own message.
        type(form, R.id.txtConfNewPin, "975");
        click(form, R.id.btnSubmit);
        assertEquals("Please confirm the new PIN", error(form, R.id.layConfNewPin));
        type(form, R.id.txtConfNewPin, "9754");
        click(form, R.id.btnSubmit);
        assertEquals("The new PIN and its confirmation differ", error(form, R.id.layConfNewPin));
    }

    @Test
    public void wrongCardDetailsOrOtpSetNoPin() throws Exception {
        MainActivity home = logInAsAsha();
        ActivityGenerateDebitCardPinGetDetails form = filledPinForm(home, "321");
        click(form, R.id.btnSubmit);
        // CVV 321 does not match the card, so the refusal comes before any OTP screen.
        assertEquals("Invalid debit card details, please check the CVV and expiry date", awaitDialog());
        pressOk();
        // After the dialog the account field reads Select Account again, so the form was reset and
        // a fresh filledPinForm is opened for the next try.
        assertEquals("Select Account", text(form, R.id.txtAcct));

        form = filledPinForm(home, "123");
        click(form, R.id.btnSubmit);
        ActivityGetOtpGenDebitPin otp = awaitNext(form, ActivityGetOtpGenDebitPin.class);
        // The wrong OTP is the real code plus one, wrapped to six digits and zero-padded. For
        // example, 004217 becomes 004218 and 999999 becomes 000000, so it never equals the real
        // code.
        typeOtp(otp, String.format("%06d", (Integer.parseInt(sms(ASHA_MOBILE)) + 1) % 1000000));
        click(otp, R.id.btnSubmit);
        ActivitySuccessMsg refused = awaitNext(otp, ActivitySuccessMsg.class);
        assertEquals("Failed", text(refused, R.id.txtStatus));
        assertEquals("Wrong OTP entered", text(refused, R.id.txtMsg));
    }

    /** Card services, block/unblock: the savings account's card, the action, Asha's TPIN. */
    private static ActivitySuccessMsg blockOrUnblock(MainActivity home, int action) {
        ActivityBlockUnblockCard screen = cardScreen(home, R.id.layBlockUnblockCard, ActivityBlockUnblockCard.class);
        pickAccount(screen);
        click(screen, R.id.txtCardNo);
        pick(screen, SB_CARD_MASKED);
        click(screen, action);
        type(screen, R.id.txtTpin, ASHA_TPIN);
        click(screen, R.id.btnSubmit);
        return awaitNext(screen, ActivitySuccessMsg.class);
    }

    /** Card services, debit card PIN: the savings account's card expiring 04/2029, the CVV, PIN 9753. */
    private static ActivityGenerateDebitCardPinGetDetails filledPinForm(MainActivity home, String cvv) {
        // Every field is filled but the submit is left to the caller, which may first change the
        // account or expect a refusal.
        ActivityGenerateDebitCardPinGetDetails form = cardScreen(home, R.id.layGenDebitCardPin,
                ActivityGenerateDebitCardPinGetDetails.class);
        pickAccount(form);
        click(form, R.id.txtCardNo);
        pick(form, SB_CARD_MASKED);
        click(form, R.id.txtExpMonth);
        pick(form, "April");
        click(form, R.id.txtExpYear);
        pick(form, "2029");
        type(form, R.id.txtCvv, cvv);
        type(form, R.id.txtNewPin, "9753");
        type(form, R.id.txtConfNewPin, "9753");
        return form;
    }

    /** From the home screen's Card Services tile to one of its entries. */
    private static <T extends Activity> T cardScreen(MainActivity home, int entry, Class<T> screen) {
        // The Class parameter lets one route serve both menu entries, layBlockUnblockCard and
        // layGenDebitCardPin.
        ActivityMenuCardServices menu = openTile(home, "Card Services", ActivityMenuCardServices.class);
        click(menu, entry);
        return next(menu, screen);
    }

    /** Picks the savings account; the screen then fetches its cards. */
    private static void pickAccount(Activity screen) {
        pickAccount(screen, SB);
    }

    private static void pickAccount(Activity screen, String account) {
        click(screen, R.id.txtAcct);
        pick(screen, account);
        // Waits until the field shows the chosen account and the latest dialog is closed, so the
        // cards fetched for that account are in place before the caller opens txtCardNo.
        await(() -> text(screen, R.id.txtAcct).endsWith(account) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Asha's debit card on the registration route that proves her by debit card. */
    private static RegThroughDebitCard debitCardRoute() {
        // Registration starts at the terms. radioButton3 chooses the route proved by debit card,
        // and the customer number typed is Asha's.
        GetCustomerNo customer = acceptTerms();
        click(customer, R.id.radioButton3);
        type(customer, R.id.txtCustNo, ASHA);
        click(customer, R.id.btnSubmit);
        RegThroughDebitCard route = awaitNext(customer, RegThroughDebitCard.class);
        type(route, R.id.txtCardNo, SB_CARD);
        type(route, R.id.txtCvv, "123");
        click(route, R.id.txtExpMonth);
        pick(route, "April");
        click(route, R.id.txtExpYear);
        pick(route, "2029");
        // The submit is left to the caller, which expects either the blocked dialog or the OTP
        // screen.
        return route;
    }
}
