/*
 * Collects delivery details for the current customer's cart, confirms the order and submits it
 * with the chosen payment type. Saved name, address and phone from SPManager fill the form.
 * getPrice reloads the cart into products and jemiToleg, which the confirmation text and the order
 * request read. Confirming posts the address, which fills addressId asynchronously, then opens a
 * bottom sheet: cash or terminal call send directly, while online registers a gateway payment,
 * opens OnlinePaymentActivity with request code 100 and, on return, checks the payment status
 * before calling send("online"). A successful order opens WelcomeActivity and finishes.
 */
package com.dalroren.turkmenkalkan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalroren.turkmenkalkan.app.Body.AddressBody;
import com.dalroren.turkmenkalkan.app.Controller;
import com.dalroren.turkmenkalkan.app.SPManager;
import com.dalroren.turkmenkalkan.response.CreateAddress;
import com.dalroren.turkmenkalkan.response.OrderCreateResponse;
import com.dalroren.turkmenkalkan.response.OrderStatus;
import com.dalroren.turkmenkalkan.response.PaymentUrl;
import com.dalroren.turkmenkalkan.response.ProductResponse;
import com.dalroren.turkmenkalkan.response.UserCartResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends AppCompatActivity {
    private ProgressDialog dialog;
    private Button btnOrder;
    private ImageView btnBack;
    private EditText name, address, phoneNumber, etRegion, email;
    /**
     * Starts from the "cartId" intent extra (0 if absent) and is overwritten by the id the server
     * returns after a successful order.
     */
    private int cartId;
    /**
     * Region text returned by CityCelectActivity through onActivityResult; the address request
     * sends it as both address1 and city.
     */
    private String strRegion;
    /**
     * Set only by the createAddress callback on a nonzero code; send reads whatever value is here
     * at that moment, 0 if no response has come yet.
     */
    private int addressId;
    private ArrayList<ProductResponse.Products> data;
    private int productCount;
    private int productPrice;
    private int productName;

    /**
     * Filled from the payment gateway response; orderId is the gateway's own id that checkPayment
     * later queries, not the local timestamp sent with the request.
     */
    private String orderId, paymentUrl;

    SPManager spManager;
    int customerId;
    /**
     * Sum of quantity × price over the products of the most recent successful userCart response; 0
     * until the first one arrives.
     */
    private float jemiToleg = 0;
    String strName;
    String strAddress;
    String strPhone;
    /**
     * Cart items from the last userCart response; null until it arrives, and while null the order
     * button does nothing.
     */
    private ArrayList<ProductResponse.Products> products;

    /**
     * Reads the saved customer id (0 if absent) and the saved name, address and phone when the
     * activity object is built, before onCreate; a null string leaves the matching field empty in
     * onCreate.
     */
    public OrderActivity() {
        spManager = SPManager.getInstance(this);
        customerId = spManager.getIntData("customerId", 0);
        strName = spManager.getData("name");
        strAddress = spManager.getData("address");
        strPhone = spManager.getData("phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        btnBack = findViewById(R.id.btn_back);
        btnOrder = findViewById(R.id.btn_order);
        name = findViewById(R.id.name_and_surname);
        address = findViewById(R.id.address);
        phoneNumber = findViewById(R.id.phone_number);
        etRegion = findViewById(R.id.region);
        email = findViewById(R.id.email);
        cartId = getIntent().getIntExtra("cartId",0);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait));
        dialog.setCancelable(false);
        // Starts the first cart reload so products and jemiToleg are filled before the user
        // confirms; the returned value is ignored here.
        getPrice();
        if (strName != null)
            name.setText(strName);
        if (strAddress != null)
            address.setText(strAddress);
        if (strPhone != null)
            phoneNumber.setText(strPhone);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code of the online payment screen
        if(requestCode == 100 && resultCode == RESULT_OK) {
            checkPayment();
            return;
        }

        // A result without data, for example the picker closed with back, leaves the region
        // unchanged.
        if (data ==null)
            return;

        strRegion = data.getStringExtra("region");
        etRegion.setText(strRegion);
    }

    private void init(){
        etRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(OrderActivity.this, CityCelectActivity.class);
                    // Request code 1 is not checked in onActivityResult; the result is taken as a
                    // region because its data is not null.
                    startActivityForResult(intent,1);
                }catch (Exception e){

                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order flow starts only once the cart has loaded and valid passes; a failed
                // check shows only valid's toast.
                if (products != null && valid())
                new AlertDialog.Builder(OrderActivity.this)
                        .setMessage(getCheckString())
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.take_order), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The address request is enqueued before the bottom sheet appears,
                                // so send uses the new addressId only if this response arrived
                                // before the payment choice.
                                createUserAddress();
                                View view = getLayoutInflater().inflate(R.layout.bottom_sheet_payment, null);

                                CardView cashCard = view.findViewById(R.id.cv_nagt);
                                CardView terminalCard = view.findViewById(R.id.cv_card);
                                CardView onlineCard = view.findViewById(R.id.cv_online);
                                // This local BottomSheetDialog shadows the progress dialog field;
                                // the card listeners below dismiss the sheet, not the progress
                                // dialog.
                                BottomSheetDialog dialog = new BottomSheetDialog(OrderActivity.this);

                                cashCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The payment type strings are sent to orderCreate as they
                                        // stand.
                                        dialog.dismiss(); send("cash");
                                    }
                                });

                                terminalCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss(); send("pay from terminal");
                                    }
                                });

                                onlineCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss(); onlinePaymentRegist();
                                    }
                                });

                                dialog.setContentView(view);
                                dialog.show();
                            }
                        })
                        .show()
                        .getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });

    }

    /**
     * Checks run in order and the first failure shows its toast and returns false; lengths count
     * characters of the field text, so the phone must be exactly 8 characters, e.g. "61234567"
     * passes and "+99361234567" fails.
     */
    private boolean valid(){
        if(name.length() < 3){
            Toast.makeText(getApplicationContext(), R.string.short_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        else if(address.length() < 3){
            Toast.makeText(getApplicationContext(), R.string.shor_address, Toast.LENGTH_SHORT).show();
            return false;
        }

        else if(etRegion.length() < 3){
            Toast.makeText(getApplicationContext(), R.string.shor_city, Toast.LENGTH_SHORT).show();
            return false;
        }

        else if(phoneNumber.length() != 8){
            Toast.makeText(getApplicationContext(), R.string.shor_phone, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds one line per non-null product with the unit price, not the line total, formatted to
     * two decimals, e.g. 2 of a shirt at 150 gives "2 x Shirt - 150.00TMT". The total comes from
     * getPrice as a float such as 340.0, and appending "0 TMT" gives "Jemi 340.00 TMT"; this call
     * also starts another cart reload.
     */
    private String getCheckString() {
        StringBuilder builder = new StringBuilder();

        for (ProductResponse.Products product: products) {
            if (product != null)
                builder.append(String.format("%s x %s - %.2fTMT\n", product.getQuantity(), product.getTitle(), (float) product.getPrice()));
        }

        return builder.toString() + "Jemi " + getPrice() + "0 TMT";
    }

    /**
     * Posts the order with customerId, cartId, addressId, the payment type and the last loaded
     * total. Code 1 opens WelcomeActivity and finishes; another code shows the try-again toast; an
     * unsuccessful HTTP response or empty body shows nothing.
     */
    private void send(String paymentType){
        Controller
                .getApi()
                .orderCreate(customerId,cartId,addressId, paymentType, getPrice())
                .enqueue(new Callback<OrderCreateResponse>() {
                    @Override
                    public void onResponse(Call<OrderCreateResponse> call, Response<OrderCreateResponse> response) {
                        if (response.isSuccessful() && response.body()!= null){
                            if (response.body().getCode() == 1) {
                                cartId = response.body().getCartId();
                                Intent intent = new Intent(OrderActivity.this, WelcomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                                Toast.makeText(OrderActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();

                        }
                    }
                    @Override
                    public void onFailure(Call<OrderCreateResponse> call, Throwable t) {
                        Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads address and phone from the fields at confirm time; name and email are not sent, and
     * the one phone number fills both phone slots.
     */
    private void createUserAddress(){
        strAddress = address.getText().toString();
        strPhone = phoneNumber.getText().toString();
        AddressBody body = new AddressBody();
        body.setCustomerId(customerId);
        body.setPhone2(strPhone);
        body.setPhone1(strPhone);
        body.setAddress1(strRegion);
        body.setAddress2(strAddress);
        body.setCity(strRegion);
        Controller.getApi().createAddress(body).enqueue(new Callback<CreateAddress>() {
            @Override
            public void onResponse(Call<CreateAddress> call, Response<CreateAddress> response) {
                if (response.isSuccessful() && response != null)
                    if (response.body().getCode() != 0){
                        addressId = response.body().getAddress().getId();
                    }
            }

            @Override
            public void onFailure(Call<CreateAddress> call, Throwable t) {
                Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Reloads the cart asynchronously into jemiToleg; returns the total of the last reload.
    private float getPrice() {
        SPManager spManager = SPManager.getInstance(this);
        int dil = spManager.getIntData("dil", 1);
        int customerId = SPManager.getInstance(this).getIntData("customerId", 0);
        // Language (default 1) and customer id are read afresh from SPManager on each call instead
        // of from the fields.
        Controller
                .getApi()
                .userCart(customerId,dil)
                .enqueue(new Callback<UserCartResponse>() {
                    @Override
                    public void onResponse(Call<UserCartResponse> call, Response<UserCartResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            products = response.body().getProducts();
                            // Reset before summing so a reload replaces the total, e.g. 2 × 150 +
                            // 1 × 40 gives 340, instead of adding to the previous sum.
                            jemiToleg = 0;
                            if (products != null)
                                for (ProductResponse.Products product : products) {
                                    if (product != null) {
                                        jemiToleg += product.getQuantity() * product.getPrice();
                                    }

                                }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserCartResponse> call, Throwable t) {
                        Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show();
                    }
                });
        return jemiToleg;
    }


    /**
     * Registers an online payment with the current time in milliseconds as the local order number,
     * the amount in hundredths and the return URL; the progress dialog stays up until the gateway
     * answers.
     */
    private void onlinePaymentRegist() {
        String orderId = "" + System.currentTimeMillis();
        dialog.show();
        Controller.getPaymentApi().getPaymentUrl(orderId, getPaymentAmount(), OnlinePaymentActivity.RETURN_URL)
                .enqueue(new Callback<PaymentUrl>() {
                    @Override
                    public void onResponse(Call<PaymentUrl> call, Response<PaymentUrl> response) {
                        dialog.dismiss();
                        // The gateway signals success with the error code string "0"; the payment
                        // screen then opens under request code 100, which onActivityResult routes
                        // to checkPayment.
                        if (response.isSuccessful() && response.body().getErrorCode().equals("0")) {
                            OrderActivity.this.orderId = response.body().getOrderId();
                            paymentUrl = response.body().getFormUrl();

                            Intent intent = new Intent(OrderActivity.this, OnlinePaymentActivity.class);
                            intent.putExtra("paymentUrl", paymentUrl);
                            startActivityForResult(intent, 100);
                            dialog.dismiss();

                        } else{
                            Toast.makeText(OrderActivity.this, R.string.wrong_paid, Toast.LENGTH_SHORT).show();}
                    }

                    @Override
                    public void onFailure(Call<PaymentUrl> call, Throwable t) {
                        Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show(); dialog.dismiss();
                    }
                });
    }


    /**
     * Queries the gateway status of the stored orderId; status 2 counts as paid and goes on to
     * send("online"), any other status shows the not-paid toast and stops without creating the
     * order.
     */
    private void checkPayment() {
        dialog.show();
        Controller.getPaymentApi().getOrderStatus(orderId).enqueue(new Callback<OrderStatus>() {
            @Override
            public void onResponse(Call<OrderStatus> call, Response<OrderStatus> response) {
                dialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getOrderStatus() == 2) {
                        Toast.makeText(OrderActivity.this, R.string.paid_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderActivity.this, R.string.paid_dont_success, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    send("online");

                } else
                    Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<OrderStatus> call, Throwable t) {
                Toast.makeText(OrderActivity.this, R.string.no_connect, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Truncates the last loaded total to whole units before multiplying by 100, e.g. 340.75
     * becomes 340 and then "34000"; getPrice also starts a new reload whose result is not awaited.
     */
    private String getPaymentAmount() {
        return String.format("%d", (((int) getPrice()) * 100));
    }

}
