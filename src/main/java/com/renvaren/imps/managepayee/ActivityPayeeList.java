/*
 * Loads the saved payees for the customer number stored in session prefs and opens ConfirmPayee
 * for whichever payee is tapped. onCreate reads the request type from the launching intent, starts
 * fetchPayeeList, and then installs the click handler. The response callback replaces payeeList
 * and builds the adapter from that same list, so click positions match the rows. Any outcome other
 * than a loaded list is shown as text in messageView, which starts hidden.
 */
package com.renvaren.imps.managepayee;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.BeneficiaryAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.ManagePayee;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityPayeeList extends BaseActivity {

    ListView listView;
    TextView messageView;
    /**
     * Passed unchanged to ConfirmPayee with every tapped payee; getStringExtra returns null if the
     * launching intent lacks the extra.
     */
    String reqType = "";
    /**
     * Starts empty and no adapter is set yet, so the list has no rows to tap until the fetch
     * succeeds; the response handler then replaces this reference.
     */
    List<ManagePayee> payeeList;
    private BeneficiaryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);

        listView = findViewById(R.id.lst);
        messageView = findViewById(R.id.txt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuManagePayee));

        messageView.setVisibility(View.GONE);
        reqType = getIntent().getStringExtra("reqType");
        payeeList = new ArrayList<>();

        fetchPayeeList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for payeeList because the adapter was built from the same
                // list object that was assigned here.
                ManagePayee payee = payeeList.get(position);
                Intent in = new Intent(ActivityPayeeList.this, ConfirmPayee.class);
                in.putExtra("reqType", reqType);
                in.putExtra("PayeeName", payee.getBenName());
                in.putExtra("PayeeNickName", payee.getNickName());
                in.putExtra("PayeeAcctNo", payee.getAccno());
                in.putExtra("PayeeIfsc", payee.getBenIFSC());
                in.putExtra("PayeeMono", payee.getBenmobno());
                in.putExtra("PayeeMmid", payee.getBenmmid());
                in.putExtra("PayeeAadhar", payee.getAadharCardNo());
                // Always empty here; only AddPayeeActivity fills this extra, and only after
                // server-side validation.
                in.putExtra("BenDetails", "");
                startActivity(in);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, but super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the payee-list request and fills the list from the response; the ProcessDialog passed
     * last is shown with the fetch-payee message while the call runs.
     */
    public void fetchPayeeList() {
        RequestParam param = new RequestParam();
        List<KeyValueModel> paramList = new ArrayList<>();
        paramList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // The device id goes out twice, once as the rDt parameter and once through setDeviceId.
        paramList.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        paramList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        param.setService(RequestKeys.reqCodegetPayeeList);
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(paramList);
        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.strNwCallFail);
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> resp) {
                // Made visible before branching; every branch except a loaded list then writes a
                // message into it.
                messageView.setVisibility(View.VISIBLE);
                if (resp.body() != null) {
                    ResponseParam res = resp.body();
                    if (res.isStatus()) {
                        try {
                            // A missing payee-list key falls through to the not-found message
                            // rather than an error.
                            Object obj = resp.body().getHashMap().get(RequestKeys.keypayeeList);
                            if (obj != null) {
                                // Serialize the raw payee list and read it back as typed payees
                                ObjectMapper mapper = new ObjectMapper();
                                ArrayList<ManagePayee> list = mapper.readValue(mapper.writeValueAsString(obj), new TypeReference<ArrayList<ManagePayee>>() {
                                });
                                payeeList = list;
                                adapter = new BeneficiaryAdapter(list, ActivityPayeeList.this);
                                listView.setAdapter(adapter);
                            } else {
                                messageView.setText(R.string.strBenificieryNotFound);
                            }
                        } catch (Exception e) {
                            // A payee list that cannot be mapped to ManagePayee lands here and is
                            // reported in a toast; the list stays as it was.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        messageView.setText(res.getErrorMsg());
                    }
                } else {
                    // Retrofit gives no body for a non-2xx reply, so the HTTP reason and code are
                    // shown, for example "...: Not Found(404)".
                    messageView.setText(getResources().getString(R.string.strNoNwResp) + " : " + resp.message() + "(" + resp.code() + ")");
                }

            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuManagePayee), getResources().getString(R.string.processFetchPayee)));
    }
}
