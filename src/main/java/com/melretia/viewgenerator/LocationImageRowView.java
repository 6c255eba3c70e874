/*
 * Binds one image from a list of location images into a new or recycled row and loads it with
 * Glide. Two constructor flags decide whether tapping the image opens a gallery and whether a
 * placeholder shows while a URL loads. With zoom enabled, getView wraps the whole list and the
 * row's position in a MediaGalleryModel and tags it on the ImageView. onClick reads that model
 * back and, once a network check passes, starts MediaGalleryActivity with it.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.MediaGalleryActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.utility.CommonUtils;

import java.util.List;

/**
 * Populate List of Location Image.
 */
public class LocationImageRowView implements View.OnClickListener {


    private Context context = null;
    /**
     * When true, each bound image gets a gallery tag and this class as its click listener; when
     * false, getView attaches neither.
     */
    private boolean zoomEnable = false;
    /**
     * Chooses between the two Glide branches for a non-empty URL; it does not affect the empty-URL
     * case.
     */
    private boolean placeholderEnable = false;

    public LocationImageRowView(Context context, boolean zoomEnable, boolean placeholderEnable) {
        this.context = context;
        this.zoomEnable = zoomEnable;
        this.placeholderEnable = placeholderEnable;
    }

    /**
     * Populate the View of Location Image
     *
     * @param layoutinflater  Inflater of Layout.
     * @param convertView     View of Layout
     * @param viewGroup       Group of View
     * @param locationImages  List of {@link LocationImageModel} Object
     * @param position        Position of the image in the list
     * @return {@link View} of location image
     */
    public synchronized View getView(final LayoutInflater layoutinflater, View convertView, final ViewGroup viewGroup,
                                     final List<LocationImageModel> locationImages, final int position) {
        LocationImageViewHolder holder = null;
        // The holder is cached under the R.id.llay_addmoreimage key. A recycled row reuses it
        // instead of calling findViewById again.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_locationimage, viewGroup, false);
            holder = new LocationImageViewHolder(convertView);
            convertView.setTag(R.id.llay_addmoreimage, holder);
        } else {
            holder = (LocationImageViewHolder) convertView.getTag(R.id.llay_addmoreimage);
        }

        // Nothing is bound unless position is below the list size; with three images, position 3
        // leaves the row as it was. A null entry at that position also leaves it unchanged.
        if (locationImages != null && locationImages.size() > 0 && locationImages.size() > position) {
            final LocationImageModel locationImageModel = locationImages.get(position);
            if (locationImageModel != null) {

                // A new gallery model is built on every bind, so the tag always matches this row's
                // current position even when the view is recycled.
                if (zoomEnable) {
                    MediaGalleryModel mediaGalleryModel = new MediaGalleryModel();
                    mediaGalleryModel.setLocationImages(locationImages);
                    mediaGalleryModel.setPosition(position);

                    // Stored under the image view's own id key, which onClick reads back, so the
                    // plain tag stays free.
                    holder.img_locationLogoUrl.setTag(R.id.img_locationLogoUrl, mediaGalleryModel);
                    holder.img_locationLogoUrl.setOnClickListener(this);
                }

                setLocationImageUrl(holder.img_locationLogoUrl, locationImageModel.getLocationImageUrl());
            }
        }
        return convertView;
    }

    /**
     * Load Image
     *
     * @param locationImage Target image view.
     * @param Url           Image url.
     */
    private void setLocationImageUrl(final ImageView locationImage, final String Url) {
        if (locationImage != null) {
            // An empty or null URL loads the placeholder drawable as the image itself, replacing
            // any picture a recycled row still shows.
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(context).load(Integer.valueOf(R.drawable.ic_loading_placeholder)).into(locationImage);
                } catch (Exception e) {
                    // Glide failures are caught and printed here and in the branches below, so
                    // getView still returns the row.
                    e.printStackTrace();
                }

            } else {    // Glide
                if (placeholderEnable) {
                    try {
                        // DiskCacheStrategy.ALL caches both the fetched source and the resized
                        // result for repeat loads. The two branches differ only in the placeholder
                        // shown while loading.
                        Glide.with(context).load(Url).placeholder(R.drawable.ic_loading_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(locationImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(context).load(Url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(locationImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click, before the id and tag are checked.
        CommonUtils.hideSoftKeyboard(v);

        switch (v.getId()) {

            case R.id.img_locationLogoUrl:
                // Reads the keyed tag set in getView; a view with no gallery tag ignores the
                // click.
                if (v.getTag(R.id.img_locationLogoUrl) != null) {
                    final MediaGalleryModel mediaGalleryModel =
                            (MediaGalleryModel) v.getTag(R.id.img_locationLogoUrl);
                    if (mediaGalleryModel != null) {
                        // Goto LocationImage Preview Page
                        if (CommonUtils.CheckNetwork(context, null)) {
                            goToMediaGallery(mediaGalleryModel);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Goto Media Gallery Activity with Image List
     *
     * @param mediaGalleryModel Images and selected position to show
     */
    private void goToMediaGallery(MediaGalleryModel mediaGalleryModel) {
        // Does nothing when the context or the model is null. putExtra compiles only because
        // MediaGalleryModel is Parcelable or Serializable; it is sent under the "key_model" key
        // along with the full list and the selected position.
        if (context != null && mediaGalleryModel != null) {
            final Intent intent = new Intent(context, MediaGalleryActivity.class);
            intent.putExtra("key_model", mediaGalleryModel);

            context.startActivity(intent);
        }
    }


    /**
     * Location Image View Holder.
     */
    private class LocationImageViewHolder {
        private ImageView img_locationLogoUrl = null;

        /**
         * Assumes the inflated row_locationimage layout has an ImageView with the
         * img_locationLogoUrl id.
         */
        public LocationImageViewHolder(View item) {
            img_locationLogoUrl = (ImageView) item.findViewById(R.id.img_locationLogoUrl);
        }
    }
}
