/*
 * Home screen that shows the customer name, the selected account, an on-demand balance, and a
 * two-column grid of menu tiles chosen by bits in a stored hex preference. The account list lives
 * in the static Constants.accountList. When that list is empty, fetchAccounts loads it from the
 * server and selects the first entry. accCode and brachCode hold the selected account and are set
 * from that first entry or from the picker result in onActivityResult. fetchBalance reads them
 * when the balance view is tapped. Tapping the account view opens SelectActivity only when there
 * are at least two accounts.
 */
package com.renvaren.imps.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.adapters.MenuAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Account;
import com.renvaren.imps.model.BalanceInfo;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.MenuItem2;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HomeFragment extends Fragment
{
    public RecyclerView recyclerView;
    ArrayList<MenuItem2> menuItems;
    MenuAdapter menuAdapter;
    LinearLayout opacityLayout, nameLayout;
    TextView balanceView, accountView, nameView;
    View rootView;
    
    /**
     * The selected account's code and branch code. They stay empty until an account is known, and
     * in that case fetchBalance sends empty strings.
     */
    String accCode="", brachCode="";
    
    public void fetchBalance()
    {
        // The loading text stays on screen until a callback replaces it with a balance, a
        // placeholder or the tap prompt.
        balanceView.setText(getActivity().getResources().getString(R.string.txtLoading));
        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accCode));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, brachCode));
        request.setService(RequestKeys.reqCodebalanceEnq);
        request.setDeviceId(SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.deviceIdKey));
        request.setParams(params);

        // This call passes null where fetchAccounts passes a ProcessDialog.
        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
                @Override
                public void onResponseFailure(Throwable t) {
                    // The page may have been left while the call ran.
                    if (getActivity() == null) return;
                    balanceView.setText(getActivity().getResources().getString(R.string.txtViewBalance));
                    new MessageDialog(getActivity(), ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
                }

                @Override
                public void onResponseSuccess(Response<ResponseParam> response) {
                    // This uses the same guard as the failure path, because every branch below
                    // touches getActivity() or its resources.
                    if (getActivity() == null) return;

                    if (response.body() != null) {
                        ResponseParam resp = response.body();
                        if(resp.isStatus())
                        {
                            try
                            {
                            // The balance entry is written back to a JSON string and read again as
                            // BalanceInfo, which turns the generic map value from the response
                            // into typed fields.
                            Object obj = response.body().getHashMap().get(RequestKeys.keybalanceInfo);
                                if(obj!= null)
                                {
                                    ObjectMapper jsonMapper = new ObjectMapper();
                                    String json = jsonMapper.writeValueAsString(obj);
                                    BalanceInfo res = jsonMapper.readValue(json, new TypeReference<BalanceInfo>() {});
                                    // Shows the currency string, a space and the actual balance.
                                    // If the entry is absent, the branch below shows the currency
                                    // followed by " - " instead.
                                    balanceView.setText(getActivity().getResources().getString(R.string.strCurrency) + " " + res.getAccActualBalance());
                                }
                                else
                                    balanceView.setText(getActivity().getResources().getString(R.string.strCurrency) + " - ");
                            }catch (Exception e)
                            {
                                // The fallback has its own guard, so a failure in it is only
                                // printed.
                                try
                                {
                                    balanceView.setText(getActivity().getResources().getString(R.string.strCurrency) + " - ");
                                }catch (Exception ee)
                                {
                                    ee.printStackTrace();
                                }
                                e.printStackTrace();

                            }
                            // keep the balance (or placeholder) that was just shown
                            return;
                        }
                        else
                        {
                            // The dialog shows the server's error text. Control then falls through
                            // to the end of the method, which restores the tap prompt.
                            new MessageDialog(getActivity(), ValidationConstants.failStatus, getResources().getString(R.string.strFail), resp.getErrorMsg()).show();
                        }

                    } else {
                        new MessageDialog(getActivity(), ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                    }
                    // Reached only after a failed status or an empty body, because the success
                    // path returns first. Resetting the text lets the user tap to retry.
                    balanceView.setText(getActivity().getResources().getString(R.string.txtViewBalance));
                }
            }
            , null);

    }


    public void fetchAccounts()
    {
        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.custNoKey)));
        // The "" prefix turns a null preference into the text "null", which fetchBalance does not
        // do for the same key.
        params.add(new KeyValueModel(RequestKeys.keyrDt, ""+SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        request.setService(RequestKeys.reqCodefetchAccounts);
        request.setDeviceId(SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.deviceIdKey));
        request.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
                    @Override
                    public void onResponseFailure(Throwable t) {
                        new MessageDialog(getActivity(), ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
                    }

                    @Override
                    public void onResponseSuccess(Response<ResponseParam> response) {
                        LogUtils.logDebug("DEVTAG", "RESP : "+String.valueOf(response.body()));
                        if (response.body() != null) {
                            ResponseParam resp = response.body();
                            if(resp.isStatus())
                            {
                                try
                                {
                                    // Looked up by the literal key "accountList", while
                                    // fetchBalance uses a RequestKeys constant for its key.
                                    Object obj =  response.body().getHashMap().get("accountList");
                                    if(obj != null)
                                    {
                                        LogUtils.logDebug("DEVTAG", "accts : "+obj.toString());
                                        ObjectMapper jsonMapper = new ObjectMapper();
                                        String json = jsonMapper.writeValueAsString(obj);
                                        // Stored in the static Constants.accountList, so later
                                        // instances of this fragment and the account picker reuse
                                        // the list without fetching it again.
                                        Constants.accountList = jsonMapper.readValue(json, new TypeReference<List<Account>>() {});
                                        // Re-enabled because onCreateView made the view
                                        // unclickable when no accounts were cached.
                                        accountView.setClickable(true);
                                        // An empty list makes get(0) throw
                                        // IndexOutOfBoundsException. The final catch prints it,
                                        // and the view keeps its "No Accounts Found" text and
                                        // selection.
                                        accountView.setText(getResources().getString(R.string.menuAccount)+"\n"+Constants.accountList.get(0).getFormattedAccount());
                                        brachCode = Constants.accountList.get(0).getBrachCode();
                                        accCode = Constants.accountList.get(0).getAccCode();

                                        LogUtils.logDebug("DEVTAG", "Acct : "+ Constants.accountList.get(0).getAccCode());
                                    }

                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }catch (JsonMappingException e) {
                                    e.printStackTrace();
                                }catch (IOException e1) {
                                    e1.printStackTrace();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                new MessageDialog(getActivity(), ValidationConstants.failStatus, getResources().getString(R.string.strFail), ""+resp.getErrorMsg()).show();

                            }

                        } else {
                            new MessageDialog(getActivity(), ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                        }

                    }
                },
                new ProcessDialog(getActivity(), "CD", getResources().getString(R.string.menuAccount), getResources().getString(R.string.processFetchAccts)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 counts as a selection, and the request code is not checked.
        if (resultCode == 1) {
            try {
                // key is "branchCode#accountCode"
                String accNo = data.getStringExtra("key");
                String accName = data.getStringExtra("value");
                LogUtils.logDebug("DEVTAG", "Code: "+accNo+" Value : "+accName);

                if (!AppUtils.isBlankOrNull(accNo)) {
                    accountView.setText(getResources().getString(R.string.menuAccount)+"\n"+accName);
                    // The key is split on "#": for example "012#3456" gives accCode "3456" and
                    // brachCode "012". A key without "#" throws at this point, after the account
                    // text has already changed, so the codes keep their old values.
                    accCode = accNo.split("#")[1];
                    brachCode = accNo.split("#")[0];
                    // The balance shown belonged to the previous account, so it is replaced by the
                    // tap prompt.
                    balanceView.setText(getActivity().getResources().getString(R.string.txtViewBalance));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recBase);
        opacityLayout = (LinearLayout)rootView.findViewById(R.id.layOpacity);
        nameLayout = (LinearLayout)rootView.findViewById(R.id.layName);
        balanceView = (TextView) rootView.findViewById(R.id.txtBal);
        accountView = (TextView) rootView.findViewById(R.id.txtAcctNo);
        nameView = (TextView) rootView.findViewById(R.id.txtName);

        // Drawable alpha runs from 0 to 255, so 70 and 100 make these backgrounds partly
        // transparent.
        balanceView.getBackground().setAlpha(70);
        accountView.getBackground().setAlpha(70);
        nameLayout.getBackground().setAlpha(100);

        nameView.setText(SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.custNameKey));

        // A cached list is reused and its first account becomes the selection. Otherwise a fetch
        // is started.
        if(Constants.accountList != null && !Constants.accountList.isEmpty())
        {
            accountView.setText(getResources().getString(R.string.menuAccount)+"\n"+Constants.accountList.get(0).getFormattedAccount());
            brachCode = Constants.accountList.get(0).getBrachCode();
            accCode = Constants.accountList.get(0).getAccCode();

        }
        else
        {
            // The view stays unclickable until fetchAccounts succeeds and enables it.
            accountView.setText("No Accounts Found");
            accountView.setClickable(false);
            fetchAccounts();
        }

        menuItems=new ArrayList<>();
        // each set bit enables one menu tile
        Bitmask128 bitmask = new Bitmask128(SessionPrefs.getEncryptedPref(getActivity(), SessionPrefs.appMenuHexKey));

        // Tiles are added in this code order rather than bit order, so bit 60 (services) comes
        // before bit 50 (cards). The grid shows tiles in list order.
        if (bitmask.isBitSet(20))
            menuItems.add(new MenuItem2(Constants.menuAccounts, R.drawable.accounts, getResources().getString(R.string.menuAccount)));
        if (bitmask.isBitSet(0))
            menuItems.add(new MenuItem2(Constants.menuFundTransfer, R.drawable.transfer, getResources().getString(R.string.menuTransfer)));
        if (bitmask.isBitSet(10))
            menuItems.add(new MenuItem2(Constants.menuManagePayee, R.drawable.payee, getResources().getString(R.string.menuManagePayee)));
        if (bitmask.isBitSet(30))
            menuItems.add(new MenuItem2(Constants.menuDeposit, R.drawable.deposit, getResources().getString(R.string.menuDeposit)));
        if (bitmask.isBitSet(40))
            menuItems.add(new MenuItem2(Constants.menuLoanAccounts, R.drawable.loan, getResources().getString(R.string.menuLoan)));
        if (bitmask.isBitSet(60))
            menuItems.add(new MenuItem2(Constants.menuServices, R.drawable.services, getResources().getString(R.string.menuServices)));
        if (bitmask.isBitSet(50))
            menuItems.add(new MenuItem2(Constants.menuCardServices, R.drawable.card, getResources().getString(R.string.menuCardServices)));
        if (bitmask.isBitSet(70))
            menuItems.add(new MenuItem2(Constants.menuRecharge, R.drawable.billpay, getResources().getString(R.string.menuBillPayment)));


        // The grid has two columns, so the tiles fill the rows left to right in the order they
        // were added.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        menuAdapter = new MenuAdapter(getActivity(), menuItems, recyclerView);
        recyclerView.setAdapter(menuAdapter);


        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> selectItems = new ArrayList<>();

                // Each key is built as "branch#account", which matches the split done in
                // onActivityResult.
                if(Constants.accountList != null)
                    for(int i=0;i<Constants.accountList.size();i++)
                    selectItems.add(new SelectItem(Constants.accountList.get(i).getBrachCode()+"#"+Constants.accountList.get(i).getAccCode(), Constants.accountList.get(i).getFormattedAccount()) );


                // With zero accounts or exactly one, only a toast is shown, so the picker opens
                // only when there are at least two accounts.
                if(selectItems == null || selectItems.isEmpty())
                    Toast.makeText(getActivity(), getResources().getString(R.string.strAcctNotFound), Toast.LENGTH_LONG).show();
                else if(selectItems.size() == 1)
                    Toast.makeText(getActivity(), getResources().getString(R.string.strOneAcct), Toast.LENGTH_LONG).show();
                else
                {
                    // The items are handed over through the static SelectActivity.sharedItems
                    // field, not through the intent.
                    SelectActivity.sharedItems = selectItems;
                    Intent intent = new Intent(getActivity(), SelectActivity.class);
                    intent.putExtra("key", 1);
                    intent.putExtra("title", getResources().getString(R.string.txtFromAcct));
                    // The result comes back to onActivityResult, which acts only when the result
                    // code is 1.
                    startActivityForResult(intent, 1);
                }
            }
        });


        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance request uses whatever accCode and brachCode are selected at the
                // moment of the tap.
                fetchBalance();

            }
        });

        return rootView;
    }
}
