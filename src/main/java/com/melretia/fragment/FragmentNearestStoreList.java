/*
 * Shows a searchable list of store locations and leaves loading, paging and the search text itself
 * to the hosting NearestStoreActivity. Submitting or clearing the search, or changing the filter
 * while a search is set, stores the text and calls StartLocationList(0) on the activity. Results
 * come back through ShowLocationList and the load-more button is toggled by setLoadMoreVisible;
 * both post their work to the UI thread. The inner adapter holds the current list and hands row
 * creation and binding to NearestStore_RV. SearchFilter (1 to 5, one per filter button) and
 * PreviousSearchFilter, the filter last used for a reload, together decide when a filter tap
 * triggers a reload.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.recyclerview.DividerItemDecoration;
import com.melretia.utility.recyclerview.PreCachingLinearLayoutManager;
import com.melretia.viewgenerator.NearestStore_RV;
import com.prinerex.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the click listener for the five filter buttons and the load-more button,
 * and the query and close listener of the SearchView. Its host must be a NearestStoreActivity,
 * because the search and click paths cast to it.
 */
public class FragmentNearestStoreList extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener {

    /**
     * Fully qualified class name, used as the tag on every log line here.
     */
    private static final String TAG = FragmentNearestStoreList.class.getName();

    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Loaded once in onCreate, before onCreateView applies them to the load-more button (medium)
     * and the filter buttons (regular).
     */
    private Typeface medium = null;

    private Typeface regular = null;

    private TextView txt_searchfilter_customer = null;

    private TextView txt_searchfilter_outletcode = null;

    private TextView txt_searchfilter_address = null;

    private TextView txt_searchfilter_postalcode = null;

    private TextView txt_searchfilter_salesrep = null;

    private SearchView searchView = null;

    private RecyclerView recyclerView = null;

    private PreCachingLinearLayoutManager preCachingLinearLayoutManager = null;

    /**
     * Created in onCreateView, so it and getRecyclerViewAdapter are null until the view exists.
     */
    private RecyclerViewAdapter recyclerViewAdapter = null;

    private TextView txt_loadmore = null;

    /**
     * 0 until the first selectSearchFilter call, then 1 customer, 2 outlet code, 3 address, 4
     * postal code or 5 sales rep, matching the button last selected.
     */
    private int SearchFilter = 0;

    /**
     * Filter value in force at the last submit or filter-triggered reload; starts at 0, which no
     * button produces.
     */
    private int PreviousSearchFilter = 0;

    /**
     * Cached host, set in onAttach and also filled lazily by getFragmentActivity; onDetach does
     * not reset it.
     */
    private Activity activity = null;

    /**
     * A null bundle leaves the fragment without arguments; the fragment never reads them.
     */
    public static FragmentNearestStoreList newInstance(Bundle bundle) {
        FragmentNearestStoreList fragmentMain = new FragmentNearestStoreList();
        if (bundle != null) {
            fragmentMain.setArguments(bundle);
        }
        return fragmentMain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        // onAttach has already stored the activity, so getFragmentActivity returns it here without
        // a null result.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        final View view = inflater.inflate(R.layout.fragment_neareststore_list, container, false);
        txt_searchfilter_customer = (TextView) view.findViewById(R.id.txt_searchfilter_customer);
        txt_searchfilter_customer.setTypeface(regular);
        txt_searchfilter_customer.setOnClickListener(this);
        txt_searchfilter_outletcode = (TextView) view.findViewById(R.id.txt_searchfilter_outletcode);
        txt_searchfilter_outletcode.setTypeface(regular);
        txt_searchfilter_outletcode.setOnClickListener(this);
        txt_searchfilter_address = (TextView) view.findViewById(R.id.txt_searchfilter_address);
        txt_searchfilter_address.setTypeface(regular);
        txt_searchfilter_address.setOnClickListener(this);
        txt_searchfilter_postalcode = (TextView) view.findViewById(R.id.txt_searchfilter_postalcode);
        txt_searchfilter_postalcode.setTypeface(regular);
        txt_searchfilter_postalcode.setOnClickListener(this);
        txt_searchfilter_salesrep = (TextView) view.findViewById(R.id.txt_searchfilter_salesrep);
        txt_searchfilter_salesrep.setTypeface(regular);
        txt_searchfilter_salesrep.setOnClickListener(this);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // Keeps the search field from taking focus when the layout first appears.
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // These are the support SearchView's own inner views; the null checks let the custom close
        // handling be skipped if the lookup fails.
        final EditText search_src_text = (EditText) searchView.findViewById(R.id.search_src_text);
        final View search_close_btn = searchView.findViewById(R.id.search_close_btn);
        if (search_close_btn != null) {
            // Replaces the default close action: it hides the keyboard, restores the regular font
            // and empties the query. If text was present, emptying it reaches onQueryTextChange
            // with an empty string through SearchView's text watcher, which clears the search in
            // the activity.
            search_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideSoftKeyboard(v);
                    if (search_src_text != null) {
                        search_src_text.setTypeface(regular);
                        search_src_text.setText("");
                    }
                    if (searchView != null) {
                        searchView.clearFocus();
                    }
                    MyBugfender.Log.d(TAG, "SearchView onClose Click");
                }
            });
        }
        txt_loadmore = (TextView) view.findViewById(R.id.txt_loadmore);
        txt_loadmore.setTypeface(medium);
        txt_loadmore.setOnClickListener(this);
        //recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getFragmentActivity(), 1));
        preCachingLinearLayoutManager = new PreCachingLinearLayoutManager(getFragmentActivity());
        preCachingLinearLayoutManager.setOrientation(PreCachingLinearLayoutManager.VERTICAL);
        // Passes twice the screen height in pixels, e.g. 3840 on a display 1920 pixels tall.
        preCachingLinearLayoutManager.setExtraLayoutSpace(getResources().getDisplayMetrics().heightPixels * 2);
        recyclerView.setLayoutManager(preCachingLinearLayoutManager);
        // Keeps up to 70 off-screen row views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(70);
        // The adapter constructor calls getFragmentActivity, so it must be built after attach, as
        // it is here.
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);
        return view;
    }

    //FRAGMENTLIFECYCLE
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
        //default select
        if (getFragmentActivity() != null) {
            // Each new view starts with the customer filter (SearchFilter 1) highlighted, whatever
            // filter was chosen before.
            selectSearchFilter(R.id.txt_searchfilter_customer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Returns the cached host, falling back to getActivity() on first use; it can be null if
     * called before the fragment is attached.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
        // Drops focus from the query field so it is not active when the screen comes back.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
    }

    //SEARCHVIEW
    @Override
    public boolean onQueryTextSubmit(String s) {
        // Empty submits are only logged. Otherwise the text goes to the activity,
        // PreviousSearchFilter is synced so a later tap on the same filter does not reload again,
        // and the list restarts from 0. Any exception, such as a failed cast of the host, is
        // printed and swallowed. Returning true marks the submit as handled, so SearchView skips
        // its default search action.
        try {
            if (!TextUtils.isEmpty(s)) {
                if (searchView != null) {
                    searchView.clearFocus();
                }
                MyBugfender.Log.d(TAG, "onQueryTextSubmit = " + s);
                if (getFragmentActivity() != null) {
                    ((NearestStoreActivity) getFragmentActivity()).setSearchedText(s);
                    PreviousSearchFilter = SearchFilter;
                    ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
                }
            } else {
                MyBugfender.Log.d(TAG, "onQueryTextSubmit Clear data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing is only logged, with no live filtering. Once the field becomes empty, the
        // keyboard is closed and the activity reloads from 0 with an empty search text.
        if (!TextUtils.isEmpty(s)) {
            MyBugfender.Log.d(TAG, "onQueryTextChange = " + s);
        } else {
            //close the SoftKeyboard if nothing in searchview in any alphabet
            if (searchView != null) {
                searchView.clearFocus();
            }
            MyBugfender.Log.d(TAG, "onQueryTextChange Clear data");
            if (getFragmentActivity() != null) {
                ((NearestStoreActivity) getFragmentActivity()).setSearchedText("");
                ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
            }
        }
        return true;
    }

    @Override
    public boolean onClose() {
        MyBugfender.Log.d(TAG, "SearchView onClose");
        return false;
    }

    //ADAPTER
    public RecyclerViewAdapter getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }

    /**
     * Single-type adapter over the list most recently passed to setData.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater layoutinflater = null;

        /**
         * setData stores the caller's list reference directly, so the adapter shows whatever that
         * list holds at bind time.
         */
        private List<LocationModel> arraylist_feed = new ArrayList<>();

        private NearestStore_RV mNearestStore_RV = null;

        public RecyclerViewAdapter() {
            layoutinflater = LayoutInflater.from(getFragmentActivity());
            mNearestStore_RV = new NearestStore_RV(getFragmentActivity(), layoutinflater, FragmentNearestStoreList.this, this);
        }

        public void setData(List<LocationModel> arraylist_feed) {
            this.arraylist_feed = arraylist_feed;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so setData(null) shows no rows.
            return arraylist_feed == null ? 0 : arraylist_feed.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mNearestStore_RV.getHolderInstance(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            getItemViewType(position);
            // getItem yields null for anything that is not a LocationModel; the instanceof check
            // then skips binding, leaving the holder with its previous content.
            Object object = getItem(position);

            if (object instanceof LocationModel) {
                LocationModel locationModel = (LocationModel) object;
                if (locationModel != null) {
                    mNearestStore_RV.onBindViewHolder(holder, position, locationModel);
                }
            }
        }

        /**
         * Synchronized on the adapter instance. An index outside the list throws from List.get.
         */
        public synchronized Object getItem(int position) {
            Object item = arraylist_feed.get(position);
            if (item instanceof LocationModel) {
                return item;
            }
            return null;
        }

        @Override
        public synchronized int getItemViewType(int position) {
            // Every row uses view type 0, so onCreateViewHolder always gets its holders from
            // NearestStore_RV.
            return 0;
        }
    }

    //Click
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before either branch runs.
        CommonUtils.hideSoftKeyboard(v);
        // Load more asks the activity for the next page; any other registered view is one of the
        // filter buttons.
        if (v.getId() == R.id.txt_loadmore) {
            if (getFragmentActivity() != null) {
                ((NearestStoreActivity) getFragmentActivity()).loadMore();
            }
        } else {
            selectSearchFilter(v.getId());
        }
    }

    /**
     * Resets all five buttons to the unselected look: transparent background and primary-coloured
     * text.
     */
    private void clearSearchFilter() {
        txt_searchfilter_customer.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_outletcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_address.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_address.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_postalcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_salesrep.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Highlights the chosen button by inverting its colours (primary background, white text) and
     * records its code in SearchFilter. An unknown id clears every highlight and leaves
     * SearchFilter unchanged.
     */
    private void selectSearchFilter(int resId) {
        clearSearchFilter();
        if (resId == R.id.txt_searchfilter_customer) {
            txt_searchfilter_customer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 1;
        } else if (resId == R.id.txt_searchfilter_outletcode) {
            txt_searchfilter_outletcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 2;
        } else if (resId == R.id.txt_searchfilter_address) {
            txt_searchfilter_address.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_address.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 3;
        } else if (resId == R.id.txt_searchfilter_postalcode) {
            txt_searchfilter_postalcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 4;
        } else if (resId == R.id.txt_searchfilter_salesrep) {
            txt_searchfilter_salesrep.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 5;
        }
        // The list reloads only when a search text is set and the filter differs from the one last
        // used for a reload. PreviousSearchFilter changes only here and on submit, so filter
        // changes made with an empty search are remembered once a search is submitted. For
        // example, the default customer filter (1) is picked while the text is empty and Previous
        // stays 0. A later customer tap with text present but not yet submitted here then reloads
        // because 0 != 1.
        if (getFragmentActivity() != null && !TextUtils.isEmpty(((NearestStoreActivity) getFragmentActivity()).getSearchedText()) && PreviousSearchFilter != SearchFilter) {
            PreviousSearchFilter = SearchFilter;
            ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
        }
    }

    /**
     * Current filter code, 0 to 5 as set by selectSearchFilter.
     */
    public int getSearchFilter() {
        return SearchFilter;
    }

    //SHOWLIST
    public synchronized void ShowLocationList(final List<LocationModel> feedTowers) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedTowers != null) {
                    if (recyclerViewAdapter != null && !getFragmentActivity().isFinishing()) {
                        recyclerViewAdapter.setData(feedTowers);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * GONE removes the button from the layout instead of leaving empty space; the update is
     * skipped while the activity is finishing.
     */
    public void setLoadMoreVisible(final boolean isVisible) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getFragmentActivity().isFinishing() && txt_loadmore != null) {
                    if (isVisible) {
                        txt_loadmore.setVisibility(View.VISIBLE);
                    } else {
                        txt_loadmore.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

}
