/*
 * Binds one out-of-stock product into a reusable list row that shows its name and thumbnail.
 * getView inflates the layout when no recycled view is given and caches the name and image views
 * in a holder kept under the llay_row_rootview tag key. On reuse it rebinds that holder. The font
 * for the name is loaded in the constructor and set when the holder is created.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.R;
import com.melretia.modelretailer.oossku.OutOfStockModel;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

public class OOSSkuRowView implements View.OnClickListener {

    private Context context = null;
    private Fragment fragment = null;
    private Typeface medium = null, regular = null;

    public OOSSkuRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * Nothing is bound when the model or the cached holder is null, so a recycled row keeps its
     * earlier content. Otherwise the row root gets the caller's background resource, the model as
     * its tag and this object as its click listener. Synchronized on this instance.
     */
    public synchronized View getView(LayoutInflater layoutinflater, View convertView, ViewGroup parent, OutOfStockModel outOfStockModel, int resourcebgid) {
        View view = null;
        OOSSkuListViewHolder oOSSkuListViewHolder = null;

        if (convertView == null) {
            view = layoutinflater.inflate(R.layout.row_retailer_oos_sku_in_cooler, parent, false);
            oOSSkuListViewHolder = new OOSSkuListViewHolder(view);

            view.setTag(R.id.llay_row_rootview, oOSSkuListViewHolder);
        } else {
            view = convertView;
            oOSSkuListViewHolder = (OOSSkuListViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        if (outOfStockModel != null && oOSSkuListViewHolder != null) {

            oOSSkuListViewHolder.llay_row_rootview.setBackgroundResource(resourcebgid);
            oOSSkuListViewHolder.llay_row_rootview.setTag(outOfStockModel);
            oOSSkuListViewHolder.llay_row_rootview.setOnClickListener(this);

            // Name and thumbnail stay null when the model has no product, and they are passed on
            // as null.
            String ProductName = null;
            if (outOfStockModel.getProduct() != null) ProductName = outOfStockModel.getProduct().getName();

            String Thumbnail = null;
            if (outOfStockModel.getProduct() != null) Thumbnail = outOfStockModel.getProduct().getThumbnail();

            TextViewUtils.setText(oOSSkuListViewHolder.txt_oos_sku_name, ProductName);
            setOSSSkuUrl(oOSSkuListViewHolder.img_oos_sku, Thumbnail);

        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    private class OOSSkuListViewHolder {

        LinearLayout llay_row_rootview = null;
        TextView txt_oos_sku_name = null;
        ImageView img_oos_sku = null;

        public OOSSkuListViewHolder(View item) {

            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);

            txt_oos_sku_name = (TextView) item.findViewById(R.id.txt_oos_sku_name);
            txt_oos_sku_name.setTypeface(medium);

            img_oos_sku = (ImageView) item.findViewById(R.id.img_oos_sku);

        }
    }

    /**
     * An empty or null URL shows the local no-image drawable. Otherwise the URL is loaded with
     * DiskCacheStrategy.ALL, which keeps both the downloaded source and the resized result on
     * disk, so showing the same thumbnail again can be served from disk. Exceptions from the Glide
     * call are printed, and the image is left unchanged.
     */
    private void setOSSSkuUrl(ImageView retailerImage, String Url) {

        if (retailerImage != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(context)
                            .load(R.drawable.ic_oos_sku_noimagesample)
                            .into(retailerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context).load(Url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL) //Using diskCaching Strategy
                            .into(retailerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
