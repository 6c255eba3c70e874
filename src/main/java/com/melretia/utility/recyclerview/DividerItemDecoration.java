package com.melretia.utility.recyclerview;

import android.content.Context;

/**
 * A divider between the rows of a RecyclerView; the support library's decoration does the work.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
