/*
 * Shows a recharge screen as one RecyclerView fed by mListItem, a list of RechargeVxuObject rows
 * whose view type picks the row layout: a header, a step indicator, then content rows. initData
 * turns the payment methods fetched from the server into clickable rows. Choosing a method clears
 * mListItem and rebuilds it at step 1 with either an amount entry row or a card row. An amount
 * from the entry row starts a MoMo chain: a VegaIDSaltLogin salt request, then
 * MoMoPayment.requestToken, then the token handled in onActivityResult, then a
 * RequestToServerAsyncTask, and last a confirm request in receiveResultFromServer. The amount,
 * bill and order fields carry data between these asynchronous steps.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeTypeVxu;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentRechargeVxu extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
	/**
	 * Backing list for every adapter built in setAdapter; each step clears it and re-adds the
	 * header and step rows before its own content.
	 */
	private ArrayList<VegaObjectBase> mListItem;
	private RecyclerView mListMenu;
	private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;
	private RechargeTypeObject recharge;
	private RechargeVxuObject headerItem, coin;
	/**
	 * mPackageAmount holds the chosen amount as a decimal string and is "0" until doPaymentByMomo
	 * runs; onActivityResult parses it and scales it by 1000, while the confirm request sends it
	 * unscaled.
	 */
	private String mPackagePurchaseName, mPackageAmount = "0";
	/**
	 * mBillId and mMomoOrderNo are both filled from the salt response data; mTransactionIdMomo is
	 * the fixed value passed to requestToken and to the server task.
	 */
	private String mTransactionIdMomo = "123456", mBillId, mUsername, mMomoOrderNo;
	private String mDescriptionMomo;
	private MoMoProgressBar mProgressbarMomo;
	@Override
	public void onResume() {
		super.onResume();
		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_payway;
	}

	@Override
	protected void initViewObject() {
		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mListItem = new ArrayList<VegaObjectBase>();
		// The dialog stays up until listener gets onFinish or onRequestError, and both of them
		// hide it.
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		// Cached here for the parameter array built in onActivityResult.
		mUsername = NativeVegaID.getInstance().mAccount.mName;
		VegaIDRechargeTypeVxu getItems = new VegaIDRechargeTypeVxu(mAct);
		getItems.setListener(listener);
		getItems.doGetRechargeType();
		addHeaderItem();
		addStepPayment(0);
		((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {

			@Override
			public void onClick() {
				// Back press returns to step 0: it empties the list, calls setNextFragment(true)
				// and fetches the method list again, as initViewObject does.
				mListItem.clear();
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				((VegaIDActivityBilling) getActivity()).setNextFragment(true);
				VegaIDRechargeTypeVxu getItems = new VegaIDRechargeTypeVxu(mAct);
				getItems.setListener(listener);
				getItems.doGetRechargeType();
				addHeaderItem();
				addStepPayment(0);
			}
		});
	}

	private void addHeaderItem() {
		// The header shows mPackagePurchaseName, the current mPackageAmount and the account's
		// mTotal_Pay as text, so a rebuilt header reflects the amount from the last
		// doPaymentByMomo.
		headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount, ""+NativeVegaID.getInstance().mAccount.mTotal_Pay);
		headerItem.setViewType(R.string.type_header_item_payway);
		mListItem.add(headerItem);
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	/**
	 * Expects data to be a JSON array of objects with icon, url, type and name; each object
	 * becomes a row whose click handler switches on its url.
	 */
	private void initData(String data) {
		try {
			final JSONArray items = new JSONArray(data);
			// getJSONObject(0) throws JSONException on an empty array, as a missing key does
			// further on; the catch then drops the remaining items, but setAdapter still runs, so
			// the header and step rows show.
			Log.e("item", items.getJSONObject(0).toString());
			for (int i = 0; i < items.length(); i++) {
				recharge = new RechargeTypeObject();
				JSONObject object = items.getJSONObject(i);
				recharge.mIcon = object.getString("icon");
				recharge.mUrl = object.getString("url");
				recharge.mType = object.getString("type");
				recharge.mName = object.getString("name");
				RechargeVxuObject addItem = new RechargeVxuObject(recharge, new HandleOnClick() {
					@Override
					public void onClickCallback(RechargeTypeObject recharge) {
						Log.e("url", recharge.mUrl);
						// The atm, visa and momo urls take the same path and differ only in the
						// flag given to addATMScreen: send the analytics event, rebuild header and
						// step 1, add the entry row, rebind.
						switch (recharge.mUrl) {
						case "inapp://?action=atm_addvxu":
							((VegaIDActivityBilling) getActivity()).setNextFragment(false);
							GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
							mListItem.clear();
							addHeaderItem();
							addStepPayment(1);
							addATMScreen("inapp://?action=atm_addvxu");
							// mListMenu is set here because initData called setAdapter before any
							// row could be clicked.
							mListMenu.removeAllViewsInLayout();
							setAdapter();
							break;
						case "inapp://?action=visa_addvxu":
							((VegaIDActivityBilling) getActivity()).setNextFragment(false);
							GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
							mListItem.clear();
							addHeaderItem();
							addStepPayment(1);
							addATMScreen("inapp://?action=visa_addvxu");
							mListMenu.removeAllViewsInLayout();
							setAdapter();
							break;
						case "inapp://?action=momo_addvxu":
							((VegaIDActivityBilling) getActivity()).setNextFragment(false);
							GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
							mListItem.clear();
							addHeaderItem();
							addStepPayment(1);
							addATMScreen("inapp://?action=momo_addvxu");
							mListMenu.removeAllViewsInLayout();
							setAdapter();
							break;
						// The card path does the same rebuild without the analytics event and adds
						// the row from addRechargeByCard.
						case "inapp://?action=card_addvxu":
							((VegaIDActivityBilling) getActivity()).setNextFragment(false);
							mListItem.clear();
							addHeaderItem();
							addStepPayment(1);
							addRechargeByCard();
							mListMenu.removeAllViewsInLayout();
							setAdapter();
							break;

						// A click on a row with any other url does nothing.
						default:
							break;
						}
					}
				});
				// The vxu_addcoin row is kept only when mTotal_Pay is strictly greater than
				// mAmount: with 100 and 50 it shows, with 50 and 50 it is dropped. Rows for every
				// other url are always added.
				if(recharge.mUrl.equals("inapp://?action=vxu_addcoin")){
					if(NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount){
						addItem.setViewType(R.string.type_content_payway);
						mListItem.add(addItem);
					}
				}else{
					addItem.setViewType(R.string.type_content_payway);
					mListItem.add(addItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// setAdapter builds a new adapter over mListItem, so rows added above appear only after
		// this call.
		setAdapter();
	}

	/**
	 * Handles the method list fetch for both initViewObject and the back press.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			Log.e("error", message);
			mAct.hideProgressDialog();
			mAct.showToast(message);
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
			mAct.hideProgressDialog();
			Log.e("Lấy List PTTT", response.toString());
			if(isSuccess){
				initData(response.data);
			}else{
				// Errors -102 and -103 each show a fixed message and finish the activity. Any
				// other error shows the message field of the response text; if that text is not
				// JSON with a message, nothing is shown.
				if (response.error == -102) {
					mAct.showToast(mAct.getString(R.string.accesstoken_error));
					mAct.finish();
				}else if (response.error == -103) {
					mAct.showToast(mAct.getString(R.string.phienlamviechethan));
					mAct.finish();
				}else{
					try {
						JSONObject json_object = new JSONObject(response.toString());
						mAct.showToast(json_object.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Stores the amount in mPackageAmount for the later steps, then sends a salt request for
	 * screen 24 with quantity 1; the listener from mListenerLoadObject(amount) continues the
	 * chain.
	 */
	private void doPaymentByMomo(int amount) {
		mPackageAmount = "" +amount;
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
		doPurchaseMomo.setScreen(24);
		doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
		doPurchaseMomo.setVxu("" + amount);
		doPurchaseMomo.setQuantity("1");
		doPurchaseMomo.setListener(mListenerLoadObject(amount));
		doPurchaseMomo.getSalt();
	}

	/**
	 * The listener captures amount so requestToken gets it scaled: an amount of 50 is passed as
	 * 50000.
	 */
	private LoadObjectListenerV1 mListenerLoadObject(final int amount) {
		LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {

			@Override
			public void onRequestError(String message) {
				mAct.hideProgressDialog();
				mAct.showToast(message);
			}

			@Override
			public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
				Log.e("momo init", response.toString());
				mAct.hideProgressDialog();
				if(isSuccess){
					// Both ids take the same response data: mBillId goes to the server task and
					// mMomoOrderNo to the confirm request.
					mBillId = response.data;
					mMomoOrderNo = response.data;
					MoMoPayment.requestToken(mAct, mTransactionIdMomo, amount * 1000, MoMoConfig.transactionFee, "Nạp tiền",
							NativeVegaID.getInstance().mAccount.mFullName);
				}else{
					if (response.error == -102) {
						mAct.showToast(mAct.getString(R.string.accesstoken_error));
						mAct.finish();
					}else if (response.error == -103) {
						mAct.showToast(mAct.getString(R.string.phienlamviechethan));
						mAct.finish();
					}else{
						try {
							JSONObject json_object = new JSONObject(response.toString());
							mAct.showToast(json_object.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		return mListenerLoadObject;
	}

	/**
	 * Set adapter cho list recylerView
	 */
	private void setAdapter() {
		// Looks up the view on every call and replaces the layout manager and adapter, both bound
		// to the same mListItem.
		mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
		mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
		adapter = new NativeRecyclerViewAdapter<RechargeVxuObject>(getActivityBase(), mListItem);
		mListMenu.setAdapter(adapter);
	}

	/**
	 * Whatever the flag holds, the row's onClick(amount) goes to doPaymentByMomo; the flag is only
	 * stored on the row.
	 */
	private void addATMScreen(String flag) {
		RechargeVxuObject atmScreen = new RechargeVxuObject();
		atmScreen.mFlag = flag;
		atmScreen.mOnClick = new OnClickListener(){
			@Override
			public void onClick(int amount) {
				doPaymentByMomo(amount);
			}
		};
		atmScreen.setViewType(R.string.recharge_atm_vxu);
		mListItem.add(atmScreen);
	}

	/**
	 * Appends a step indicator with status i; for 0, 1 and 2 it also hides the back button and the
	 * home-as-up arrow, and any other value only adds the row.
	 */
	private void addStepPayment(int i) {
		RechargeVxuObject stepPayment = new RechargeVxuObject();
		stepPayment.setStepStatus(i);
		stepPayment.setViewType(R.string.type_step_pay);
		mListItem.add(stepPayment);
		switch (i) {
		case 0:
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 1:
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 2:
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);	
			break;

		default:
			break;
		}
	}

	/**
	 * The card row gets no click handler here.
	 */
	private void addRechargeByCard() {
		RechargeVxuObject atmScreen = new RechargeVxuObject();
		atmScreen.setViewType(R.string.recharge_by_card);
		mListItem.add(atmScreen);
		
	}

	@Override
	public void receiveResultFromServer(String receiveFromServer) {
		Log.d("MoMo - receiveResult", receiveFromServer);
		try {
			JSONObject jsonObject = new JSONObject(receiveFromServer);
			int status = jsonObject.optInt("status", -1);
			String transId = jsonObject.getString("transid");
			// On status 0 it sends a confirm request for screen 25 with order number, transid,
			// unscaled mPackageAmount and status. The toast shows the server message when it is
			// non-empty and txt_success otherwise, because optString returns "" for an absent key.
			if (status == 0) {
				/** Xác nhận giao dịch MoMo */
				VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
				doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
				doConfirm.setOrderNo(mMomoOrderNo);
				doConfirm.setTransId(transId);
				doConfirm.setScreen(25);
				doConfirm.setAmount(mPackageAmount);
				doConfirm.setStatus("" + status);
				doConfirm.getSalt();
				Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();

			} else {
				/** Giao dịch MoMo thất bại */
				mAct.hideProgressDialog();
				Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mAct.hideProgressDialog();
			Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result first dismisses the MoMo progress bar if one exists. Only requestCode 1
		// with RESULT_OK and a non-null intent goes further; everything else shows
		// not_receive_info.
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("on result", "onresult");
		if (mProgressbarMomo != null)
			mProgressbarMomo.dimissProgessDialog();
		if (requestCode == 1 && resultCode == mAct.RESULT_OK) {
			if (intent != null) {
				// A status extra of 0 with a non-empty data token sends the token on to the
				// server. A status of -1, which is also the default when the extra is missing,
				// asks the user to update the app. Any other status shows the returned message or
				// not_receive_info.
				if (intent.getIntExtra("status", -1) == 0) {
					String token = intent.getStringExtra("data"); // Token
					if (token != null && !token.equals("")) {
						mAct.showProgressDialog(getString(R.string.loading_please), null);
						// The parameters are token, transaction id, bill id, username and the
						// amount scaled by 1000: mPackageAmount "50" becomes "50000". parseInt
						// gets a valid number because mPackageAmount is only ever "0" or set from
						// an int.
						String[] param = { token, mTransactionIdMomo, mBillId, mUsername, "" + Integer.parseInt(mPackageAmount) * 1000 };
						// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the
						// task in parallel rather than on the serial default executor; the older
						// path passes only the token.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
						} else {
							new RequestToServerAsyncTask(mAct, this).execute(token);
						}
					} else {
						Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
					}
				} else if (intent.getIntExtra("status", -1) == -1) {
					/**
					 * Phiên bản MoMo đang xài cho tính năng thanh toán của đối
					 * tác không hợp lệ
					 */
					Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
				} else {
					/**
					 * Các trạng thái lỗi khác do MoMo trả về
					 */
					Toast.makeText(mAct, (intent.getStringExtra("message") != null) ? intent.getStringExtra("message") : getString(R.string.not_receive_info),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
		}
	}

}
