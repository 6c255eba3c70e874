/*
 * Builds and binds list rows for a retailer's product catalogue, and handles choosing a quantity
 * and adding the product to a cart stored as a JSON string through GlobalSettings. getView
 * inflates or reuses a row, fills it from a Product, and wires the quantity label and the
 * add-to-cart button. Tapping the quantity label opens a custom dialog, and that dialog's field
 * can open a 0 to 999 single-choice picker. A quantity confirmed in the dialog is written onto the
 * Product object itself, and the add-to-cart tap later reads it from there. Results reach the host
 * through OnProductRowClick, and the picker's current selection is kept in one field shared by
 * every picker opened.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.config.GlobalSettings;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.validator.BlankValidator;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

public class RetailersProductRowView implements View.OnClickListener {
    private static final String TAG = RetailersProductRowView.class.getName();
    private Context context;
    private Typeface medium, regular;
    private Fragment fragment = null;
    /**
     * Host callback, which may be null; every call site checks it before use.
     */
    private OnProductRowClick onProductRowClick;
    private String[] quantityList = null;
    private BlankValidator blankValidator = null;
    /**
     * Index selected in the quantity picker, shared between the picker's item listener and its OK
     * button; it is reset to the product's quantity each time a picker opens.
     */
    private int alertitem_quantity_position = -1;

    /**
     * Loads the two typefaces once so every view holder reuses them, and prepares shared
     * preferences before getView's button handler reads or writes the cart.
     */
    public RetailersProductRowView(Context context, OnProductRowClick onProductRowClick, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.onProductRowClick = onProductRowClick;
        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
        blankValidator = new BlankValidator(context);
        GlobalSettings.createSharedPref(context);
        // Quantity choices 0..999 for the single-choice dialog
        quantityList = new String[1000];
        for (int i = 0; i < quantityList.length; i++) {
            quantityList[i] = String.valueOf(i);
        }
    }


    public synchronized View getView(final LayoutInflater layoutinflater, View convertView, ViewGroup parent, final Product product, int backgroundColor) {
        OrderViewHolder holder = null;
        // Row recycling: a new row is inflated and its holder cached in the view tag, while a
        // recycled row takes the holder back from the tag, so that tag must always be an
        // OrderViewHolder.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_retailer_order_all_products, parent, false);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // With a null product the row keeps whatever content it was last bound with, including the
        // old listeners.
        if (product != null) {
            convertView.setBackgroundColor(backgroundColor);
            // The product is stored as the row layout's tag, which is what onClick reads back.
            holder.productRowLayout.setTag(product);
            setProductThumbnailUrl(holder.imgProductImageView, product);
            TextViewUtils.setText(holder.txtProductName, product.getProductName());
            TextViewUtils.setText(holder.txtProductCategory, product.getProductCategory());
            // Price is shown as the rupee symbol string followed by the raw price, e.g. price 250
            // gives the symbol then 250.
            TextViewUtils.setText(holder.txtProductPrice, context.getResources().getString(R.string.rupee_symbol) + product.getPrice());

            TextViewUtils.setText(holder.txt_Quantity, "" + product.getQuantity());
            final OrderViewHolder holder1 = holder;
            // Listeners are set again on every bind because a recycled row would otherwise act on
            // the product it showed before.
            holder.txt_Quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeQuantity_Dialog(holder1, product);
                }
            });

            holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is whatever quantity the change-quantity dialog last wrote onto this
                    // Product; zero or less only shows a toast and nothing is stored.
                    int quantity = product.getQuantity();
                    if (quantity > 0) {
                        Gson gson = new Gson();
                        String jsonResponse = GlobalSettings.getCartResponse();
                        // No stored cart yet, so a new model holding only this product becomes the
                        // stored JSON.
                        if (TextUtils.isEmpty(jsonResponse)) {
                            AddToCartModel addToCartModel = new AddToCartModel();
                            addToCartModel.getCartList().add(product);
                            String response = gson.toJson(addToCartModel);
                            GlobalSettings.setCartResponse(response);
                        } else {
                            AddToCartModel addToCartModel = gson.fromJson(jsonResponse, AddToCartModel.class);
                            // Example: stored cart ids [5, 7] and this product has id 7, so index
                            // is 1; the entry at index 1 is swapped for this object, keeping the
                            // order [5, 7], while an unknown id is appended at the end.
                            int index = isContainProduct(product.getProductId(), addToCartModel.getCartList());
                            MyBugfender.Log.d(TAG, "onClick: index " + index);
                            if (index == -1) {
                                addToCartModel.getCartList().add(product);
                            } else {
                                // Replace the existing cart entry in place
                                addToCartModel.getCartList().remove(index);
                                addToCartModel.getCartList().add(index, product);

                            }
                            String response = gson.toJson(addToCartModel);
                            GlobalSettings.setCartResponse(response);
                        }
                        // onProductAdded fires only after the cart JSON has been written.
                        if (onProductRowClick != null) {
                            onProductRowClick.onProductAdded(product);
                        }
                    } else {

                        CommonUtils.ShowToast(context, context.getString(R.string.retailers_all_product_quantity_not_selected), 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
                    }
                    // This callback fires on every tap, including when the quantity is zero and
                    // nothing was stored.
                    if (onProductRowClick != null) {
                        onProductRowClick.onProductRowAddToCartClicked(product);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * An empty thumbnail URL loads the default icon directly; a URL that fails to load falls back
     * to the same icon through error(). A null product leaves the image untouched, and load
     * exceptions are only printed.
     */
    private void setProductThumbnailUrl(ImageView imgProductImageView, Product product) {
        if (product != null) {
            if (!TextUtils.isEmpty(product.getThumbnailUrl())) {
                try {
                    Glide.with(context).load(product.getThumbnailUrl()).error(R.drawable.ic_retailers_product_default_icon).into(imgProductImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context).load(R.drawable.ic_retailers_product_default_icon).into(imgProductImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan returning the index of the first product whose id matches, or -1 when none
     * matches or the list is empty.
     */
    private int isContainProduct(int newProductId, List<Product> productList) {
        int index = -1;
        for (int x = 0; x < productList.size(); x++) {
            if (newProductId == productList.get(x).getProductId()) {
                index = x;
                break;
            }
        }
        return index;
    }

    /**
     * Reacts only to views with id orderRow that carry a tag, and casts that tag to Product before
     * handing it to the host.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            switch (v.getId()) {
                case R.id.orderRow:
                    Product product = (Product) v.getTag();
                    if (product != null && onProductRowClick != null) {
                        onProductRowClick.onProductRowClicked(product);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up a row's child views once per inflated row and applies typefaces, using the outer
     * medium and regular fields loaded in the constructor.
     */
    private class OrderViewHolder {

        private int position = -1;
        private TextView txtProductCategory;
        private ImageView imgProductImageView;
        private TextView txtProductName;
        private TextView txtProductPrice;
        private TextView txt_Quantity;
        private ImageView btnAddToCart;
        private LinearLayout productRowLayout;

        public OrderViewHolder(View itemView) {
            txtProductCategory = (TextView) itemView.findViewById(R.id.txtProductCategory);
            txtProductCategory.setTypeface(medium);
            txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
            txtProductName.setTypeface(regular);
            txtProductPrice = (TextView) itemView.findViewById(R.id.txtProductPrice);
            txtProductPrice.setTypeface(medium);
            txt_Quantity = (TextView) itemView.findViewById(R.id.txt_Quantity);
            txt_Quantity.setTypeface(medium);
            btnAddToCart = (ImageView) itemView.findViewById(R.id.btnAddToCart);
            imgProductImageView = (ImageView) itemView.findViewById(R.id.imgProductImageView);
            productRowLayout = (LinearLayout) itemView.findViewById(R.id.productRowLayout);
        }

    }

    /**
     * Opens a single-choice picker of 0 to 999 preselected at the product's quantity; OK writes
     * the chosen value onto the given product and into the holder's edit field, while Cancel
     * changes neither.
     */
    private void showQuantityDialog(final ChangeQuantityViewHolder holder, final Product product) {
        if (product != null) {
            alertitem_quantity_position = product.getQuantity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.retailers_order_all_product_quantity);
            builder.setSingleChoiceItems(quantityList, alertitem_quantity_position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertitem_quantity_position = which;
                }
            });
            builder.setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only values 0 to 999 are applied. Example: product quantity 1200 and no item
                    // tapped leaves the position at 1200, which is not below 1000, so nothing
                    // changes.
                    if (quantityList.length > 0
                            && quantityList.length > alertitem_quantity_position
                            && alertitem_quantity_position >= 0) {
                        product.setQuantity(alertitem_quantity_position);
                        if (holder.edt_quantity != null) {
                            // Clearing and then appending leaves the cursor after the digits
                            // rather than at the start.
                            holder.edt_quantity.setText("");
                            holder.edt_quantity.append("" + product.getQuantity());
                        }
                    }

                }
            });
            builder.setNegativeButton(R.string.alert_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            AlertDialog alertdialog = builder.create();
            alertdialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            alertdialog.setCanceledOnTouchOutside(false);
            alertdialog.show();
            try {
                // Sizes the window to half the screen width and three quarters of its height, e.g.
                // 1080 by 1920 gives 540 by 1440; this runs after show(), and a failure is only
                // printed.
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                alertdialog.getWindow().setLayout(displayMetrics.widthPixels / 2, displayMetrics.heightPixels - (int) ((float) displayMetrics.heightPixels / 4.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Holds the views of the change-quantity dialog; edt_quantity is the field that both the
     * picker and the submit paths read and write.
     */
    private class ChangeQuantityViewHolder {

        TextView txt_Title = null;
        ImageView img_close = null;
        TextInputLayout til_quantity = null;
        EditText edt_quantity = null;
        LinearLayout llay_Quantity = null;
        TextView txt_submit = null;

        public ChangeQuantityViewHolder(View item) {
            txt_Title = (TextView) item.findViewById(R.id.txt_Title);
            txt_Title.setTypeface(medium);
            img_close = (ImageView) item.findViewById(R.id.img_close);
            til_quantity = (TextInputLayout) item.findViewById(R.id.til_quantity);
            til_quantity.setTypeface(regular);
            edt_quantity = (EditText) item.findViewById(R.id.edt_quantity);
            edt_quantity.setTypeface(regular);
            llay_Quantity = (LinearLayout) item.findViewById(R.id.llay_Quantity);
            txt_submit = (TextView) item.findViewById(R.id.txt_submit);
            txt_submit.setTypeface(medium);
        }
    }


    /**
     * Builds a non-cancelable custom dialog for one row's quantity. Close dismisses with no
     * change; the keyboard's done or search action and the submit button both validate the field,
     * dismiss, write the parsed value onto the product and refresh the row's quantity label.
     */
    private void ChangeQuantity_Dialog(final OrderViewHolder holder, final Product product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_MyAlertDialog);
        builder.setTitle(null);
        builder.setIcon(0);
        builder.setCancelable(false);
        View rootview_item = LayoutInflater.from(context).inflate(R.layout.dialog_changequantity_layout, null);
        final ChangeQuantityViewHolder changeQuantityViewHolder = new ChangeQuantityViewHolder(rootview_item);
        builder.setView(rootview_item);
        final AlertDialog alertDialog = builder.create();

        changeQuantityViewHolder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.alerthideSoftKeyboard(alertDialog);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        // A quantity of zero leaves the field blank, so submitting without typing anything fails
        // the blank check.
        if (product.getQuantity() > 0) {
            changeQuantityViewHolder.edt_quantity.setText("");
            changeQuantityViewHolder.edt_quantity.append("" + product.getQuantity());
        }

        changeQuantityViewHolder.edt_quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                boolean handled = false;
                // Other editor actions return false and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    if (checkChangeUserNameValidation(changeQuantityViewHolder)) {

                        String Quantity = changeQuantityViewHolder.edt_quantity.getText().toString().trim();
                        CommonUtils.alerthideSoftKeyboard(alertDialog);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            product.setQuantity(Integer.parseInt(Quantity));
                            TextViewUtils.setText(holder.txt_Quantity, "" + product.getQuantity());

                        }
                    }
                }
                return handled;
            }
        });

        changeQuantityViewHolder.llay_Quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Temporary product so the picker only updates the edit field until submit
                Product p = new Product();
                String Quantity = changeQuantityViewHolder.edt_quantity.getText().toString().trim();
                // The picker starts from the typed value if there is one, otherwise from the
                // product's current quantity; e.g. typing 12 preselects 12 even if the product
                // holds 3.
                if (TextUtils.isEmpty(Quantity)) {
                    p.setQuantity(product.getQuantity());
                } else {
                    p.setQuantity(Integer.parseInt(Quantity));
                }
                showQuantityDialog(changeQuantityViewHolder, p);
            }
        });

        changeQuantityViewHolder.txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChangeUserNameValidation(changeQuantityViewHolder)) {
                    String Quantity = changeQuantityViewHolder.edt_quantity.getText().toString().trim();
                    CommonUtils.alerthideSoftKeyboard(alertDialog);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        product.setQuantity(Integer.parseInt(Quantity));
                        TextViewUtils.setText(holder.txt_Quantity, "" + product.getQuantity());
                    }
                }
            }
        });

        // Title removal is requested before show(), since window features have to be set before
        // the dialog's content is created.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Returns false and shakes the input layout when the blank validator rejects the quantity
     * field, otherwise true; callers read and parse the field only after a true result.
     */
    private boolean checkChangeUserNameValidation(ChangeQuantityViewHolder changeQuantityViewHolder) {
        boolean isValid = true;
        if (!blankValidator.IsValid(changeQuantityViewHolder.edt_quantity, true)) {
            changeQuantityViewHolder.til_quantity.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Host callbacks: a tapped row, every add-to-cart tap, and a product actually written into the
     * stored cart.
     */
    public interface OnProductRowClick {
        public void onProductRowClicked(Product product);

        public void onProductRowAddToCartClicked(Product product);

        public void onProductAdded(Product product);
    }
}
