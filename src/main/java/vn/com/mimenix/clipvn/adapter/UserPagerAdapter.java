/*
 * Provides the user screen's tab pages. The tab count and titles come from the
 * list_user_tabs_controller string array, and each position maps to a fragment. When the
 * recharge-history page is created, the shared ApplicationBase.baseUrl is also switched to a
 * billing URL chosen by the current service type.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentDevicesConnected;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeHistory;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUserDetail;
import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * Class UserPagerAdapter adapter
 */
public class UserPagerAdapter extends FragmentStatePagerAdapter {
    public static final int INDEX = 0;
    private String[] listTabs;
    private Context ctx;

    /**
     * {@link UserPagerAdapter} Constructor
     *
     * @param fm FragmentManager
     * @param activity activity
     */
    public UserPagerAdapter(FragmentManager fm, FragmentActivity activity) {
        super(fm);
        // Titles are read once here, and getCount follows the array length, so the array and the
        // switch must cover the same positions.
        listTabs = activity.getResources().getStringArray(R.array.list_user_tabs_controller);
        ctx = activity;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new VegaIDFragmentUserDetail();
            case 1:
                // This global is switched when the pager creates the page, which can happen while
                // a neighbouring tab is still showing. A ZENID service type selects
                // base_url_billing_zenid, and any other type selects base_url_billing.
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    ApplicationBase.baseUrl = ctx.getString(R.string.base_url_billing_zenid);
                } else {
                    ApplicationBase.baseUrl = ctx.getString(R.string.base_url_billing);
                }

                return new VegaIDFragmentRechargeHistory();
            case 2:
                return new VegaIDFragmentDevicesConnected();
        }
        // Any position outside 0 to 2 falls back to the user detail page.
        return new VegaIDFragmentUserDetail();
    }

    @Override
    public int getCount() {
        return listTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the title array directly, with no bounds check.
        return listTabs[position];
    }
}
