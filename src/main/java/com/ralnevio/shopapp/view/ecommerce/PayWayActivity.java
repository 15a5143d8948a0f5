/*
 * Lets the user choose how to pay, either for a new purchase passed in as a serialized PayOrder
 * (type "buy") or for an existing unpaid order given by id and number (type "order"). In buy mode
 * each button first creates the order on the server with AddOrder and then continues with the id
 * the server returns. Alipay fetches the shop's payment account and hands a signed pay string to
 * Alipay2, credits go through jifenpay for the logged-in user, and cash sets order status 3 and
 * offers to dial the shop. Every request goes through ProtocolManager with a listener that
 * dismisses the shared progress dialog and shows a timeout toast on error. The activity joins the
 * application's activitys list so that a successful credits payment can finish every tracked
 * screen at once.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.buy.PayOrder;
import com.ralnevio.shopapp.buy.alipay.Alipay2;
import com.ralnevio.shopapp.protocol.action.AddOrderAction;
import com.ralnevio.shopapp.protocol.action.CreditsPayAction;
import com.ralnevio.shopapp.protocol.action.PayAccountAction;
import com.ralnevio.shopapp.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapAction.ActionListener;
import com.ralnevio.shopapp.protocol.result.AddOrderResult;
import com.ralnevio.shopapp.protocol.result.CreditsPayResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.PayAccountResult;
import com.ralnevio.shopapp.protocol.result.UpdateOrderStatusResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import org.json.JSONArray;

public class PayWayActivity extends Activity {

    /**
     * Either "buy" or "order", read in init and compared case-insensitively by each button
     * handler; any other value makes the buttons send nothing, although the credits button still
     * shows the progress dialog first.
     */
    private String type;
    /**
     * Used in both modes, because even the "order" path takes the shop id, shop phone and pay
     * string from this object.
     */
    private PayOrder order;
    /**
     * Created lazily by showProgress and reused afterwards, so each listener checks isShowing
     * before dismissing it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set only when type is "order"; in buy mode this and toPayOrderNo stay null, and the id and
     * number from AddOrderResult are used instead.
     */
    private String toPayOrderId;
    private String toPayOrderNo;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_pay_way);
       // The credits button is shown only when the configured industry id is 35; its click
       // listener is still attached in setAliEvent either way.
       if(Constants.INDUSTRY_ID !=35){
            findViewById(R.id.pay_credits).setVisibility(View.GONE);
        }
        // Registration lets a successful credits payment finish this screen along with the other
        // tracked activities; onDestroy removes the entry again.
        WiseSiteApplication.getContext().activitys.add(this);
      
        // Must run before the click listeners can fire, since every handler reads type and order.
        init();
        setAliEvent();
        setCashEvent();
        ((TextView)findViewById(R.id.ec_title)).setText(R.string.pay_way);
        ImageButton back = (ImageButton)findViewById(R.id.ec_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayWayActivity.this.onBackPressed();
                PayWayActivity.this.finish();
            }
        });
 
    }
    
    private void init(){
        // The "type" extra is required: if it is absent, equalsIgnoreCase below throws a
        // NullPointerException.
        type = getIntent().getStringExtra("type");
        order = (PayOrder)getIntent().getSerializableExtra("order");
        if(type.equalsIgnoreCase("order")){
            // The order id arrives as a string and is parsed with Integer.valueOf only when Alipay
            // is chosen, so a non-numeric id throws NumberFormatException at that point.
            toPayOrderId = getIntent().getStringExtra("orderId");
            toPayOrderNo = getIntent().getStringExtra("orderNo");
        }
    }

    private void setAliEvent(){
        findViewById(R.id.pay_ali).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A purchase must be created on the server before it can be paid; an existing
                // order goes straight to pay with its stored id and number.
                if(type.equalsIgnoreCase("buy")){
                    addOrder("alipay");
                }else if(type.equalsIgnoreCase("order")){
                    pay(order.getShopId(),"alipay",Integer.valueOf(toPayOrderId),toPayOrderNo);
                }
            }
        });
        findViewById(R.id.pay_credits).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Shown before branching so that it also covers the login check and the credits
                // request in jifenpay, which shows no dialog of its own.
                showProgress();
                if(type.equalsIgnoreCase("buy")){
                    addOrder("jifen");
                }else if(type.equalsIgnoreCase("order")){
                    jifenpay(toPayOrderId);
                }
            }
        });

    }
    /**
     * The parameter shadows the field and carries the payment method, not the activity mode:
     * "jifen" sets order status 0 and "alipay" sets 1, while any other value sends the order with
     * whatever status it already holds.
     */
    private void addOrder(String type){
        if(type.equalsIgnoreCase("jifen")){
            order.setOrderstatus(0);
        }else if(type.equalsIgnoreCase("alipay")){
            order.setOrderstatus(1);
        }
        
        // The order is sent as a JSON array holding this single order.
        JSONArray arr = new JSONArray();
        arr.put(order.toJson());
        AddOrderAction addOrderAction = new AddOrderAction(ACTION_TYPE.ACTION_COMMON, "AddOrder");
        addOrderAction.addJsonParam("order", arr);
        showProgress();
        ProtocolManager.getProtocolManager().submitAction(addOrderAction);
        addOrderAction.setActionListener(new ActionListener<AddOrderResult>() {
            @Override
            public void onSucceed(AddOrderResult addOrderResult) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Routes on the captured payment method; for example "alipay" with a returned
                // order id of 42 calls pay(shopId, "alipay", 42, orderNo), and "jifen" passes "42"
                // to jifenpay.
                if("alipay".equals(type)){
                    pay(order.getShopId(),type,addOrderResult.getOrderId(),addOrderResult.getOrderNo());
                }else if("jifen".equals(type)){
                    jifenpay(String.valueOf(addOrderResult.getOrderId()));
                }
            }

            @Override
            public void onError(int resultCode) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    private void jifenpay(String orderId){
        // The login state is cached under "isLogined"; null means no user is logged in, so the
        // login screen opens and nothing is paid until the user taps again.
        LoginResult result = (LoginResult)DataCache.getInstance().get("isLogined");
        if(result ==null){
            Intent intent = new Intent(PayWayActivity.this,LoginActivity.class);
            startActivity(intent);
        }else{
            
            CreditsPayAction payAction = new CreditsPayAction(ACTION_TYPE.ACTION_COMMON, "jifenpay");
            // The credits request carries the logged-in user's id and the order id as a string.
            payAction.setUserId(String.valueOf(result.id));
            payAction.addJsonParam("orderid",orderId);
           payAction.setActionListener(new ActionListener<CreditsPayResult>() {

               @Override
               public void onSucceed(CreditsPayResult result) {
                   if (mProgressDialog.isShowing()) {
                       mProgressDialog.dismiss();
                   }
                   // The server message is shown whether or not the payment succeeded; only flag 1
                   // counts as success.
                   Toast.makeText(PayWayActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                   if(result.flag==1){
                       // On success MyOrdersActivity is started, then every tracked activity,
                       // including this one, is finished and the list is cleared, so the later
                       // remove in onDestroy finds nothing.
                       Intent intent = new Intent(PayWayActivity.this,MyOrdersActivity.class);
                       startActivity(intent);
                       for(Activity a:WiseSiteApplication.getContext().activitys){
                           a.finish();
                       }
                       WiseSiteApplication.getContext().activitys.clear();
                   }
                  
               }

               @Override
               public void onError(int resultCode) {
                   if (mProgressDialog.isShowing()) {
                       mProgressDialog.dismiss();
                   }
                   Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
               
               }
           });
           ProtocolManager.getProtocolManager().submitAction(payAction);

        }
        
    }
    
    /**
     * Looks up the shop's Alipay account, sending the shop id as companyid and the method as type,
     * then builds the pay string from it and the order id and number.
     */
    private void pay(String shopId,final String type,final int orderId,final String orderno) {
        
        PayAccountAction payAccountAction = new PayAccountAction(ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
        payAccountAction.addJsonParam("companyid", shopId);
        payAccountAction.addJsonParam("type", type);
        showProgress();
        ProtocolManager.getProtocolManager().submitAction(payAccountAction);
        payAccountAction.setActionListener(new ActionListener<PayAccountResult>() {
            @Override
            public void onSucceed(PayAccountResult result) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // All three values must be non-empty; if any is missing, no payment starts and
                // only the failure toast is shown.
                if (!Util.isEmpty(result.getPartnerId()) && !Util.isEmpty(result.getAccount()) && !Util.isEmpty(result.getBusinessPublicKey())) {
                    // Stored on the application object so that it is reachable outside this
                    // activity once Alipay2 takes over.
                    WiseSiteApplication.getContext().setBusinessPublicKey(result.getBusinessPublicKey());
                    
                   Alipay2 alipay2 = new Alipay2();
                    // The pay string is built from the partner id, the account, the private key
                    // from the same result, and the order id and number; Alipay2 also receives the
                    // order object and its id.
                    alipay2.pay(PayWayActivity.this,order.toPayString(result.getPartnerId(),result.getAccount(),result.getBusinessPrivateKey(),orderId,orderno),order,orderId);
                    
                    
                } else {
                    Util.toast(PayWayActivity.this, R.string.get_alipay_failed);
                }
 
            }

            @Override
            public void onError(int resultCode) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Creates the dialog once and after that only re-shows it. Each call also posts its own 6000
     * ms dismissal that is never cancelled, so a dialog re-shown at 5 s by a second call is still
     * closed at 6 s by the first call's timer.
     */
    protected void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Dismiss the dialog automatically after a timeout
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Exceptions from dismiss are swallowed, for example when the timer fires after
                // the dialog's window is gone.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    
                }
            }
        }, 6000);
    }

    
    
    private void setCashEvent() {
        findViewById(R.id.pay_cash).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A cash purchase is created with payWay "cash" and status 3, and the user is then
                // asked whether to call the shop.
                if(type.equalsIgnoreCase("buy")){
                    order.setPayWay("cash");
                    order.setOrderstatus(3);
                    
                    JSONArray arr = new JSONArray();
                    arr.put(order.toJson());
                    AddOrderAction addOrderAction = new AddOrderAction(ACTION_TYPE.ACTION_COMMON, "AddOrder");
                    addOrderAction.addJsonParam("order", arr);
                    showProgress();
                    ProtocolManager.getProtocolManager().submitAction(addOrderAction);
                    addOrderAction.setActionListener(new ActionListener<AddOrderResult>() {
                        @Override
                        public void onSucceed(AddOrderResult addOrderResult) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            
                            new AlertDialog.Builder(PayWayActivity.this).setTitle(
                                    R.string.arrive_pay).setMessage(R.string.arrive_pay_dial).setPositiveButton(
                                    R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // ACTION_DIAL only opens the dialer with the shop
                                            // number filled in and does not place the call; this
                                            // screen then finishes.
                                            Uri uri = Uri.parse("tel:" +
                                                    order.getShopPhone());
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL, uri);
                                            startActivity(intent);
                                            PayWayActivity.this.finish();
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        // Declining leaves the user on this screen, even though
                                        // the order has already been created.
                                        public void onClick(DialogInterface dialog, int whichButton) {   
                                        }
                                    }).create().show();
                        }

                        @Override
                        public void onError(int resultCode) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(type.equalsIgnoreCase("order")){
                    // An existing order is switched to cash by updating its status to 3 through
                    // Upgradeorders rather than creating a new order.
                    UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
                    updateOrderStatusAction.addJsonParam("orderid", toPayOrderId);
                    updateOrderStatusAction.addJsonParam("orderstatus", 3);
                    showProgress();
                    ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
                    updateOrderStatusAction.setActionListener(new ActionListener<UpdateOrderStatusResult>() {

                        @Override
                        public void onSucceed(UpdateOrderStatusResult result) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // After the update the order list opens and only this activity
                            // finishes, unlike the credits path, which finishes every tracked
                            // activity.
                            Intent intent = new Intent(PayWayActivity.this,MyOrdersActivity.class);
                            startActivity(intent);
                            PayWayActivity.this.finish();
                        }

                        @Override
                        public void onError(int resultCode) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the entry so the application's list keeps no reference to a destroyed activity.
        WiseSiteApplication.getContext().activitys.remove(this);
        super.onDestroy();
    }

}
