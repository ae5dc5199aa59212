/*
 * Shows cart items in a RecyclerView and lets the user delete an item or change its quantity. Each
 * action calls the cart API and, on code 1, updates the row and pushes a new total and item count
 * into CartFragment through its static setters. The products list is shared: it comes from the
 * constructor, getItemCount and the bind code read it, and getPrice replaces it whenever a cart
 * reload succeeds. getPrice sums quantity × price over the reloaded list into itemPrice and sends
 * the sum to CartFragment when the response arrives. One ProgressDialog is shown around each
 * request.
 */
package com.dalroren.turkmenkalkan.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalroren.turkmenkalkan.R;
import com.dalroren.turkmenkalkan.app.Controller;
import com.dalroren.turkmenkalkan.app.SPManager;
import com.dalroren.turkmenkalkan.fragments.CartFragment;
import com.dalroren.turkmenkalkan.response.ProductResponse;
import com.dalroren.turkmenkalkan.response.UserCartResponse;
import com.dalroren.turkmenkalkan.response.UserCartTrash;
import com.dalroren.turkmenkalkan.response.UserCartUpdate;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder>{
    /**
     * Cart id passed to every trash and update request.
     */
    private int cartId;
    private ArrayList<ProductResponse.Products> products;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Recreated in each onCreateViewHolder, so every row's listeners show and dismiss the most
     * recently created dialog.
     */
    private ProgressDialog dialog;
    /**
     * Adapter-wide values written by the bind code and by the plus and minus handlers of any row;
     * the update callbacks read countInt and priceInt when the response arrives.
     */
    private int countInt;
    /**
     * Running sum built inside getPrice's callback; callers reset it to 0 right after starting a
     * reload.
     */
    private float itemPrice = 0;
    private int priceInt;

    public CartAdapter(Context context, ArrayList<ProductResponse.Products> products, int cartId) {
        this.context = context;
        this.cartId = cartId;
        this.products = products;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_cart,parent,false);
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.wait));
        dialog.setCancelable(false);
        CartFragment.setCartItemCount(getItemCount());
        CartFragment.setTotalPrice(getPrice());
        itemPrice = 0;

        return new CartAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (products != null){
            // Product id and attribute id are copied into locals so each row's click handlers send
            // the ids this row had when it was bound.
            int  productIntId = products.get(position).getId();
            priceInt= products.get(position).getPrice();
            holder.name.setText(products.get(position).getTitle());
            int idProductAttribute = products.get(position).getId_product_attribute();
            countInt = products.get(position).getQuantity();
            holder.count.setText(String.valueOf(countInt));
            // The row price is unit price × quantity, e.g. 150 × 2 shows "300".
            holder.price.setText(String.valueOf(priceInt*countInt));
            // A size is shown only when there are at least two attributes, and it is the name of
            // the second one (index 1).
            if (products.get(position).getAttributes()!= null){
                if (products.get(position).getAttributes().size() > 1)
                    holder.size.setText(products.get(position).getAttributes().get(1).getName());
            }
            Glide.with(context).load(Controller.getUrl(products.get(position).getImage())).into(holder.image);
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.show();
                    Controller.getApi().userCartTrash(cartId,productIntId,idProductAttribute)
                            .enqueue(new Callback<UserCartTrash>() {
                                @Override
                                public void onResponse(Call<UserCartTrash> call, Response<UserCartTrash> response) {
                                    dialog.dismiss();
                                    if (response.isSuccessful() && response.body() != null){
                                        if (response.body().getCode() == 1) {
                                            // position is the one captured when the row was bound;
                                            // removing from the list and calling
                                            // notifyDataSetChanged rebinds every row, so the
                                            // remaining rows capture their new positions.
                                            deleteItemByPosition(position);
                                            CartFragment.setTotalPrice(getPrice());
                                            itemPrice = 0;
                                            CartFragment.setCartItemCount(getItemCount());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserCartTrash> call, Throwable t) {
                                    Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                }
            });
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new count starts from the number shown in the row rather than the list,
                    // e.g. "3" requests 4; the row text changes only after the server answers with
                    // code 1.
                    countInt = Integer.parseInt(holder.count.getText().toString());
                    priceInt = products.get(position).getPrice();
                    countInt++;
                    String countStr = String.valueOf(countInt);
                    dialog.show();
                    Controller.getApi().userCartUpdate(cartId,productIntId,countInt)
                            .enqueue(new Callback<UserCartUpdate>() {
                                @Override
                                public void onResponse(Call<UserCartUpdate> call, Response<UserCartUpdate> response) {
                                    dialog.dismiss();
                                    if (response.isSuccessful() && response.body() != null){
                                        if (response.body().getCode() == 1) {
                                            holder.count.setText(countStr);
                                            holder.price.setText(String.valueOf(countInt *priceInt));
                                            CartFragment.setTotalPrice(getPrice());
                                            itemPrice = 0;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserCartUpdate> call, Throwable t) {
                                    Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                }
            });
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countInt = Integer.parseInt(holder.count.getText().toString());
                    priceInt = products.get(position).getPrice();
                    // A count of 1 sends no request, so the quantity never goes below 1 here;
                    // removing the item takes the delete button.
                    if (countInt >= 2) {
                        countInt--;
                        dialog.show();
                        String countStr = String.valueOf(countInt);
                        Controller.getApi().userCartUpdate(cartId, productIntId, countInt)
                                .enqueue(new Callback<UserCartUpdate>() {
                                    @Override
                                    public void onResponse(Call<UserCartUpdate> call, Response<UserCartUpdate> response) {
                                        dialog.dismiss();
                                        if (response.isSuccessful() && response.body() != null) {
                                            if (response.body().getCode() == 1) {
                                                holder.count.setText(countStr);
                                                holder.price.setText(String.valueOf(countInt*priceInt));
                                                CartFragment.setTotalPrice(getPrice());
                                                itemPrice = 0;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserCartUpdate> call, Throwable t) {
                                        Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Removes from the same list the adapter displays; an out-of-range position makes
     * ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void deleteItemByPosition(int position){
        products.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, which getPrice may replace after any reload.
     */
    public ArrayList<ProductResponse.Products> getData(){
        return products;
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty cart.
        if (products == null) return 0;
        return products.size();
    }

    // Reloads the cart asynchronously and shows its total when it comes; returns the total of the last reload.
    private float getPrice() {
        SPManager spManager = SPManager.getInstance(context);
        int dil = spManager.getIntData("dil", 1);
        int customerId = SPManager.getInstance(context).getIntData("customerId", 0);
        Controller
                .getApi()
                .userCart(customerId, dil)
                .enqueue(new Callback<UserCartResponse>() {
                    @Override
                    public void onResponse(Call<UserCartResponse> call, Response<UserCartResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The reloaded list replaces the adapter's list, and rows take their
                            // data from it the next time they are bound.
                            products = response.body().getProducts();
                            itemPrice = 0;
                            if (products != null)
                                for (ProductResponse.Products product : products) {
                                    if (product != null) {
                                        itemPrice += product.getQuantity() * product.getPrice();
                                    }

                                }
                            CartFragment.setTotalPrice(itemPrice);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserCartResponse> call, Throwable t) {
                        Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                    }
                });
        return itemPrice;
    }

    /**
     * Looks up the row's views once per holder so binding only sets text, images and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private AppCompatImageView image;
        private AppCompatTextView name,price,count, size;
        private AppCompatImageView plus,minus;
        private FloatingActionButton btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            count = itemView.findViewById(R.id.count);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            size = itemView.findViewById(R.id.size_value);
        }
    }
}
