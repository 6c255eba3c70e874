/*
 * Hosts a two-page tabbed pager: page 0 lists all products for ordering and page 1 lists previous
 * orders. Both pages are child fragments created in onCreate, so they exist before onCreateView
 * builds the pager adapter from them. Tab events keep the add-to-cart bar visible only on page 0
 * and tell the chosen page it was selected. The all-products child reports its cart count back
 * through the CartUpdate callback, which updates the cart text. After the activity is created, the
 * root is pushed below the status and action bars once it has been laid out, and reloadData
 * selects the first tab and publishes this instance in the static field.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;
import com.prinerex.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentRetailersOrder extends Fragment implements FragmentRetailersAllProduct.CartUpdate {
    private static final String TAG = FragmentRetailersOrder.class.getName();
    /**
     * Set by reloadData only while an activity is available, so it refers to the instance that
     * last reloaded. It is cleared when that instance is destroyed.
     */
    public static FragmentRetailersOrder fragmentRetailersOrder = null;

    /**
     * Read in onActivityCreated and applied in the first layout pass, where it is zeroed below
     * KitKat.
     */
    private int StatusBarHeight = 0;
    private RelativeLayout rlay_orderroot = null;
    private Typeface medium = null;
    private Typeface regular = null;
    /**
     * Set in onAttach and otherwise filled lazily from getActivity by getFragmentActivity; nothing
     * in this class clears it.
     */
    private Activity activity = null;

    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;
    private TextView txtTotalProductsInCart = null;

    private LinearLayout llayaddtocart = null;

    /**
     * Replaced by onAttachFragment when a child of this type attaches, so the null checks in
     * onCreate keep an instance that is already assigned.
     */
    private FragmentRetailersAllProduct fragmentRetailersAllProduct = null;
    private FragmentRetailersPreviousProduct fragmentRetailersPreviousProduct = null;

    /**
     * A null bundle leaves the arguments unset.
     */
    public static FragmentRetailersOrder newInstance(Bundle bundle) {
        FragmentRetailersOrder fragmentRetailersOrder = new FragmentRetailersOrder();
        if (bundle != null) {
            fragmentRetailersOrder.setArguments(bundle);
        }
        return fragmentRetailersOrder;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        // The children must exist before onCreateView, because setupViewPager puts these
        // references into the adapter. setCartUpdate runs every time so whichever all-products
        // instance is held reports its count here.
        if (fragmentRetailersAllProduct == null)
            fragmentRetailersAllProduct = FragmentRetailersAllProduct.newInstance(null);
        fragmentRetailersAllProduct.setCartUpdate(this);
        if (fragmentRetailersPreviousProduct == null)
            fragmentRetailersPreviousProduct = FragmentRetailersPreviousProduct.newInstance(null);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Keeps the fields pointing at the instances actually attached to the child manager, so
        // tab callbacks and goToCart reach live pages.
        if (childFragment instanceof FragmentRetailersAllProduct) {
            fragmentRetailersAllProduct = (FragmentRetailersAllProduct) childFragment;
        } else if (childFragment instanceof FragmentRetailersPreviousProduct) {
            fragmentRetailersPreviousProduct = (FragmentRetailersPreviousProduct) childFragment;
        }
    }

    @Override
    public void onCartItemCount(String Count) {
        // Ignored before onCreateView has found the text view, and for a null count.
        if (txtTotalProductsInCart != null && Count != null) {
            txtTotalProductsInCart.setText(Count);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_retailers_order, container, false);
        initializeViews(rootView);
        return rootView;
    }

    private void initializeViews(View rootView) {

        rlay_orderroot = (RelativeLayout) rootView.findViewById(R.id.rlay_orderroot);
        txtTotalProductsInCart = (TextView) rootView.findViewById(R.id.txtTotalProductsInCart);
        // medium was loaded in onCreate, which runs before onCreateView.
        txtTotalProductsInCart.setTypeface(medium);

        llayaddtocart = (LinearLayout) rootView.findViewById(R.id.llayaddtocart);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both children alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        // The adapter must be set before setupWithViewPager so that tabs are created from its two
        // pages; setupTabIcons needs tabs 0 and 1 to exist.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Runs on every select, unselect and reselect, before the bar visibility changes.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }
                if (tab != null) {
                    // Position 0 shows the bar and notifies all-products; position 1 hides it and
                    // makes previous-orders start its order-list load. INVISIBLE keeps the bar's
                    // space in the layout.
                    if (tab.getPosition() == 0) {
                        llayaddtocart.setVisibility(View.VISIBLE);
                        if (fragmentRetailersAllProduct != null)
                            fragmentRetailersAllProduct.onTabSelected();
                    } else if (tab.getPosition() == 1) {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                        if (fragmentRetailersPreviousProduct != null)
                            fragmentRetailersPreviousProduct.onTabSelected();
                    } else {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting repeats the select branch, so tapping the current tab notifies that
                // page again, for example reloading previous orders.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }
                if (tab != null) {
                    if (tab.getPosition() == 0) {
                        llayaddtocart.setVisibility(View.VISIBLE);
                        if (fragmentRetailersAllProduct != null)
                            fragmentRetailersAllProduct.onTabSelected();
                    } else if (tab.getPosition() == 1) {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                        if (fragmentRetailersPreviousProduct != null)
                            fragmentRetailersPreviousProduct.onTabSelected();
                    } else {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        llayaddtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's click goes to the cart through the all-products child.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                    fragmentRetailersAllProduct.goToCart();
                }
            }
        });
    }

    /**
     * select() on tab 0 reaches the listener as a select or reselect. The bar is then set again
     * from the selected position, so it is correct even before the listener has run.
     */
    private void setFirstTab() {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.select();
            if (tabLayout.getSelectedTabPosition() == 0) {
                llayaddtocart.setVisibility(View.VISIBLE);
            } else {
                llayaddtocart.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Switches to tab 0, whose listener clears focus, and then opens the cart through the
     * all-products child.
     */
    public void setAddAllToCart() {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.select();
        }
        if (fragmentRetailersAllProduct != null) {
            fragmentRetailersAllProduct.goToCart();
        }
    }

    private void setupTabIcons() {
        // Indexes 0 and 1 follow the order in which setupViewPager added the pages. Each custom
        // view is inflated without a parent.
        LayoutInflater mInflater = LayoutInflater.from(getFragmentActivity());

        View tab1view = mInflater.inflate(R.layout.tab_custom_order, null);
        TextView tab_productlist = (TextView) tab1view.findViewById(R.id.tab);
        tab_productlist.setTypeface(medium);
        tab_productlist.setText(getString(R.string.retailer_order_all_products_tab));
        tabLayout.getTabAt(0).setCustomView(tab1view);

        View tab2view = mInflater.inflate(R.layout.tab_custom_order, null);
        TextView tab_orderlist = (TextView) tab2view.findViewById(R.id.tab);
        tab_orderlist.setTypeface(medium);
        tab_orderlist.setText(getString(R.string.retailer_order_previous_order_tab));
        tabLayout.getTabAt(1).setCustomView(tab2view);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Using the child manager makes both pages children of this fragment, which is what
        // onAttachFragment observes. FragmentPagerAdapter calls getItem only for a position that
        // has no fragment in that manager yet.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentRetailersAllProduct, getString(R.string.retailer_order_all_products_tab));
        adapter.addFragment(fragmentRetailersPreviousProduct, getString(R.string.retailer_order_previous_order_tab));
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());
        if (getFragmentActivity() != null) {

            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            // Layout params exist only after the first layout. The listener removes itself, so the
            // margin is applied once.
            rlay_orderroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rlay_orderroot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rlay_orderroot.getLayoutParams();

                    // Below KitKat only the action bar is counted; otherwise, for example, a 24 px
                    // status bar plus a 56 px action bar gives a top margin of 80 px.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StatusBarHeight = 0;
                    }
                    int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
                    mlp.setMargins(0, Top, 0, 0);
                    rlay_orderroot.setLayoutParams(mlp);
                    rlay_orderroot.requestLayout();
                }
            });

            // Runs after the listener is registered and only when an activity is present.
            reloadData();
        }
    }

    public void reloadData() {
        if (getFragmentActivity() != null) {
            // Published only when an activity exists, then tab 0 is selected.
            fragmentRetailersOrder = this;
            setFirstTab();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the field only when it still points here, so destroying an older instance leaves
        // a newer one published.
        if (fragmentRetailersOrder == this) {
            fragmentRetailersOrder = null;
        }
        super.onDestroy();
    }

    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    //############## VIEWPAGER ############
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists grow together in addFragment, so index i pairs a page with its title.
         * getCount is taken from the page list.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages are shown in the order they are added here.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
