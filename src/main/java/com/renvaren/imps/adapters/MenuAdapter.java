/*
 * Shows a list of menu tiles, each with a name and an icon, in a RecyclerView and turns a tap on a
 * tile into the next screen. The constructor pads the caller's list to an even length, and binding
 * sets each tile's text and icon and attaches a click listener. The listener compares the tile's
 * menu id with the menu ids in Constants to choose an Activity class and any extras. Bill and
 * recharge categories instead call fetchBillers, which asks the server for billers of that
 * category. Only when a non-empty list comes back does it store the list in a static field and
 * open the bill payment screen.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.NotificationsActivity;
import com.renvaren.imps.accounts.ActivitySelectAccounts;
import com.renvaren.imps.cardservices.ActivityMenuCardServices;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.deposit.DepositMenu;
import com.renvaren.imps.loan.MenuLoanAccts;
import com.renvaren.imps.managepayee.ActivityPayeeList;
import com.renvaren.imps.managepayee.AddPayeeActivity;
import com.renvaren.imps.managepayee.ManagePayeeManu;
import com.renvaren.imps.model.Biller;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.MenuItem2;
import com.renvaren.imps.other.ActivityChangePIN;
import com.renvaren.imps.other.ChangeLanguage;
import com.renvaren.imps.other.ChangeTheme;
import com.renvaren.imps.recharge.ActivityRechargeNBillPaymentGetDetails;
import com.renvaren.imps.recharge.RechargeMenu;
import com.renvaren.imps.services.AccountStatement;
import com.renvaren.imps.services.AtmBrLocatorGetDetails;
import com.renvaren.imps.services.ChequeBookRequest;
import com.renvaren.imps.services.ChequeStatusEnquiry;
import com.renvaren.imps.services.GenerateInternetBankingPassword;
import com.renvaren.imps.services.ManuAtmBranchLocator;
import com.renvaren.imps.services.ServicesMenu;
import com.renvaren.imps.services.StopChequePayment;
import com.renvaren.imps.services.UpdateContactDetails;
import com.renvaren.imps.transfer.ActivityDisplayMmid;
import com.renvaren.imps.transfer.FundTransferGetDetails;
import com.renvaren.imps.transfer.FundTransferMenu;
import com.renvaren.imps.transfer.GenerateMMID;
import com.renvaren.imps.transfer.NeftRtgsGetDetails;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * This is the caller's own list object, not a copy, so the padding entry appended by the
     * constructor is visible to the caller as well.
     */
    private ArrayList<MenuItem2> menuItems;
    /**
     * Used to start activities, show toasts and dialogs, read resources and read the encrypted
     * session preferences.
     */
    private Context context;
    RecyclerView recyclerView;

    /**
     * Appends to the passed list when its size is odd, so a null list fails here with a
     * NullPointerException.
     */
    public MenuAdapter(Context context, ArrayList<MenuItem2> menuItems, RecyclerView recyclerView) {
        this.context = context;
        this.menuItems = menuItems;
        this.recyclerView = recyclerView;
        // Pad the menu with an empty entry so the grid has an even number of items
        if (menuItems.size() % 2 != 0) {
            // With five items, 5 % 2 is 1, so an entry built from 0, 0 and an empty string is
            // appended and the count becomes six; a list of four is left as it is.
            menuItems.add(new MenuItem2(0, 0, ""));
        }
    }

    // Every position is treated as its own view type
    @Override
    public int getItemViewType(int position) {
        // Because each position has its own type, a holder made for one position is only reused
        // for that same position, never for a different row; createHolder receives this value but
        // ignores it.
        return position;
    }

    @Override
    public int getItemCount() {
        // Includes the padding entry, if the constructor added one.
        return menuItems.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates row_menu_item with attachToRoot false, because RecyclerView attaches the row
     * itself; every view type gets the same layout.
     */
    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_item, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The position is captured as final for the listener, and the listener looks the item up again
     * in menuItems at click time rather than at bind time.
     */
    public void bindHolder(MenuViewHolder holder, final int position) {
        holder.nameView.setText(menuItems.get(position).getName());

        holder.iconView.setImageResource(menuItems.get(position).getIcon());

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays null only in the branches that return before startActivity.
                Intent intent = null;

                // The chain is checked in order and the first matching menu id wins. Each match
                // builds one Intent, sometimes with an extra that tells a shared screen which mode
                // to run in.
                if (menuItems.get(position).getMenuid() == Constants.menuFundTransfer) {
                    intent = new Intent(context, FundTransferMenu.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuManagePayee) {
                    intent = new Intent(context, ManagePayeeManu.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuServices) {
                    intent = new Intent(context, ServicesMenu.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuAccounts) {
                    intent = new Intent(context, ActivitySelectAccounts.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuDeposit) {
                    intent = new Intent(context, DepositMenu.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuCardServices) {
                    intent = new Intent(context, ActivityMenuCardServices.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuRecharge) {
                    intent = new Intent(context, RechargeMenu.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuTransferP2p) {
                    intent = new Intent(context, FundTransferGetDetails.class);
                    // P2P and P2A transfers open the same screen and differ only in the txType
                    // extra.
                    intent.putExtra("txType", Constants.p2pMode);
                } else if (menuItems.get(position).getMenuid() == Constants.menuTransferP2a) {
                    intent = new Intent(context, FundTransferGetDetails.class);
                    intent.putExtra("txType", Constants.p2aMode);
                } else if (menuItems.get(position).getMenuid() == Constants.menuGenerateMmid) {
                    intent = new Intent(context, GenerateMMID.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuFetchMmid) {
                    intent = new Intent(context, ActivityDisplayMmid.class);
                    // Fetch MMID and cancel MMID share ActivityDisplayMmid, and the reqType extra
                    // carries the request code that tells them apart.
                    intent.putExtra("reqType", RequestKeys.reqCodefetchMMID);
                } else if (menuItems.get(position).getMenuid() == Constants.menuCancelMmid) {
                    intent = new Intent(context, ActivityDisplayMmid.class);
                    intent.putExtra("reqType", RequestKeys.reqCodecancelMMID);
                } else if (menuItems.get(position).getMenuid() == Constants.menuNeftRtgs) {
                    intent = new Intent(context, NeftRtgsGetDetails.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuAddPayee) {
                    intent = new Intent(context, AddPayeeActivity.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuModifyPayee) {
                    intent = new Intent(context, ActivityPayeeList.class);
                    // Modify payee and delete payee share ActivityPayeeList, and reqType carries
                    // the matching request code.
                    intent.putExtra("reqType", RequestKeys.reqCodemodifyPayee);
                } else if (menuItems.get(position).getMenuid() == Constants.menuDeletePayee) {
                    intent = new Intent(context, ActivityPayeeList.class);
                    intent.putExtra("reqType", RequestKeys.reqCodedeletePayee);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChequeBookRequest) {
                    intent = new Intent(context, ChequeBookRequest.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChequeStatus) {
                    intent = new Intent(context, ChequeStatusEnquiry.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuStopCheque) {
                    intent = new Intent(context, StopChequePayment.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuAccountStatement) {
                    intent = new Intent(context, AccountStatement.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuUpdateContact) {
                    intent = new Intent(context, UpdateContactDetails.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuInternetBankingPassword) {
                    intent = new Intent(context, GenerateInternetBankingPassword.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuAtmBranchLocator) {
                    intent = new Intent(context, ManuAtmBranchLocator.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuAtmLocator) {
                    intent = new Intent(context, AtmBrLocatorGetDetails.class);
                    // ATM and branch locator share AtmBrLocatorGetDetails and are told apart only
                    // by the literal reqType values ATM and BR.
                    intent.putExtra("reqType", "ATM");
                } else if (menuItems.get(position).getMenuid() == Constants.menuBranchLocator) {
                    intent = new Intent(context, AtmBrLocatorGetDetails.class);
                    intent.putExtra("reqType", "BR");

                } else if (menuItems.get(position).getMenuid() == Constants.menuLoanAccounts) {
                    intent = new Intent(context, MenuLoanAccts.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChangeLanguage) {
                    intent = new Intent(context, ChangeLanguage.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChangeTheme) {
                    intent = new Intent(context, ChangeTheme.class);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChangeMpin) {
                    intent = new Intent(context, ActivityChangePIN.class);
                    // MPIN and TPIN changes share ActivityChangePIN, and reqType selects which PIN
                    // request is made.
                    intent.putExtra("reqType", RequestKeys.reqCodechangeMpin);
                } else if (menuItems.get(position).getMenuid() == Constants.menuChangeTpin) {
                    intent = new Intent(context, ActivityChangePIN.class);
                    intent.putExtra("reqType", RequestKeys.reqCodechangeTpin);
                } else if (menuItems.get(position).getMenuid() == Constants.menuNotifications) {
                    intent = new Intent(context, NotificationsActivity.class);
                    // Marks that the notifications screen was opened from this menu.
                    intent.putExtra("flag", "FROMMENU");
                } else if (menuItems.get(position).getMenuid() == Constants.menuBroadband ||
                        menuItems.get(position).getMenuid() == Constants.menuDatacard ||
                        menuItems.get(position).getMenuid() == Constants.menuDth ||
                        menuItems.get(position).getMenuid() == Constants.menuElectricity ||
                        menuItems.get(position).getMenuid() == Constants.menuGas ||
                        menuItems.get(position).getMenuid() == Constants.menuInsurance ||
                        menuItems.get(position).getMenuid() == Constants.menuLandline ||
                        menuItems.get(position).getMenuid() == Constants.menuPostpaid ||
                        menuItems.get(position).getMenuid() == Constants.menuPrepaid ||
                        menuItems.get(position).getMenuid() == Constants.menuWater) {

                    // Hands the menu id over as a string, and fetchBillers compares it with the
                    // string form of each category constant. The return skips startActivity
                    // because no intent was built here. The bill screen is started later from the
                    // response callback, and only on success.
                    fetchBillers(menuItems.get(position).getMenuid() + "");
                    return;

                } else {
                    // Padding entries have menu id 0 and do nothing
                    if (menuItems.get(position).getMenuid() == 0) {
                        return;
                    }
                    // Any other non-zero menu id that matched no branch only shows a long toast
                    // and opens nothing.
                    Toast.makeText(context, "UNDER DEVELOPMENT", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only from the branches that built an intent.
                context.startActivity(intent);
            }

        });

    }

    /**
     * Maps the menu id to a category code and a biller type label by comparing it with each
     * category's menu constant turned into a string. For example, an id equal to Constants.menuGas
     * gives catCode from Constants.catCodeGas and the label GAS. An id that matches no category
     * leaves both empty, and the request is still sent with an empty category code.
     */
    public void fetchBillers(String menuId) {
        String catCode = "";
        String billerType = "";

        if (menuId.equalsIgnoreCase(Constants.menuWater + "")) {
            catCode = Constants.catCodeWater + "";
            billerType = "WATER";
        } else if (menuId.equalsIgnoreCase(Constants.menuElectricity + "")) {
            catCode = Constants.catCodeElectricity + "";
            billerType = "ELECTRICITY";
        } else if (menuId.equalsIgnoreCase(Constants.menuInsurance + "")) {
            catCode = Constants.catCodeInsurance + "";
            billerType = "INSURANCE";
        } else if (menuId.equalsIgnoreCase(Constants.menuDatacard + "")) {
            catCode = Constants.catCodeDatacard + "";
            billerType = "DATACARD";
        } else if (menuId.equalsIgnoreCase(Constants.menuBroadband + "")) {
            catCode = Constants.catCodeBroadband + "";
            billerType = "BROADBAND";
        } else if (menuId.equalsIgnoreCase(Constants.menuLandline + "")) {
            catCode = Constants.catCodeLandline + "";
            billerType = "LANDLINE";
        } else if (menuId.equalsIgnoreCase(Constants.menuPostpaid + "")) {
            catCode = Constants.catCodePostpaid + "";
            billerType = "POSTPAID";
        } else if (menuId.equalsIgnoreCase(Constants.menuPrepaid + "")) {
            catCode = Constants.catCodePrepaid + "";
            billerType = "PREPAID";
        } else if (menuId.equalsIgnoreCase(Constants.menuGas + "")) {
            catCode = Constants.catCodeGas + "";
            billerType = "GAS";
        } else if (menuId.equalsIgnoreCase(Constants.menuDth + "")) {
            catCode = Constants.catCodeDth + "";
            billerType = "DTH";
        }

        // The anonymous listener below can only capture effectively final locals, and catCode and
        // billerType are reassigned above, so final copies are made for the callback to use.
        final String billerTypeValue = "" + billerType;
        final String catCodeValue = "" + catCode;

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();
        // Customer number and device id come from the encrypted session preferences, session id
        // and bank code come from Constants, and the category code selects which billers are
        // returned.
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(context, SessionPrefs.custNoKey)));
        // Because of the string concatenation, a null device id preference is sent as the text
        // null in this parameter.
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(context, SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyBANKCODE, Constants.bankCode));
        params.add(new KeyValueModel(RequestKeys.keyCATCODE, catCode));

        // The service code picks the get-billers operation, and the device id is also set on the
        // request itself, besides the parameter list.
        requestParam.setService(RequestKeys.reqCodegetBillers);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(context, SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        // The ProcessDialog passed as the last argument goes to sendNetworkRequest together with
        // the listener.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                // Reached when the call itself fails, for example with no connection; it shows the
                // network-failure message with callFailedCode.
                MessageDialog alert = new MessageDialog(context, ValidationConstants.callFailedCode, context.getResources().getString(R.string.strFail), context.getResources().getString(R.string.strNwCallFail));
                alert.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // A response without a body shows strNoNwResp followed by the HTTP message and
                // code, in the form text : message(code).
                if (response.body() != null) {
                    ResponseParam resp = response.body();
                    // A body whose status is false shows the error message sent by the server.
                    if (resp.isStatus()) {
                        MessageDialog msg = null;
                        try {
                            // The biller list sits in the response's generic hash map under
                            // keybillerList, as untyped data.
                            Object jObj = response.body().getHashMap().get(RequestKeys.keybillerList);

                            if (jObj != null) {
                                ObjectMapper mapper = new ObjectMapper();

                                // Round-trip through JSON to convert the raw map data into billers
                                String jsonStr = mapper.writeValueAsString(jObj);

                                // The TypeReference keeps the generic element type, so Jackson
                                // builds Biller objects instead of plain maps.
                                ArrayList<Biller> billers = mapper.readValue(jsonStr, new TypeReference<ArrayList<Biller>>() {
                                });

                                // A null or empty list shows the same operator-not-found dialog as
                                // a missing keybillerList entry.
                                if (billers != null && !billers.isEmpty()) {

                                    // The list is passed through a static field rather than the
                                    // intent, so it has to be assigned before startActivity.
                                    ActivityRechargeNBillPaymentGetDetails.operatorList = billers;

                                    Intent i = new Intent(context, ActivityRechargeNBillPaymentGetDetails.class);
                                    // The bill screen receives the original menu id string
                                    // together with the final copies of the label and the category
                                    // code.
                                    i.putExtra("menuId", menuId);
                                    i.putExtra("billerType", billerTypeValue);
                                    i.putExtra("catCode", catCodeValue);
                                    context.startActivity(i);

                                } else {
                                    msg = new MessageDialog(context, ValidationConstants.failStatus, context.getResources().getString(R.string.strFail), context.getResources().getString(R.string.txtOperatorNotFound));
                                    msg.show();
                                }
                            } else {
                                msg = new MessageDialog(context, ValidationConstants.failStatus, context.getResources().getString(R.string.strFail), context.getResources().getString(R.string.txtOperatorNotFound));
                                msg.show();
                            }

                        } catch (Exception e) {
                            // Any failure while converting or reading the biller data shows the
                            // exception message in a long toast and prints the stack trace; no
                            // dialog is shown.
                            Toast.makeText(context, "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        MessageDialog msg = new MessageDialog(context, ValidationConstants.failStatus, context.getResources().getString(R.string.strFail), resp.getErrorMsg());
                        msg.show();
                    }
                } else {
                    MessageDialog msg = new MessageDialog(context, ValidationConstants.noResponseCode, context.getResources().getString(R.string.strFail), context.getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    msg.show();
                }
            }
        }, new ProcessDialog(context, "CD", context.getResources().getString(R.string.menuBillPayment), context.getResources().getString(R.string.processFetchBiller)));
    }




    /**
     * An inner holder that looks up the three views of a tile once, so binding only sets their
     * values.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        RelativeLayout rowLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
            // The click listener is attached to relMain, the tile's main RelativeLayout, so a tap
            // anywhere on the tile counts.
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.relMain);
        }

    }

}
