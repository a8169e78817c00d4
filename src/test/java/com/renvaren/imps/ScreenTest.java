package com.renvaren.imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.other.ActivityGetOtp;
import com.renvaren.imps.other.ActivityRegSetPins;
import com.renvaren.imps.other.GetCustomerNo;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.Pinview;
import com.renvaren.nagebabaimps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInBank;

/**
 * Drives the app's own screens under Robolectric against the stand-in bank, which runs once per
 * test JVM on 127.0.0.1 and is reset to its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static {
        if (System.getProperty("bank.url") == null) {
            try {
                System.setProperty("bank.url", StandInBank.start(0).baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Application app;

    @Before
    public void resetBank() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        http("POST", "reset");
        // the permissions are granted above, so the system's request screen never shows
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
    }

    @After
    public void forgetPermissionDelegate() {
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    /** The last OTP the bank "sent" by SMS to the number. */
    protected static String sms(String mobile) throws IOException {
        return http("GET", "sms/" + mobile);
    }

    private static String http(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("bank.url") + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The next screen started, passing over the system's permission requests. */
    private static Intent peekScreen(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
            intent = shadowOf(from).peekNextStartedActivity();
        }
        return intent;
    }

    /** Opens the screen that was started last, checking its class, and forgets older ones. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = peekScreen(from);
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the started screens are kept newest first; the older ones were passed by
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    /** Lets the main looper run until the condition holds, while the bank answers. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }

    /** Waits for the activity to start another screen and opens it. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> screen) {
        await(() -> peekScreen(from) != null);
        return next(from, screen);
    }

    private static Dialog answered;

    /** Waits for a message dialog not seen before and returns the text of its description. */
    protected static String awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != answered);
        answered = ShadowDialog.getLatestDialog();
        return ((TextView) answered.findViewById(R.id.txtDescription)).getText().toString();
    }

    /** Presses OK on the dialog that shows. */
    protected static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error a TextInputLayout shows, or null. */
    protected static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The grid of tiles (recBase) of a menu screen or of the home screen's page, laid out. */
    private static RecyclerView grid(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.recBase);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 5000);
        return grid;
    }

    /** The labels of the screen's tiles, in their order (the empty tile that evens the grid left out). */
    protected static List<String> tiles(Activity screen) {
        RecyclerView grid = grid(screen);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String label = ((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString();
            if (!label.isEmpty()) labels.add(label);
        }
        return labels;
    }

    /** Taps the screen's tile with the label. */
    protected static void tapTile(Activity screen, String label) {
        RecyclerView grid = grid(screen);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (label.equals(((TextView) tile.findViewById(R.id.txtName)).getText().toString())) {
                tile.findViewById(R.id.relMain).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no tile '" + label + "' in " + tiles(screen));
    }

    /**
     * Taps the screen's tile with the label (on the home screen: a menu) and waits for the screen
     * it opens (a bill category's tile asks the bank for its billers first).
     */
    protected static <T extends Activity> T openTile(Activity screen, String label, Class<T> opened) {
        tapTile(screen, label);
        return awaitNext(screen, opened);
    }

    /**
     * The rows of the screen's list (lst), each as the texts of the named views joined by " | ";
     * with no view named, the texts the row shows.
     */
    protected static List<String> rows(Activity screen, int... views) {
        ListView list = screen.findViewById(R.id.lst);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), views)));
        }
        return rows;
    }

    /** Taps the row of the screen's list (lst) that shows the text. */
    protected static void tapRow(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.lst);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row '" + text + "' in " + rows(screen));
    }

    /** The texts of the row's named views; with none named, the texts of its shown text views. */
    private static List<String> texts(View row, int... views) {
        List<String> texts = new ArrayList<>();
        if (views.length == 0) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    texts.add(((TextView) child).getText().toString());
                }
            }
        }
        for (int id : views) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static void typeOtp(Activity activity, String otp) {
        Pinview pinview = activity.findViewById(R.id.pinview);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) pinview.getChildAt(i)).setText(otp.substring(i, i + 1));
        }
    }

    /** Answers the picker the activity opened last by tapping the row showing the text. */
    protected static void pick(Activity from, String rowText) {
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null && SelectActivity.class.getName()
                .equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        SelectActivity picker = launch(SelectActivity.class, request);
        RecyclerView rows = picker.findViewById(R.id.pigmycustview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        View row = findRow(rows, rowText);
        assertNotNull("no row '" + rowText + "' in the picker", row);
        row.performClick();
        assertEquals(true, picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findRow(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView label = row.findViewById(R.id.textView1);
            if (label != null && label.getText().toString().contains(text)) {
                return row.findViewById(R.id.RelativeLayout1) != null ? row.findViewById(R.id.RelativeLayout1) : row;
            }
        }
        return null;
    }

    /** Sets the date picker that shows to the date (month from 0) and presses OK. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the digits on a PIN pad screen's keys. */
    protected static void pressKeys(Activity activity, String digits) {
        int[] keys = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
                R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};
        for (char digit : digits.toCharArray()) {
            click(activity, keys[digit - '0']);
        }
    }

    /** From the terms to the customer-number screen, as a fresh install starts. */
    protected static GetCustomerNo acceptTerms() {
        TermsAndCondition terms = launch(TermsAndCondition.class);
        ((CheckBox) terms.findViewById(R.id.checkBox)).setChecked(true);
        click(terms, R.id.btnSubmit);
        return next(terms, GetCustomerNo.class);
    }

    /** Verifies the OTP the bank sent to the mobile, then sets the PINs and registers the device. */
    protected static LoginActivity verifyOtpAndSetPins(ActivityGetOtp otpScreen, String mobile, String mpin, String tpin)
            throws IOException {
        typeOtp(otpScreen, sms(mobile));
        click(otpScreen, R.id.btnSubmit);
        ActivityRegSetPins pins = awaitNext(otpScreen, ActivityRegSetPins.class);
        type(pins, R.id.txtMpin, mpin);
        type(pins, R.id.txtConfMpin, mpin);
        type(pins, R.id.txtTpin, tpin);
        type(pins, R.id.txtConfTpin, tpin);
        click(pins, R.id.btnSubmit);
        return awaitNext(pins, LoginActivity.class);
    }

    /** Registers this phone with the customer's existing MPIN, then logs in: the home screen. */
    protected static MainActivity registerAndLogIn(String customerNo, String mobile, String mpin, String tpin)
            throws IOException {
        GetCustomerNo customer = acceptTerms();
        type(customer, R.id.txtCustNo, customerNo);
        click(customer, R.id.btnSubmit);
        LoginActivity validate = awaitNext(customer, LoginActivity.class);
        enterMpin(validate, mpin);
        return logIn(verifyOtpAndSetPins(awaitNext(validate, ActivityGetOtp.class), mobile, mpin, tpin), mpin);
    }

    /** Clears the PIN pad, presses the MPIN's digits and the login button. */
    protected static void enterMpin(LoginActivity login, String mpin) {
        click(login, R.id.t9_key_clear);
        pressKeys(login, mpin);
        click(login, R.id.btnLogin);
    }

    /** Logs in with the MPIN: the home screen. */
    protected static MainActivity logIn(LoginActivity login, String mpin) {
        enterMpin(login, mpin);
        return awaitNext(login, MainActivity.class);
    }

    /** Customer 100001 of the bank's data file, registered and logged in with her own PINs. */
    protected static MainActivity logInAsAsha() throws IOException {
        return registerAndLogIn(ASHA, ASHA_MOBILE, ASHA_MPIN, ASHA_TPIN);
    }

    /** Taps the home screen's balance and waits for the bank's figure: "Rs. 52000.00". */
    protected static String balance(MainActivity home) {
        TextView balance = home.findViewById(R.id.txtBal);
        balance.setText("");
        click(home, R.id.txtBal);
        await(() -> balance.getText().toString().matches("Rs\\. [\\d.]+"));
        return balance.getText().toString();
    }

    protected static final String ASHA = "100001";
    protected static final String ASHA_MOBILE = "9822000001";
    protected static final String ASHA_MPIN = "1357";
    protected static final String ASHA_TPIN = "2468";
    protected static final String RAHUL = "100002";
    protected static final String RAHUL_MOBILE = "9822000002";
    protected static final String RAHUL_MPIN = "8642";
    protected static final String RAHUL_TPIN = "9753";

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
