/*
 * Feeds a ViewPager one zoomable full-screen image page per LocationImageModel in the list it is
 * given. The pager calls instantiateItem to inflate a page, size its ImageViewTouch to fill the
 * parent and queue the image load. It calls destroyItem to remove the page again. The page View
 * itself is the key that isViewFromObject matches. setZoomImage waits for the view's first
 * pre-draw pass before it starts the Glide request. Because getItemPosition always answers
 * POSITION_NONE, each notifyDataSetChanged rebuilds every live page from the list the adapter
 * holds.
 */
package com.melretia.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.bugfender.MyBugfender;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.R;
import com.melretia.model.LocationImageModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryAdapter extends PagerAdapter
{
    private static final String TAG = MediaGalleryAdapter.class.getName();

    private Context context                   = null;
    private LayoutInflater layoutinflater     = null;
    /**
     * The constructor replaces this with its own list, which may be null; getCount then reports
     * zero pages, so the pager never asks instantiateItem for one.
     */
    private List<LocationImageModel> locationImages = new ArrayList<LocationImageModel>();

    // Constructor
    public MediaGalleryAdapter(final Context context, final List<LocationImageModel> locationImages)
    {
        this.context = context;
        layoutinflater = LayoutInflater.from(context);
        this.locationImages = locationImages;
    }

    @Override
    public int getItemPosition(final Object object)
    {
        // Tells the pager that no existing page keeps its place, so after notifyDataSetChanged it
        // destroys and re-creates every page instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return (locationImages == null) ? 0 : locationImages.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        // Inflated without a parent, so no RelativeLayout params are resolved for the image here;
        // explicit MATCH_PARENT params are set on it just below.
        final View convertView = layoutinflater.inflate(R.layout.row_mediagallery, null, false);
        final ViewHolder viewholder = new ViewHolder();
        final LocationImageModel locationImageModel = locationImages.get(position);

        viewholder.img_zoom = (ImageViewTouch) convertView.findViewById(R.id.img_zoom);
        viewholder.img_zoom.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewholder.img_zoom.setLayoutParams(mLayoutParams);

        // A model without a URL still gets a page, but its zoom view stays empty.
        if (!TextUtils.isEmpty(locationImageModel.getLocationImageUrl()))
        {
            setZoomImage(locationImageModel.getLocationImageUrl(), viewholder.img_zoom);
        }

        // Inserted at index 0 and returned as the page key; destroyItem removes and
        // isViewFromObject compares this same View object.
        container.addView(convertView, 0);
        return convertView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object)
    {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means the adapter keeps no state of its own across a save and restore of
        // the pager.
        return null;
    }

    /**
     * Synchronized on the adapter. The load is deferred to a pre-draw callback so that it starts
     * only once the view has been measured and laid out.
     */
    private synchronized void setZoomImage(final String url, final ImageViewTouch img_zoom)
    {
        if (!TextUtils.isEmpty(url))
        {
            final ViewTreeObserver viewTreeObserver = img_zoom.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // Removed first so the load starts on the first draw only, not again on every
                    // later frame.
                    img_zoom.getViewTreeObserver().removeOnPreDrawListener(this);

                    MyBugfender.Log.d(TAG, "Zoom width = " +img_zoom.getMeasuredWidth() + " Zoom height = " + img_zoom.getMeasuredHeight());

                    try
                    {
                        // The placeholder shows until the image arrives; DiskCacheStrategy.ALL
                        // keeps both the downloaded source and the resized result in Glide's disk
                        // cache.
                        Glide.with(context).load(url).placeholder(R.drawable.ic_big_loading_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_zoom);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
        }
    }

    // View holder for a pager page.
    private class ViewHolder
    {
        ImageViewTouch img_zoom       = null;
    }
}
