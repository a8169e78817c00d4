package com.renvaren.imps.services;

import android.app.Activity;

import com.renvaren.imps.ScreenTest;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The services area's helpers: the way in through the menus, and the wait for the bank. */
public abstract class ServicesScreens extends ScreenTest {
    protected static final String SB = "SB 0011 000101";
    protected static final String CA = "CA 0011 000102";

    /** Asha logs in and opens Services on the home screen. */
    protected static ServicesMenu servicesMenu() throws IOException {
        return openTile(logInAsAsha(), "Services", ServicesMenu.class);
    }

    /** Asha logs in, opens Services and taps the tile: the screen it opens. */
    protected static <T extends Activity> T openService(String tile, Class<T> screen) throws IOException {
        return openTile(servicesMenu(), tile, screen);
    }

    /** Waits until the bank has answered and the progress dialog has gone. */
    protected static void awaitReply() {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
