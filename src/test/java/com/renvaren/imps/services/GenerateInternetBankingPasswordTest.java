/*
 * Checks the Internet Banking Password screen's validation in the order it reports errors: the
 * password, then its confirmation, then the TPIN, each error on its own field layout. Only when
 * all three pass does submitting show the "UNDER DEVELOPMENT" toast. No toast appears while a
 * field is still wrong.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvaren.nagebabaimps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GenerateInternetBankingPasswordTest extends ServicesScreens {

    @Test
    public void checksThePasswordItsConfirmationAndTheTpin() throws Exception {
        GenerateInternetBankingPassword screen = openService("Internet Banking Password", GenerateInternetBankingPassword.class);
        // All lower case with no symbol is rejected, while "Asha@2027" on the next try passes.
        type(screen, R.id.txtPass, "asha2027");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid password", error(screen, R.id.layPass));

        type(screen, R.id.txtPass, "Asha@2027");
        click(screen, R.id.btnSubmit);
        assertEquals("Please confirm the password", error(screen, R.id.layConfirmPass));
        type(screen, R.id.txtConfirmPass, "Asha@2028");
        click(screen, R.id.btnSubmit);
        assertEquals("The password and its confirmation differ", error(screen, R.id.layConfirmPass));
        // This differs from the password only in the case of its first letter, so the comparison
        // is case-sensitive.
        type(screen, R.id.txtConfirmPass, "asha@2027");
        click(screen, R.id.btnSubmit);
        assertEquals("The password and its confirmation differ", error(screen, R.id.layConfirmPass));

        type(screen, R.id.txtConfirmPass, "Asha@2027");
        type(screen, R.id.txtTpin, "246");
        click(screen, R.id.btnSubmit);
        assertEquals("Please enter a valid TPIN of 4 digits", error(screen, R.id.layTpin));
        assertNull(ShadowToast.getLatestToast());

        type(screen, R.id.txtTpin, ASHA_TPIN);
        click(screen, R.id.btnSubmit);
        assertNull(error(screen, R.id.layTpin));
        assertEquals("UNDER DEVELOPMENT", ShadowToast.getTextOfLatestToast());
    }
}
