/*
 * Covers the MMID screens under Fund Transfer as Asha. The retrieve and cancel tiles open the same
 * list screen, read as rows of account, MMID and account label. Cancelling an MMID blanks that
 * column but keeps the account's row. Generating then gives that account a new MMID, while an
 * account that already has one is refused.
 */
package com.renvaren.imps.transfer;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;

import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.nagebabaimps.R;

import org.junit.Test;

/** The MMIDs: see them, cancel one (the account stays), generate one for the account without. */
public class MmidTest extends TransferScreens {

    @Test
    public void cancelsAnMmidKeepingTheAccountThenGeneratesANewOne() throws Exception {
        FundTransferMenu menu = transferMenu(logInAsAsha());
        assertEquals(asList("001100000101 | 9011001 | SB 0011 000101", "001100000102 | 9011002 | CA 0011 000102"),
                rows(mmids(menu, R.string.menuRetriveMMID)));

        ActivityDisplayMmid cancel = mmids(menu, R.string.menuCancelMMID);
        tapRow(cancel, "9011002");
        pressDialogButton(R.id.button4);
        ActivitySuccessMsg cancelled = awaitNext(cancel, ActivitySuccessMsg.class);
        assertEquals("MMID 9011002 of account CA 0011 000102 cancelled successfully", text(cancelled, R.id.txtMsg));
        // The cancelled account keeps its row, with an empty MMID between the separators.
        assertEquals(asList("001100000101 | 9011001 | SB 0011 000101", "001100000102 |  | CA 0011 000102"),
                rows(mmids(menu, R.string.menuRetriveMMID)));

        GenerateMMID generate = openTile(menu, app.getString(R.string.menuGenerateMMID), GenerateMMID.class);
        // A ten-digit number is refused on the field; the account numbers listed above have twelve
        // digits.
        type(generate, R.id.txtAcctNo, "0011000001");
        type(generate, R.id.txtTpin, ASHA_TPIN);
        click(generate, R.id.btnSubmit);
        assertEquals(app.getString(R.string.txtEnterValidAcctNo), error(generate, R.id.layAcctNo));
        type(generate, R.id.txtAcctNo, "001100000101");
        click(generate, R.id.btnSubmit);
        // The savings account still has 9011001, so the bank refuses to generate a second one.
        assertEquals("MMID 9011001 is already active for this account", awaitDialog());
        pressOk();
        type(generate, R.id.txtAcctNo, "001100000102");
        click(generate, R.id.btnSubmit);
        ActivitySuccessMsg generated = awaitNext(generate, ActivitySuccessMsg.class);
        // The current account, left without an MMID by the cancel, gets a new one. The final list
        // shows it in place of the cancelled 9011002.
        assertEquals("MMID 9011101 generated for account CA 0011 000102", text(generated, R.id.txtMsg));
        assertEquals(asList("001100000101 | 9011001 | SB 0011 000101", "001100000102 | 9011101 | CA 0011 000102"),
                rows(mmids(menu, R.string.menuRetriveMMID)));
    }

    private static ActivityDisplayMmid mmids(FundTransferMenu menu, int tileLabel) {
        return openTile(menu, menu.getString(tileLabel), ActivityDisplayMmid.class);
    }
}
