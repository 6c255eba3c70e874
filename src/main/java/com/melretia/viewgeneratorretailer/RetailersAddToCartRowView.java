/*
 * Builds and recycles cart list rows from a Product, showing its name, a category line with
 * quantity and unit price, the line total, the quantity and a thumbnail, and wires the row's
 * remove icon to a confirmation dialog. getView inflates a row or reuses one through a holder kept
 * in the view's tag. A tap on remove opens the dialog in wantToRemove, and its positive button
 * runs RemoveItem. RemoveItem edits the cart JSON kept in GlobalSettings, saves it, and then calls
 * OnUpdateCartList so the owner can redraw the list. Fonts are loaded once in the constructor and
 * applied each time a holder is created.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.config.GlobalSettings;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.MyAlertDialog;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

public class RetailersAddToCartRowView {

    private static final String TAG = RetailersAddToCartRowView.class.getName();

    private Context context;
    private OnUpdateCartList onUpdateCartList;
    private Typeface medium;
    private Typeface regular;

    public RetailersAddToCartRowView(Context context, OnUpdateCartList onUpdateCartList) {
        this.context = context;
        this.onUpdateCartList = onUpdateCartList;
        medium = FontUtils.getFont(context, "Roboto_Medium.ttf"); // set medium font
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf"); // set regular font
        // RemoveItem makes this call again before it reads the cart.
        GlobalSettings.createSharedPref(context); // set global settings
    }

    /**
     * Callers pass the recycled row as convertView, and the color is applied on every bind, so a
     * reused row takes the color of its new position.
     */
    public synchronized View getView(final LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Product product,int color) {

        AddToCartViewHolder holder = null;

        // The row is inflated against parent with attachToRoot false, so it gets the parent's
        // layout params and the list is left to attach it.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.row_retailers_add_to_cart_item, parent, false);
            holder = new AddToCartViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (AddToCartViewHolder) convertView.getTag();
        }

        // When product is null, a recycled row keeps whatever the earlier bind showed, including
        // its old remove listener.
        if (product != null) {
            convertView.setBackgroundColor(color); // set background color

            holder.productRowLayout.setTag(product);

            // Category "Soap", quantity 3 and price 20 give "Soap 3 x ", then the rupee_symbol
            // string, then "20".
            holder.txtAddToCartProductCategory.setText(product.getProductCategory() + " " + product.getQuantity() +
                    " x " + context.getResources().getString(R.string.rupee_symbol) + product.getPrice());

            holder.txtAddToCartProductName.setText(product.getProductName());
            // The line total is price times quantity, so the same product shows 60 after the
            // symbol.
            holder.txtAddToCartProductPrice.setText(context.getResources().getString(R.string.rupee_symbol) + (product.getPrice() * product.getQuantity()));
            holder.txtAddToCartQuantity.setText(String.valueOf(product.getQuantity()));

            setProductThumbnailUrl(holder.imgAddToCartProductImageView, product);

            // The listener is set again on each bind so that it captures this product and not one
            // from an earlier use of the recycled row.
            holder.btnAddToCartRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    wantToRemove(product);
                }
            }); // end onClick

        } // end if product not null

        return convertView;
    } // end getView method

    /**
     * This method is used to set product image into view with help of URL using Glide Library
     */
    private void setProductThumbnailUrl(final ImageView imgAddToCartProductImageView, Product product) {

        // Both branches load through Glide, so a reused ImageView never keeps the previous
        // product's picture. A Glide exception is only printed, and the row is still returned.
        if (product!=null) {

            if (!TextUtils.isEmpty(product.getThumbnailUrl())) {

                try {
                    Glide.with(context)
                            .load(product.getThumbnailUrl())
                            .error(R.drawable.ic_retailers_product_default_icon)
                            .into(imgAddToCartProductImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context)
                            .load(R.drawable.ic_retailers_product_default_icon)
                            .into(imgAddToCartProductImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This class is used for performance when make list scrollable.
     */
    class AddToCartViewHolder {

        TextView txtAddToCartProductName;
        TextView txtAddToCartProductCategory;
        TextView txtAddToCartProductPrice;
        TextView txtAddToCartQuantity;
        ImageView btnAddToCartRemove;
        ImageView imgAddToCartProductImageView;
        LinearLayout productRowLayout;

        /**
         * Each child view is found once and kept for reuse. Typefaces come from the outer
         * instance, which is why this is an inner class.
         */
        public AddToCartViewHolder(View view) {

            txtAddToCartProductName = (TextView) view.findViewById(R.id.txtAddToCartProductName);
            txtAddToCartProductName.setTypeface(medium);
            txtAddToCartProductCategory = (TextView) view.findViewById(R.id.txtAddToCartProductCategory);
            txtAddToCartProductCategory.setTypeface(regular);
            txtAddToCartProductPrice = (TextView) view.findViewById(R.id.txtAddToCartProductPrice);
            txtAddToCartProductPrice.setTypeface(medium);
            txtAddToCartQuantity = (TextView) view.findViewById(R.id.txtAddToCartQuantity);
            txtAddToCartQuantity.setTypeface(medium);
            imgAddToCartProductImageView = (ImageView) view.findViewById(R.id.imgAddToCartProductImageView);
            btnAddToCartRemove = (ImageView) view.findViewById(R.id.btnAddToCartRemove);
            productRowLayout = (LinearLayout) view.findViewById(R.id.productRowLayout);

        }
    } // end AddToCartViewHolder


    /**
     * This method is used to remove item from cart
     *
     * @param product the product to remove
     */
    private void RemoveItem(Product product) {
        // Reads the saved cart JSON and parses it into an AddToCartModel with Gson. Only the first
        // entry whose product id matches is removed, because the loop breaks after removal. If
        // nothing matches, the list is saved back unchanged and the callback still runs.
        GlobalSettings.createSharedPref(context);
        String cartJson = GlobalSettings.getCartResponse(); // get cart localy

        // An empty or missing cart string ends the method with nothing saved and no callback.
        if (!TextUtils.isEmpty(cartJson)) {
            Gson gson = new Gson();
            AddToCartModel addToCartModel = gson.fromJson(cartJson, AddToCartModel.class);

            if (addToCartModel != null) {
                List<Product> cartList = addToCartModel.getCartList();

                if (cartList != null) {

                    for (int i = 0; i < cartList.size(); i++) {
                        if (product.getProductId() == cartList.get(i).getProductId()) {

                            MyBugfender.Log.d(TAG, "Cart: Remove ProductId => " + product.getProductId());

                            cartList.remove(i);
                            break;
                        }
                    }
                    // Writing the list back before serializing makes the saved JSON reflect the
                    // edited list.
                    addToCartModel.setCartList(cartList);

                    String json = gson.toJson(addToCartModel); // convert model to json format

                    // Saving is skipped if Gson returns an empty string, but the refresh callback
                    // below still runs.
                    if (!TextUtils.isEmpty(json)) {
                        GlobalSettings.setCartResponse(json); // set cart response

                        MyBugfender.Log.d(TAG, "onClick: delete cart json : " + json);
                    }
                    // The owner is told to refresh only after the new JSON has been stored, so it
                    // reads the updated cart.
                    if (onUpdateCartList != null) {
                        onUpdateCartList.updateCart(); // update cart list
                    }
                }
            }

        }

    }

    private void wantToRemove(final Product product) {

        // Only the positive button leads to RemoveItem. Back and cancel do nothing, so the cart
        // stays as it was.
        MyAlertDialog myAlertDialog = new MyAlertDialog(context);
        myAlertDialog.setMyAlertDialog(0,
                null,
                context.getString(R.string.do_you_want_to_remove_from_cart), true,
                context.getString(R.string.alert_REMOVE), true,
                context.getString(R.string.alert_CANCEL), false, null, new MyAlertDialog.OnAlertActivityListener() {
                    @Override
                    public void onBackPressedAlert(boolean isFinished, Object Tag) {

                    }

                    @Override
                    public void onPositiveClick(boolean isFinished, Object Tag) {
                        //yes clicked
                        RemoveItem(product);
                    }

                    @Override
                    public void onNegativeClick(Object Tag) {
                        //NO cancel clicked

                    }
                });
        myAlertDialog.show();
    }

    /**
     * The owner implements this to reload the cart after RemoveItem has saved the change.
     */
    public interface OnUpdateCartList {
        void updateCart();
    }
} // end RetailersAddToCartRowView class
