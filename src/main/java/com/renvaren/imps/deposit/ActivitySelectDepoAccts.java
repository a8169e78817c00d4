/*
 * Lists the static depositAccounts and, on a tap, stores that account in selectedAccount and
 * requests its receipts. The receipt entry of the response map is converted with Jackson into
 * ModelDepositDetails objects, which are kept in receipts. When the picker is used, each row's
 * code is the receipt's list index, and onActivityResult turns the returned index back into a
 * receipt. showReceipt passes every receipt field to the details screen as a string extra,
 * together with the formatted account number of selectedAccount.
 */
package com.renvaren.imps.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.AccountSummaryAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.DepositAccount;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.ModelDepositDetails;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Lists the deposit accounts handed over by ActivitySelectDepositTypes. A tap fetches the
 * account's receipts and shows one in ActivityDepoAcctDetails; with several receipts a picker
 * comes first.
 */
public class ActivitySelectDepoAccts extends BaseActivity {

    TextView titleView;
    ListView listView;

    /**
     * Must be assigned before this activity starts, because onCreate builds the adapter from it.
     */
    static ArrayList<DepositAccount> depositAccounts;
    /**
     * Set on each tap before the request goes out; showReceipt reads it for the account number
     * shown on the details screen.
     */
    DepositAccount selectedAccount;
    /**
     * Replaced by each successful, non-empty response. Indexes returned by the picker point into
     * this list, so it has to stay the same while the picker is open.
     */
    ArrayList<ModelDepositDetails> receipts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);

        listView = (ListView) findViewById(R.id.lst);
        titleView = (TextView) findViewById(R.id.txt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));

        titleView.setText(getResources().getString(R.string.strDepositAcctDetails));

        listView.setAdapter(new AccountSummaryAdapter(depositAccounts, ActivitySelectDepoAccts.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes depositAccounts directly, because the adapter above is built
                // from this same list.
                selectedAccount = depositAccounts.get(position);
                fetchDepositReceipts();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The receipt picker answers with result code 1 and the receipt's index as its key; an empty
     * key means nothing was chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            String code = data.getStringExtra("key");
            if (code != null && !code.equalsIgnoreCase("")) {
                // Example: choosing the third row returns "2", which selects receipts.get(2).
                showReceipt(receipts.get(Integer.parseInt(code)));
            }
        }
    }

    public void showReceipt(ModelDepositDetails receipt) {
        Intent in = new Intent(ActivitySelectDepoAccts.this, ActivityDepoAcctDetails.class);
        in.putExtra("formattedAcctNo", selectedAccount.getFormattedAccount());
        in.putExtra("ReceiptNo", receipt.getReceiptNo());
        in.putExtra("ReceiptDt", receipt.getDateOfReceipt());
        // "" + value turns each field into a String extra whatever its declared type; a null
        // object becomes the text "null".
        in.putExtra("Balance", "" + receipt.getBalance());
        in.putExtra("InterestRate", "" + receipt.getInterestRate());
        in.putExtra("MaturityAmt", "" + receipt.getMaturityAmt());
        in.putExtra("MaturityDt", receipt.getMaturityDate());
        in.putExtra("LienAmt", "" + receipt.getLienAmount());
        in.putExtra("AsOfDt", receipt.getAsOfDate());
        startActivity(in);
    }

    /**
     * Requests the receipts of the selected deposit account.
     */
    public void fetchDepositReceipts() {
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        // The account and branch are taken from the tapped account, not from the session.
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, selectedAccount.getAccountNumber()));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, selectedAccount.getBrCode()));

        request.setService(RequestKeys.reqCodegetDepositReceipts);
        request.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {
                        try {
                            // The receipts come back as generic parsed JSON inside the response
                            // map. Writing them back to a JSON string and reading that string
                            // again turns them into typed ModelDepositDetails objects.
                            Object modelReceipts = responseParam.getHashMap().get(RequestKeys.keydepositReceipts);
                            ArrayList<ModelDepositDetails> parsedReceipts = null;
                            if (modelReceipts != null) {
                                ObjectMapper mapper = new ObjectMapper();
                                String strReceipts = mapper.writeValueAsString(modelReceipts);
                                // The anonymous TypeReference subclass keeps the generic element
                                // type, which a plain ArrayList.class would lose.
                                parsedReceipts = mapper.readValue(strReceipts, new TypeReference<ArrayList<ModelDepositDetails>>(){});
                            }

                            // A missing key, a null list and an empty list all lead to the same
                            // "record not found" dialog.
                            if (parsedReceipts != null && !parsedReceipts.isEmpty()) {
                                LogUtils.logDebug("DEVLOG", "DepositReceipts : " + parsedReceipts.toString());
                                receipts = parsedReceipts;
                                if (receipts.size() == 1) {
                                    showReceipt(receipts.get(0));
                                } else {
                                    ArrayList<SelectItem> items = new ArrayList<>();
                                    for (int i = 0; i < receipts.size(); i++) {
                                        // The code is the position as text, so onActivityResult
                                        // can parse it back into an index; the value shown is the
                                        // receipt number.
                                        items.add(new SelectItem("" + i, receipts.get(i).getReceiptNo()));
                                    }
                                    // The rows reach SelectActivity through its static sharedItems
                                    // field, which is set before that activity starts.
                                    SelectActivity.sharedItems = items;
                                    Intent intent = new Intent(ActivitySelectDepoAccts.this, SelectActivity.class);
                                    intent.putExtra("key", 1);
                                    intent.putExtra("title", getResources().getString(R.string.accSelReceipt));
                                    startActivityForResult(intent, 1);
                                }
                            } else {
                                MessageDialog msg = new MessageDialog(ActivitySelectDepoAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strRecordNotFound));
                                msg.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessageDialog msg = new MessageDialog(ActivitySelectDepoAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                    getResources().getString(R.string.strRecordNotFound));
                            msg.show();
                        }
                    } else {
                        // A false status shows the server's own message.
                        MessageDialog msg = new MessageDialog(ActivitySelectDepoAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                } else {
                    // A null body, as Retrofit gives for a non-2xx reply, is reported with the
                    // HTTP status text and code.
                    MessageDialog msg = new MessageDialog(ActivitySelectDepoAccts.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    msg.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                // Reached when the call produced no response at all; the throwable is not shown.
                MessageDialog msg = new MessageDialog(ActivitySelectDepoAccts.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }
        }, new ProcessDialog(ActivitySelectDepoAccts.this, "CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processAccountDetails)));
    }
}
