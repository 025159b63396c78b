/*
 * Static bridge between the game and the account and payment SDK reached through SDKHelper, with
 * results reported through PlatformSuccessCallback. platformInitialize sets sandbox mode and the
 * SDK context, then registers the close observer and the notification listener. After that, resume
 * re-binds the context and pause and resume toggle isActivityActive. The login, profile, purchase
 * and wallet flows each park their callback in a static field. The shared close observer can then
 * send onCancel or onDismiss if the SDK screen closes first, and each flow clears its own field
 * when its result arrives. Several results are held back by WaitHandler, which polls every 100 ms
 * until the activity is active again.
 */
package jp.obtarel.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotCrittercism;
import jp.obtarel.dot.DotLoginSession;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.hanoi.pn.RemoteNotification;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;

public class PlatformProxy
{
    private static final String TAG = "PlatformProxy";
    
    private static final int iconListViewTag = 123456789;

    public static void loadLibrary() {
    }
    
    public static boolean isJP() {
        return true;
    }
    
	public static boolean isVN() {
		return true;
	}

    public static boolean isJP_IGR() {
        return false;
    }

    /**
     * Set true only at the end of platformInitialize and false in destroy, so it tracks those
     * calls rather than any state inside the SDK.
     */
    private static boolean _init = false;
    public static boolean isInitialized() {
        return _init;
    }

    public static void platformInitialize(final Activity activity, final int adNetwork, final ServerType serverType, final String crittercismId, final String platformId, final String platformSecret, final String apnsSenderId, final boolean isRotationGameRepair) {
    	// Sandbox mode is on only for SERVERTYPE_SANDBOX, and it is set before initContext hands
    	// the activity over.
    	SDKHelper.setSandboxMode(serverType == ServerType.SERVERTYPE_SANDBOX);
    	SDKHelper.initContext(activity);
    	
    	addPlatformDashboardObserver();
    	PlatformProxy.setRemoteNotificationListener(activity);
    	_init = true;
    }

    /**
     * Single slot, so a later registration replaces the earlier one; platformLogout passes it null
     * rather than a notification object.
     */
    private static PlatformNotificationCenterCallback _callback = null;
    public static void addObserver_AuthNotifications_UserLogout(PlatformNotificationCenterCallback callback) {
    	_callback = callback;
    }

    /**
     * The callback is parked so the close observer can send onCancel if the login screen closes
     * without a result. A null account means failure, reported as code -1 with the SDK message.
     * Otherwise the role (server id, user id, nickname) is given to the SDK before onSuccess runs.
     */
    public static void platformLogin(Activity activity, final PlatformSuccessCallback callback) {
    	_platformLoginCallback = callback;
    	SDKHelper.showLoginWithCheckAuto(new VegaIDLoginWithAutoLoginListener() {
			@Override
			public void onResult(String message, VegaIDAccountObject accountObject,
					SDKHelper.VegaIDLoginType loginType) {
				DotCrittercism.Log.i("platformproxy", "platformLogin: " + message + "|" + accountObject + "|" + loginType);
				// Cleared before any dispatch so that a later close of the SDK screen does not
				// also send onCancel to this callback.
				_platformLoginCallback = null;
				if(accountObject != null) {
					PlatformUser user = new PlatformUser(accountObject);
					
					SDKRoleObject role = new SDKRoleObject();
			        role.setServerId(AppConfig.getServerId());
			        role.setRoleId(user.getId());
			        role.setRoleName(user.getNickname());
					SDKHelper.setRole(role);
					
					DotCrittercism.Log.i("platformproxy", "onLoginComplete");
					callback.onSuccess(user);
				} else {
					DotCrittercism.Log.i("platformproxy", "onLoginError");
		    		callback.onError(new PlatformError(-1, message));
	    		}
			}
		});
    }

    private static PlatformSuccessCallback _platformLoginCallback = null;
    public static void setPlatformProxyListener(final Activity activity, final PlatformSuccessCallback callback) {
            setRalnevanPlatformListener(activity, callback);
            DotCrittercism.Log.i("platformproxy", "platformLogin");
    }

    private static void setRalnevanPlatformListener(final Activity activity, final PlatformSuccessCallback callback) {
    }

    /**
     * Runs synchronously: SDK logout, then the logout observer if one is set, then onSuccess. The
     * callback must not be null.
     */
    public static void platformLogout(Activity activity, PlatformSuccessCallback callback) {
        SDKHelper.doLogout();
        if(_callback != null) {
        	_callback.onPlatformNotificationReceived(null);
        }
        
        callback.onSuccess();
    }

    public static void platformContact() {
    }

    public static void platformLegal() {
    }

    public static void start(Activity activity) {
    }

    public static void pause(Activity activity) {
    	// While false, every WaitHandler-deferred completion keeps re-polling instead of running.
    	isActivityActive = false;
    }

    public static void resume(Activity activity) {
    	// The context is re-bound on every resume so the SDK works with the activity currently in
    	// front.
    	SDKHelper.initContext(activity);
    	isActivityActive = true;
    }

    public static void stop(Activity activity) {
    }

    public static void restart(Activity activity) {
    }

    /**
     * Undoes platformInitialize: the close observer is dropped, the SDK context is cleaned, and
     * isInitialized turns false until the next platformInitialize.
     */
    public static void destroy(Activity activity) {
    	removePlatformDashboardObserver();
    	SDKHelper.cleanContext();
    	_init = false;
    }

    public static void userUpgrade(Activity activity, PlatformSuccessCallback callback) {
    }

    public static void getCurrentUser(final PlatformSuccessCallback callback) {
    	SDKHelper.getAccountInfo(new OnVegaIDGetAccountInfoListener() {
			@Override
			public void onReceived(int status, String errorCode, VegaIDAccountObject accountObject) {
				// A status of 0 is success. Any other status becomes the error code, with the
				// SDK's error string as the description.
				if(status == 0) {
					callback.onSuccess(new PlatformUser(accountObject));
				} else {
		    		callback.onError(new PlatformError(status, errorCode));
				}
			}
		});
    }

    public static void registerForRemoteNotification() {
    	// All three notification calls act on Dot.getAppController() rather than on an activity
    	// passed in; failures are reported as code -1 with the Error's message.
    	RemoteNotification.registerForRemoteNotification(Dot.getAppController());
    }

    public static void getRemoteNotificationsEnabled(final PlatformSuccessCallback callback) {
    	RemoteNotification.getRemoteNotificationsEnabled(Dot.getAppController(), new RemoteNotification.IGetRemoteNotificationsEnabledCallback() {
            @Override
            public void onSuccess(boolean isEnabled) {
            	callback.onSuccess(isEnabled);
            }
            
            @Override
            public void onError(Error error) {
            	callback.onError(new PlatformError(-1, error.getMessage()));
            }
        });
    }

    public static void setRemoteNotificationsEnabled(boolean enabled, final PlatformSuccessCallback callback) {
    	RemoteNotification.setRemoteNotificationsEnabled(Dot.getAppController(), enabled, new RemoteNotification.ISetRemoteNotificationsEnabledCallback() {
            @Override
            public void onSuccess() {
            	callback.onSuccess();
            }
            
            @Override
            public void onError(Error error) {
            	callback.onError(new PlatformError(-1, error.getMessage()));
            }
        });
    }

    /**
     * The dashboard listener is told the SDK screen opened. Only a LOGOUT account update acts;
     * other update types are ignored. A close without logout reaches the callback as onDismiss
     * through the close observer.
     */
    public static void openUserProfile(Activity activity, String UserId, final PlatformSuccessCallback callback) {
    	_openUserProfileCallback = callback;
    	if (_dashboardListener != null) {
    		_dashboardListener.onReceiveDashboardOpen();
    	}
    	SDKHelper.showAccountInfo(new OnVegaIDShowAccountInfoListener()
		{
			@Override
			public void onChanged(String message, VegaIDAccountObject vegaIDAccountObject, SDKHelper.VegaIDUpdateAccountType updateAccountType)
			{
				if (updateAccountType == SDKHelper.VegaIDUpdateAccountType.LOGOUT) {
					// Deferred until the activity is active. The callback is then sent onSuccess
					// at most once and cleared, and the login session is ended even if no callback
					// remains.
					new WaitHandler(new OnWaitCheck() {
							@Override
							public boolean call() {
								return isActivityActive;
							}}, new OnWaitComplete() {
								@Override
								public void call() {
									if(_openUserProfileCallback != null) {
										_openUserProfileCallback.onSuccess();
										_openUserProfileCallback = null;
									} 
									DotLoginSession.didLogout(Dot.getAppController());
								}
							}, 100);
				} 
			}
		});
    }

    private static PlatformSuccessCallback _openUserProfileCallback = null;
    public static void continueTransaction(Activity activity, String transactionKey, PlatformSuccessCallback callback) {
    }

    /**
     * Prices only the first entry of items: amount = item.price × quantity × the rate_recharge
     * integer resource. For example, price 100, quantity 2 and rate 10 give 2000. The
     * rate_recharge resource and a non-empty items array are required, or the lookups throw.
     */
    public static void continueTransaction(Activity activity, String transactionKey, JSONObject transactionData, final PlatformSuccessCallback callback) {
    	_continueTransactionCallback = callback;
    	
    	Resources res = activity.getResources();
    	int rate_recharge = res.getInteger(res.getIdentifier("rate_recharge", "integer", activity.getPackageName()));
    	
    	JSONObject json = transactionData.optJSONArray("items").optJSONObject(0);
		int quantity = json.optInt("quantity");
		json = json.optJSONObject("item");
		int amount = json.optInt("price") * quantity * rate_recharge;
		
		SDKProductObject mPro = new SDKProductObject();
		// The product id is the transaction key with the item id appended, so key "abc" and id "7"
		// give "abc7".
		mPro.setProductId(transactionKey + json.optString("id"));
		mPro.setProductName(json.optString("name"));
		mPro.setProductRequestPrice(amount);
		mPro.setProductType("1");
		
		SDKHelper.showPurchaseItem(mPro, new OnVegaIdPaymentListener()
		{
			@Override
			public void onPayment(final int errorCode, final String errorString, SDKHelper.VegaIDPaymentWay paymentWay, int money)
			{
				DotCrittercism.Log.i("platformproxy", "continueTransaction: " + errorCode + "|" + errorString + "|" + paymentWay + "|" + money);
				// Cleared at once so a close that follows the payment result does not also send
				// onCancel.
				_continueTransactionCallback = null;
				new WaitHandler(new OnWaitCheck() {
					@Override
					public boolean call() {
						return isActivityActive;
					}}, new OnWaitComplete() {
						@Override
						public void call() {
							// The error code is read inside the deferred completion; it was
							// captured as final, so it is the value from this payment result. An
							// error code of 0 is success and yields the transaction key back.
							if (errorCode == 0) {
								callback.onSuccess(new PlatformTransaction(transactionKey));
							} else {
								callback.onError(new PlatformError(errorCode, errorString));
					    	}
						}
					}, 100);
			}
		});
    }

    private static PlatformSuccessCallback _continueTransactionCallback = null;
    /**
     * Sends a GET with basic auth to the cancel URL, carrying transactionId and code. Only a JSON
     * body with success true yields onSuccess. A false or absent flag, an unparsable body or a
     * failed request all yield code -1 "cancel transaction error".
     */
    public static void cancelTransaction(String transactionKey, int errorCode, Dot dot, final PlatformSuccessCallback callback) {
    	final String transactionId = transactionKey;
    	RequestParams params = new RequestParams();
        params.put("transactionId", transactionKey);
        params.put("code", String.valueOf(errorCode));

        if(Log.isShowDebugLog()) {
            Log.v(TAG, "Url: _cancelTransaction");
            Log.v(TAG, "params: " + params.toString());
        }
        
        AsyncHttpClient client = NetworkUtil.createAsyncHttpClientWithBasicAuth(dot);
        client.get(AppConfig.getCancelTransactionURL(), params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean result = json.optBoolean("success");
                    if(result == true) {
                        callback.onSuccess(new PlatformTransaction(transactionId));
                    }else {
                        callback.onError(new PlatformError(-1, "cancel transaction error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are routed into onFailure so there is a single error path.
                    onFailure(e, "");
                }
            }
            
            @Override
            public void onFailure(Throwable e, String response) {
                callback.onError(new PlatformError(-1, "cancel transaction error"));
            }
            
        });
    }

    public static void cancelTransaction(String transactionKey, final PlatformSuccessCallback callback) {
    	
    }

    /**
     * Every wallet result, whatever its status or amount, dismisses the dashboard listener and
     * ends in a plain onSuccess.
     */
    public static void openBankDialog(Activity activity, final PlatformSuccessCallback callback) {
    	_openBankDialogCallback = callback;
    	
    	if (_dashboardListener != null) {
    		_dashboardListener.onReceiveDashboardOpen();
    	}
		SDKHelper.showRechargeWalletVxu(new VegaIDRechargeVxuListener() {
			@Override
			public void onResult(int status, String errorDes,
					SDKHelper.VegaIDPaymentWay paymentWay, int amount) {
				if (_dashboardListener != null) {
    				_dashboardListener.onReceiveDashboardDismiss();
    			}
				// Cleared so the close observer does not also send onDismiss for this dialog.
				_openBankDialogCallback = null;
				callback.onSuccess();
			}});
    }

    private static PlatformSuccessCallback _openBankDialogCallback;
    public static void getBalance(final PlatformSuccessCallback callback) {
    	SDKHelper.getBalance(new VegaIDGetBalanceListener() {
			@Override
			public void onResult(int status, String description, int balance) {
				// A status of 0 passes the balance through the int overload of onSuccess;
				// otherwise the status and description become the error.
				if(status == 0) {
					callback.onSuccess(balance);
				} else {
					callback.onError(new PlatformError(status, description));
				}
			}});
    }

    public static void getBalanceButton(Activity activity, WGFViewRect rect, PlatformSuccessCallback callback) {
        // Only the size of the rect is kept; the origin is always 0,0. The button is returned
        // synchronously.
        Rect jrect = new Rect(0, 0, rect.width, rect.height);
        PlatformBalanceButton balanceButton = new PlatformBalanceButton(activity, jrect);
        balanceButton.setClickable(true);
        callback.onSuccess(balanceButton);
    }

    /**
     * The label is the wallet balance drawn in white (the caller tints it) on a clear image the
     * rect's height and the text's width, handed on as a PNG data URL.
     */
    public static void getBalanceLabel(Activity activity, final WGFViewRect rect, final PlatformSuccessCallback callback) {
    	SDKHelper.getBalance(new VegaIDGetBalanceListener() {
			@Override
			public void onResult(int status, String description, int balance) {
				if (status != 0) {
					callback.onError(new PlatformError(status, description));
					return;
				}
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				// Text size and baseline are both 0.8 of the rect height. A height of 50, for
				// example, gives 40 px text on baseline y=40, leaving 10 px for descenders.
				paint.setTextSize(rect.height * 0.8f);
				String text = String.valueOf(balance);
				// The width is the measured text width rounded up, so 37.2 px becomes 38. The rect
				// height must be positive, since createBitmap rejects a zero dimension.
				Bitmap image = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)), rect.height, Bitmap.Config.ARGB_8888);
				new Canvas(image).drawText(text, 0, rect.height * 0.8f, paint);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.PNG, 100, png);
				// NO_WRAP keeps the base64 on one line, so the data URL has no line breaks inside
				// it.
				callback.onSuccess("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
			}});
    }

    public static void showCommunity(Activity activity, PlatformSuccessCallback callback) {
    }

    public static void authorizeToken(String accessToken, PlatformSuccessCallback callback) {
    }

    public static String getMarketCode() {
    	return "googleplay";
	}

    public static String getSdkVersion() {
        return "";
    }

    public static void facebookPublishInstallAsync(Context context, String facebookAppId) {
    
    }

    /**
     * The activity must be a Dot, or the cast fails when a notification arrives. While it is
     * paused, the notification is shown in the status bar and flagged as sent to the OS; otherwise
     * it is only flagged as not sent.
     */
    public static boolean setRemoteNotificationListener(final Activity activity) {
        RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                Dot appController = (Dot)activity;
                if (appController.isPaused()) {
                    RemoteNotification.displayStatusBarNotification(context, intent);
                    appController.setWasSentToOS(true);
                } else {
                    appController.setWasSentToOS(false);
                }
            }
        });
        return true;
    }
    
    // login helper
    public static void easyLoginInput(String mailAddress, String hashedPassWord, int lastLoginMode, PlatformSuccessCallback callback) {
    }

    // delegate callback
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void sendAdCustomEvent(String eventName, PlatformSuccessCallback callback) {
    }
    
    public static void showAdIconListView(final Activity activity, int frameID, String params, PlatformSuccessCallback callback) {
        // nop
    }

    public static void hideAdIconListView(final Activity activity) {
        // nop
    }

    public static void showAdPopupDialog(final Activity activity, int rank, PlatformSuccessCallback callback) {
    }

    public static void showAdOfferwall(final Activity activity, final int paramInt, String extraData1, String extraData2, String device, PlatformSuccessCallback callback) {
    }

    public static void checkLoginStatus() {
    }

    /**
     * Starts false, so deferred completions wait for the first resume even if the SDK answers
     * earlier.
     */
    private static boolean isActivityActive = false;
    public static void addPlatformBalanceUpdateObserver(final PlatformSuccessCallback callback) {
    }

	private static OnCloseSDKListener _observer = null;
	/**
	 * Replaces any earlier observer. A close flagged as from a different device ends the login
	 * session. Any other close dismisses the dashboard listener and resolves each parked flow,
	 * with onCancel for login and purchase and onDismiss for profile and wallet. Each slot is
	 * cleared so each pending callback is resolved at most once.
	 */
	public static void addPlatformDashboardObserver() {
		_observer = new OnCloseSDKListener()
		{
			@Override
			public void onClose(final boolean fisDifferentDevice)
			{
				new WaitHandler(new OnWaitCheck() {
					@Override
					public boolean call() {
						return isActivityActive;
					}}, new OnWaitComplete() {
						@Override
						public void call() {
		    				if (fisDifferentDevice) {
		    					DotLoginSession.didLogout(Dot.getAppController());
		    				} else {
				    			if (_dashboardListener != null) {
		            				_dashboardListener.onReceiveDashboardDismiss();
				    			}
		    					if(_platformLoginCallback != null) {
		    						_platformLoginCallback.onCancel();
		    						_platformLoginCallback = null;
		    					}
		    					if(_openUserProfileCallback != null) {
		    						_openUserProfileCallback.onDismiss();
		    						_openUserProfileCallback = null;
		    					}
		    					if(_continueTransactionCallback != null) {
		    						_continueTransactionCallback.onCancel();
		    						_continueTransactionCallback = null;
		    					}
		    					if(_openBankDialogCallback != null) {
		    						_openBankDialogCallback.onDismiss();
		    						_openBankDialogCallback = null;
		    					}
		    				}
		            	}
					}, 100);
			}
		};
		
		SDKHelper.setOnCloseSDKListener(_observer);
	}

	public static void removePlatformBalanceUpdateObserver() {
		
	}
	
	public static void removePlatformDashboardObserver() {
		// Only unregisters from the SDK when this class had registered an observer.
		if(_observer != null) {
			SDKHelper.setOnCloseSDKListener(null);
            _observer = null;
        }
	}
	
	private static PlatformDashboardListener _dashboardListener = null;
	/**
	 * Registers the close observer if it is missing, so the listener receives dismiss events even
	 * without platformInitialize. Any exception is reported as code 0 with the exception text.
	 */
	public static void setPlatformDashboardListener(PlatformDashboardListener listener, PlatformSuccessCallback callback) {
        try {
            if (_observer == null) {
            	addPlatformDashboardObserver();
            }
            _dashboardListener = listener;
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(new PlatformError(0, e.toString()));
        }
    }
	
	public static void resetPlatformDashboardListener() {
		if(_dashboardListener != null) {
			_dashboardListener = null;
		}
	}
	
    public static void openPlayerInviter(String appName, String pushMessage, PlatformSuccessCallback callback) {
    }
    
    // Re-polls the check every interval and runs the completion once it passes.
    private static class WaitHandler
	{
		/**
		 * The Handler binds to the constructing thread's Looper, so construction needs a thread
		 * with a Looper. The first check runs one interval later even if it would already pass,
		 * for example after 100 ms. Polling has no limit.
		 */
		public WaitHandler(final OnWaitCheck onWaitCheck, final OnWaitComplete onWaitComplete, final long interval)
		{
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if (onWaitCheck.call()) {
						onWaitComplete.call();
					} else {
						// Reposts the same Runnable, so the wait lasts until the check passes or
						// the Looper stops.
						handler.postDelayed(this, interval);
					}
				}
			}, interval);
		}
	}
    /**
     * Predicate polled by WaitHandler; all callers here return isActivityActive.
     */
    interface OnWaitCheck {
		public boolean call();
	}
	interface OnWaitComplete {
		public void call();
	}
}
