/*
 * Lists the customer's accounts from the shared account list. When opened with the cancel-MMID
 * request type, it also lets the user cancel an account's MMID. onCreate reads the reqType extra,
 * sets the heading from it and binds the list. A tap in cancel mode stores the tapped account in
 * selectedAccount and opens a yes/no dialog whose Yes button calls cancelMmid. cancelMmid sends
 * the cancel request; on a success status it blanks the matching MMIDs in the shared list, opens
 * the success screen and closes this one, and every other outcome shows an error dialog and leaves
 * the screen open.
 */
package com.renvaren.imps.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.AccountAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Account;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityDisplayMmid extends BaseActivity {

    ListView listView;
    TextView statusText;
    /**
     * Filled from the reqType extra in onCreate; it picks the heading text and decides whether
     * list taps do anything.
     */
    String requestType = "";

    /*Account Adapter CLass*/
    private AccountAdapter adapter;
    ArrayList<Account> accounts;

    /**
     * Set by a list tap just before the confirm dialog opens; cancelMmid reads its MMID, so the
     * tap must happen before the Yes button can send a request.
     */
    Account selectedAccount;


    /**
     * Builds a custom yes/no dialog from dialog_confirm with the given title and message; only Yes
     * leads on to cancelMmid, while No just closes the dialog.
     */
    public void showConfirmDialog(Context context,String title,String msg){
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Touching outside the dialog does not close it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        // set the custom dialog components - text and buttons
        Button dialogNoButton = (Button) dialog.findViewById(R.id.button3);
        Button dialogYesButton = (Button) dialog.findViewById(R.id.button4);
        dialogNoButton.setText(getResources().getString(R.string.btnNo));
        dialogYesButton.setText(getResources().getString(R.string.btnYes));

        TextView txtTitle = (TextView)dialog.findViewById(R.id.textView1);
        TextView txtMsg = (TextView)dialog.findViewById(R.id.textView26);
        txtTitle.setText(title);
        txtMsg.setText(msg);


        // if button is clicked, close the custom dialog
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it is already gone when
                // the progress dialog passed to the request is shown.
                dialog.dismiss();
                cancelMmid();
            }
        });

        if (dialog != null){
            dialog.show();
        }
    }

    /**
     * Sends the cancel-MMID request for selectedAccount and routes the reply to a success screen
     * or to one of three error dialogs.
     */
    public void cancelMmid(){
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        // The keyrDt parameter carries the stored device ID, the same value that setDeviceId sends
        // below.
        params.add(new KeyValueModel(RequestKeys.keyrDt, ""+ SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        // The MMID comes from the account chosen in the list, so selectedAccount must not be null
        // when this runs.
        params.add(new KeyValueModel(RequestKeys.keyMMID, selectedAccount.getMmid()));

        requestParam.setService(RequestKeys.reqCodecancelMMID);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable error) {
                // Covers calls that produced no HTTP response at all; the screen stays open so the
                // user can try again.
                MessageDialog dialog = new MessageDialog(ActivityDisplayMmid.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail),getResources().getString(R.string.strNwCallFail));
                dialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if(response.body()!=null)
                {
                    ResponseParam responseParams = response.body();
                    // The server's status flag, not the HTTP code, decides success; a body with a
                    // false status goes to the else branch and shows the server's message.
                    if(responseParams.isStatus()) {
                        // accounts here is the same list object, so clearing the MMID also
                        // changes the list other screens read; the account itself stays. MMIDs are
                        // compared ignoring case.
                        for (int i = 0; i < Constants.accountList.size(); i++) {
                            if (Constants.accountList.get(i).getMmid().equalsIgnoreCase(selectedAccount.getMmid())) {
                                Constants.accountList.get(i).setMmid("");
                            }
                        }
                        // MMID Cancelled successfully
                        Intent intent = new Intent(ActivityDisplayMmid.this, ActivitySuccessMsg.class);
                        // The success screen shows the server's errorMsg field as its message
                        // text; the "" prefix turns a null message into the text null.
                        intent.putExtra("strMsg", ""+response.body().getErrorMsg());
                        intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        intent.putExtra("status", true);
                        startActivity(intent);
                        // Closing this screen keeps Back from the success screen from returning to
                        // a list that still shows the old MMID.
                        finish();
                    }
                    else
                    {
                        // MMID Cancel failed
                        MessageDialog dialog = new MessageDialog(ActivityDisplayMmid.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg());
                        dialog.show();
                    }
                }
                else
                {
                    // No body came back, so the dialog combines the HTTP reason and code, for
                    // example the no-response text followed by " : Not Found(404)".
                    MessageDialog dialog = new MessageDialog(ActivityDisplayMmid.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail),getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    dialog.show();
                }
            }
        }, new ProcessDialog(ActivityDisplayMmid.this, "CD", getResources().getString(R.string.menuCancelMMID),getResources().getString(R.string.processCancelMMID)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);

        listView = (ListView) findViewById(R.id.lst);
        statusText = (TextView)findViewById(R.id.txt);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        Intent intent = getIntent();
        try {
            requestType = intent.getStringExtra("reqType");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // MMIDs are matched against the request codes ignoring case; in fetch mode the list is
        // only shown, because the tap handler acts in cancel mode only.
        if(requestType.equalsIgnoreCase(RequestKeys.reqCodefetchMMID))
        {
            statusText.setText(getResources().getString(R.string.menuRetriveMMID));
        }
        else if(requestType.equalsIgnoreCase(RequestKeys.reqCodecancelMMID))
        {
            statusText.setText(getResources().getString(R.string.menuCancelMMID));
        }
        else
        {
            statusText.setText("UNKNOWN REQ : "+requestType);
        }

        accounts = new ArrayList<>();
        // The adapter receives the shared Constants.accountList itself, so the MMIDs blanked in
        // cancelMmid show up in any screen that reads that list.
        accounts = (ArrayList)Constants.accountList;
        adapter = new AccountAdapter(accounts, getApplicationContext());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly as an index into accounts, which backs the
                // adapter, so the tapped row and the selected account match.
                if(requestType.equalsIgnoreCase(RequestKeys.reqCodecancelMMID)) {
                    selectedAccount = accounts.get(position);
                    showConfirmDialog(ActivityDisplayMmid.this, getResources().getString(R.string.menuCancelMMID), getResources().getString(R.string.confirmCancelMMID));
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
