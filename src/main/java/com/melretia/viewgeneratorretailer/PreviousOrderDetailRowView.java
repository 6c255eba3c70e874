/*
 * Binds one product of a past order into a reusable list row and reports taps on the row to a
 * listener supplied by the caller. getView inflates the layout when needed and keeps the holder
 * under the productRowLayout tag key. It also tags the row layout with the Product and routes its
 * clicks to onClick, which passes the product to OnPreviousOrderDetailViewClicked. Fonts are
 * loaded in the constructor and set on the text views when a holder is created.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.modelretailer.order.Product;
import com.prinerex.FontUtils;

public class PreviousOrderDetailRowView implements View.OnClickListener {
    private static final String TAG = "PreviousOrderDetailRowV";
    private Context context;
    private OnPreviousOrderDetailViewClicked onPreviousOrderDetailViewClicked;
    private Typeface regular, medium;



    public PreviousOrderDetailRowView(Context context, OnPreviousOrderDetailViewClicked onPreviousOrderDetailViewClicked) {
        this.context = context;
        this.onPreviousOrderDetailViewClicked = onPreviousOrderDetailViewClicked;
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
    }

    /**
     * product must not be null, because its getters are called without a check. The holder is
     * stored both as the plain tag and under the productRowLayout key, and recycled views are read
     * back only through the productRowLayout key.
     */
    public synchronized View getView(LayoutInflater layoutinflater, View convertView, ViewGroup parent, Product product) {
        View view;
        PreviousOrderDetailViewHolder holder;
        if (convertView == null) {
            view = layoutinflater.inflate(R.layout.row_retailers_previous_order_detail_item, parent, false);
            holder = new PreviousOrderDetailViewHolder(view);
            view.setTag(holder);
            view.setTag(R.id.productRowLayout, holder);
        } else {
            view = convertView;
            holder = (PreviousOrderDetailViewHolder) view.getTag(R.id.productRowLayout);
        }

        holder.productRowLayout.setTag(product);
        holder.productRowLayout.setOnClickListener(this);

        holder.txtProductName.setText(product.getProductName());
        // For quantity 3 and price 20, this line shows the category, "3 x ", the rupee_symbol
        // string and the price. The price label below shows the line total, 3 * 20 = 60, after the
        // same symbol.
        holder.txtProductCategory.setText(product.getProductCategory() + " " + product.getQuantity() + " x " + context.getResources().getString(R.string.rupee_symbol) + product.getPrice());
        holder.quantity.setText(product.getQuantity() + "");
        holder.txtProductPrice.setText(context.getResources().getString(R.string.rupee_symbol) + (product.getQuantity()* product.getPrice()));

        setProductThumbnailUrl(holder.imgPreviousOrderDetailImageView, product.getThumbnailUrl());

        return view;
    }

    /**
     * A non-empty URL is loaded through Glide, which falls back to the default product icon if
     * loading fails. An empty or null URL loads that icon directly. Exceptions are printed, and
     * the image is left as it was.
     */
    private void setProductThumbnailUrl(ImageView imgPreviousOrderDetailImageView, String ThumbnailUrl) {
        if (!TextUtils.isEmpty(ThumbnailUrl)) {
            try {
                Glide.with(context).load(ThumbnailUrl)
                        .error(R.drawable.ic_retailers_product_default_icon)
                        .into(imgPreviousOrderDetailImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Glide.with(context).load(R.drawable.ic_retailers_product_default_icon).into(imgPreviousOrderDetailImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only views that carry a tag and have the productRowLayout id are handled. The tag is cast
     * back to the Product set in getView, and the callback fires only when both the product and
     * the listener are non-null.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            switch (v.getId()) {
                case R.id.productRowLayout:
                    Product product = (Product) v.getTag();
                    if (product != null && onPreviousOrderDetailViewClicked != null) {
                        onPreviousOrderDetailViewClicked.onPreviousOrderDetailClicked(product);
                    }
                    break;
            }
        }
    }

    class PreviousOrderDetailViewHolder {

        ImageView imgPreviousOrderDetailImageView, btnRemove;
        TextView txtProductName, txtProductCategory, quantity, txtProductPrice;
        LinearLayout productRowLayout;

        public PreviousOrderDetailViewHolder(View itemView) {
            imgPreviousOrderDetailImageView = (ImageView) itemView.findViewById(R.id.imgPreviousOrderDetailImageView);
            txtProductName = (TextView) itemView.findViewById(R.id.txtProductName);
            txtProductName.setTypeface(medium);
            txtProductCategory = (TextView) itemView.findViewById(R.id.txtProductCategory);
            txtProductCategory.setTypeface(regular);
            txtProductPrice = (TextView) itemView.findViewById(R.id.txtProductPrice);
            txtProductPrice.setTypeface(medium);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            quantity.setTypeface(medium);

            productRowLayout = (LinearLayout) itemView.findViewById(R.id.productRowLayout);
            btnRemove = (ImageView) itemView.findViewById(R.id.btnRemove);
        }
    }

    /**
     * The callback given to the constructor; it receives the Product of the tapped row.
     */
    public interface OnPreviousOrderDetailViewClicked {
        public void onPreviousOrderDetailClicked(Product product);
    }
}
