package com.renvaren.imps.transfer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renvaren.imps.MainActivity;
import com.renvaren.imps.ScreenTest;
import com.renvaren.nagebabaimps.R;

import org.robolectric.shadows.ShadowDialog;

/** The transfer tests' steps that only the transfer screens take: the payee list, the confirm dialog. */
abstract class TransferScreens extends ScreenTest {

    /** Home tile Fund Transfer: the transfer menu. */
    static FundTransferMenu transferMenu(MainActivity home) {
        return openTile(home, "Fund Transfer", FundTransferMenu.class);
    }

    /** Waits until the payee picker of a transfer screen shows (the payee list has arrived). */
    static void awaitPayees(Activity screen) {
        await(() -> screen.findViewById(R.id.txtPayee).getVisibility() == View.VISIBLE);
    }

    /** Chooses the registered payees as the way to pay and waits for their list. */
    static void showRegisteredPayees(Activity screen) {
        click(screen, R.id.txtPayOpt);
        pick(screen, "Registered Payee");
        awaitPayees(screen);
    }

    /** Presses the button of the confirm dialog on screen (Yes is button4). */
    static void pressDialogButton(int id) {
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
