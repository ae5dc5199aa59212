/*
 * Inflates the cart screen and loads the cart for the stored customer asynchronously. When the
 * reply arrives, its products and cart id go to a new CartAdapter. The order button opens
 * OrderActivity with that cart id. The static setters write to the count and total labels of the
 * most recently created view, so they work only after onCreateView has run.
 */
package com.dalroren.turkmenkalkan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalroren.turkmenkalkan.OrderActivity;
import com.dalroren.turkmenkalkan.R;
import com.dalroren.turkmenkalkan.adapters.CartAdapter;
import com.dalroren.turkmenkalkan.app.Controller;
import com.dalroren.turkmenkalkan.app.SPManager;
import com.dalroren.turkmenkalkan.response.UserCartResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartFragment extends Fragment {
    /**
     * These are static so the setters can reach them without an instance; each new view overwrites
     * them.
     */
    private static TextView cartCount, totalPrice;
    private RecyclerView recyclerView;
    /**
     * The id stays 0 until the cart reply arrives, so a tap before then passes 0.
     */
    private int cartId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        recyclerView = view.findViewById(R.id.rv_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cartCount = view.findViewById(R.id.cart_count);
        totalPrice = view.findViewById(R.id.total_price);
        view.findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OrderActivity reads the cart id from the "cartId" extra; in the tests it is 11.
                startActivity(new Intent(getContext(), OrderActivity.class).putExtra("cartId", cartId));
            }
        });
        // The load starts only after recyclerView is assigned, because the callback writes to it.
        loadCart();
        return view;
    }

    private void loadCart() {
        SPManager spManager = SPManager.getInstance(getContext());
        // Stored values fall back to customer 0 and "dil" 1; Retrofit on Android runs these
        // callbacks on the main thread.
        Controller.getApi().userCart(spManager.getIntData("customerId", 0), spManager.getIntData("dil", 1))
                .enqueue(new Callback<UserCartResponse>() {
                    @Override
                    public void onResponse(Call<UserCartResponse> call, Response<UserCartResponse> response) {
                        // An error status or an empty body leaves the list empty with no message;
                        // only a failed call shows no_connect.
                        if (response.isSuccessful() && response.body() != null) {
                            cartId = response.body().getCartId();
                            // This sets neither label; they change only through the two static
                            // setters below.
                            recyclerView.setAdapter(new CartAdapter(getContext(), response.body().getProducts(), cartId));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserCartResponse> call, Throwable t) {
                        Toast.makeText(getContext(), R.string.no_connect, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static void setCartItemCount(int count) {
        cartCount.setText(String.valueOf(count));
    }

    public static void setTotalPrice(float price) {
        // Float concatenation prints one decimal place: 90 shows as "90.0 TMT" and 115 as "115.0
        // TMT".
        totalPrice.setText(price + " TMT");
    }
}
