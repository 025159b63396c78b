/*
 * Shows a grid for paying by bank: one header item with fixed package details, followed by twenty
 * identical bank tiles, all fed to a NativeRecyclerViewAdapter. setData builds the list before the
 * adapter is created, and the list is rebuilt each time initViewObject runs. Tapping a tile opens
 * VegaIDFragmentPaymentWebview with the tapped position in a bundle.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.ConstantBase;

public class VegaIDFragmentPaymentByBank extends NativeFragmentBaseCheckNetwork {

    private RecyclerView mListBankImage;
    private ArrayList<VegaObjectBase> mListItems;

    @Override
    protected int getLayoutId() {
        return R.layout.native_payment_by_bank;
    }

    @Override
    protected void initViewObject() {
        setData();
        mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listBank);
        // The column count comes from ConstantBase.NUM_COL_BANK, and every item gets the same
        // margin from a dimension resource.
        StaggeredGridLayoutManager stagManager = new StaggeredGridLayoutManager(ConstantBase.NUM_COL_BANK, StaggeredGridLayoutManager.VERTICAL);
        mListBankImage.setLayoutManager(stagManager);
        NativeRecyclerViewAdapter<PaymentByBankObject> adapter = new NativeRecyclerViewAdapter<PaymentByBankObject>(getActivityBase(), mListItems);
        adapter.setMarginItemAll((int) mAct.getResources().getDimension(R.dimen.margin_standart_small));
        mListBankImage.setAdapter(adapter);
    }

    public void setData() {
        mListItems = new ArrayList<VegaObjectBase>();
        // The header is tagged with the header_bank view type and each tile with content_bank, so
        // the list mixes two kinds of item.
        PaymentByBankObject mInfoAccount = new PaymentByBankObject("Gói VIP 1", "30 xu", "30.000 VND", "15SD5F65DDW540");
        mInfoAccount.setViewType(R.string.header_bank);
        mListItems.add(mInfoAccount);
        for (int i = 0; i < 20; ++i) {
            mListItems.add(new PaymentByBankObject(R.drawable.sacombank, mOnClickListener).setViewType(R.string.content_bank));
        }
    }


    private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
        @Override
        public void OnClick(int position) {

            Bundle bundle = new Bundle();
            // The adapter position is sent as a string under the key from R.string.position_bank;
            // position 2 becomes "2".
            bundle.putString(getString(R.string.position_bank), position + "");
            mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);

        }
    };

    @Override
    protected String titleActionBar() {
        return getString(R.string.payment_by_bank_title);
    }
}
