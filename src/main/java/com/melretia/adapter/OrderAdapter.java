/*
 * Backs a ViewPager with one zoomable, screen-filling image page per LocationImageModel.
 * instantiateItem inflates a page, stretches its ImageViewTouch to the parent, hands the URL to
 * setZoomImage and adds the page to the container. destroyItem later takes that same View out
 * again. setZoomImage hooks a one-shot pre-draw listener so that Glide only starts loading once
 * the view has a measured size. getItemPosition returning POSITION_NONE makes every
 * notifyDataSetChanged discard and rebuild all pages.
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

public class OrderAdapter extends PagerAdapter
{
    private static final String TAG = OrderAdapter.class.getName();

    private Context context                   = null;
    private LayoutInflater layoutinflater     = null;
    /**
     * Overwritten by the constructor's list, which can be null; getCount turns that into zero
     * pages, so instantiateItem is then never called.
     */
    private List<LocationImageModel> locationImages = new ArrayList<LocationImageModel>();

    // Constructor
    public OrderAdapter(final Context context, final List<LocationImageModel> locationImages)
    {
        this.context = context;
        layoutinflater = LayoutInflater.from(context);
        this.locationImages = locationImages;
    }

    @Override
    public int getItemPosition(final Object object)
    {
        // With POSITION_NONE, the pager treats every existing page as gone after a data change and
        // asks for a fresh one at each position.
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
        // No parent is passed to the inflater, so the image's layout params are set explicitly to
        // MATCH_PARENT a few lines below.
        final View convertView = layoutinflater.inflate(R.layout.row_mediagallery, null, false);
        final ViewHolder viewholder = new ViewHolder();
        final LocationImageModel locationImageModel = locationImages.get(position);

        viewholder.img_zoom = (ImageViewTouch) convertView.findViewById(R.id.img_zoom);
        viewholder.img_zoom.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewholder.img_zoom.setLayoutParams(mLayoutParams);

        // When the URL is empty, the page is still added but shows no image.
        if (!TextUtils.isEmpty(locationImageModel.getLocationImageUrl()))
        {
            setZoomImage(locationImageModel.getLocationImageUrl(), viewholder.img_zoom);
        }

        // The View goes in at index 0 and doubles as the page key that destroyItem and
        // isViewFromObject work with.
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
        // Null means no adapter state is written when the pager saves its state.
        return null;
    }

    /**
     * Synchronized on the adapter instance. It only registers a listener; the Glide call itself
     * runs later, on the draw pass.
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
                    // Unregistering first makes the load run once, on the first frame after
                    // layout.
                    img_zoom.getViewTreeObserver().removeOnPreDrawListener(this);

                    MyBugfender.Log.d(TAG, "Zoom width = " +img_zoom.getMeasuredWidth() + " Zoom height = " + img_zoom.getMeasuredHeight());

                    try
                    {
                        // The placeholder drawable fills the view until the image loads, and
                        // DiskCacheStrategy.ALL caches both the original download and the resized
                        // copy on disk.
                        Glide.with(context).load(url).placeholder(R.drawable.ic_big_loading_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_zoom);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // True lets the current frame be drawn.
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
