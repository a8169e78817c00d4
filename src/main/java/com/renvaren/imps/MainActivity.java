/*
 * Shows the post-login shell: a navigation drawer whose header shows the stored customer name and
 * Constants.lastLoggedIn, and a container that starts with HomeFragment. Drawer choices swap
 * HomeFragment, OtherMenuFragment or ContactUsFragment into that container, share the app, or open
 * a confirm dialog whose flag decides between logout and closing the screen. logout sends the
 * customer number, stored device id and Constants.sessionId; on success it clears the session id
 * and returns to LoginActivity in login mode. Back presses close an open drawer first and need a
 * second press within two seconds to leave.
 */
package com.renvaren.imps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.fragments.ContactUsFragment;
import com.renvaren.imps.fragments.HomeFragment;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.OtherMenuFragment;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView nameView, lastLoggedView;
    DrawerLayout drawerLayout;
    /**
     * Time of the last back press that showed the prompt; it starts at 0, so the first press never
     * exits.
     */
    private long lastBackTime;

    /**
     * On confirm, flag "LOGOUT" in any case runs logout and any other flag finishes this activity;
     * cancel only dismisses, and touches outside the dialog do not close it.
     */
    public void showConfirmDialog(Context context, String title, String message, String flag) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        Button cancel = (Button) dialog.findViewById(R.id.button3);
        Button confirmButton = (Button) dialog.findViewById(R.id.button4);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.textView1);
        TextView txtMsg = (TextView) dialog.findViewById(R.id.textView26);
        txtTitle.setText(title);
        txtMsg.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (flag.equalsIgnoreCase("LOGOUT"))
                    logout();
                else
                    MainActivity.this.finish();

            }
        });

        if (dialog != null)
            dialog.show();


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for share, exit and logout, which do not touch the fragment container.
        Fragment fragment = null;

        int id = item.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (id == R.id.home) {

            fragment = new HomeFragment();
            fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit();

        } else if (id == R.id.settings) {

            fragment = new OtherMenuFragment();
            fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit();
        } else if (id == R.id.contact) {
            fragment = new ContactUsFragment();
            fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit();
        } else if (id == R.id.share) {
            AppUtils.shareApp(this);
        } else if (id == R.id.exit) {

            String title = "Exit";
            String message = "Are you sure, you want to exit the app?";
            String flag = "EXIT";
            showConfirmDialog(MainActivity.this, title, message, flag);

        } else if (id == R.id.logout) {

            String title = "Logout";
            String message = "Are you sure, you want to log out the app?";
            String flag = "LOGOUT";
            showConfirmDialog(MainActivity.this, title, message, flag);
        }


        // The drawer closes for every item, so on exit or logout it shuts while the confirm dialog
        // opens; returning true marks the item as selected.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    public void logout() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        // The device id is sent twice: under keyrDt with a "" prefix, which turns a missing value
        // into "null", and raw as the request's device id.
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        // Constants.sessionId was set by LoginActivity.login.
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        requestParam.setService(RequestKeys.reqCodelogout);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        ProcessDialog processDialog = new ProcessDialog(this, "CD", getResources().getString(R.string.strLogOut), getResources().getString(R.string.processLogout));
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {

                new MessageDialog(MainActivity.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                ResponseParam responseParam;
                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {

                        // Only sessionId is cleared; Constants.lastLoggedIn and the account list keep
                        // their values.
                        Constants.sessionId = "";
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // These extras put LoginActivity in login mode with the stored customer
                        // number and name.
                        intent.putExtra("reqType", RequestKeys.reqCodeLogin);
                        intent.putExtra("custNo", SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey));
                        intent.putExtra("custName", SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        MainActivity.this.finish();
                    } else {

                        // A refused logout keeps the session and this screen unchanged.
                        MessageDialog messageDialog = new MessageDialog(MainActivity.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else
                    new MessageDialog(MainActivity.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
            }


        }, processDialog);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {

            // A second back press within two seconds leaves the screen
            if (lastBackTime + 2000 > System.currentTimeMillis()) {
                // Example: after a prompt at time t, a press at t+1500 satisfies t+2000 > t+1500
                // and exits; a press at t+2500 fails the test, shows the prompt again and restarts
                // the window.
                super.onBackPressed();
                return;
            } else {
                // The snackbar lasts 2000 ms, the same length as the exit window.
                Snackbar snackbar = Snackbar
                        .make(drawer, getResources().getString(R.string.pressbackagain), 2000);
                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
            }
            // Reached only when the prompt was shown, since the exiting branch returns first.
            lastBackTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.bankname));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle follows drawer movement, and syncState draws its indicator for the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Checking home matches the HomeFragment loaded at the end of onCreate.
        navigationView.setCheckedItem(R.id.home);
        navigationView.setNavigationItemSelectedListener(this);
        lastLoggedView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtlastlogged);
        nameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtname);
        nameView.setText(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey));
        // Constants.lastLoggedIn is filled by LoginActivity from the last-logged-in field of the
        // login response.
        lastLoggedView.setText(getResources().getString(R.string.txtLastLoggedIn) + "\n" + Constants.lastLoggedIn);

        FragmentManager fragmentManager = getSupportFragmentManager();
        HomeFragment fragment = new HomeFragment();
        // Home content replaces whatever the container holds, including after recreation.
        fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button toggles the drawer; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
