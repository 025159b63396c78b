/*
 * Runs an in-app purchase requested by window.sphybrid.purchaseItem as a chain of asynchronous
 * steps. execute masks the view and shows a progress dialog, then createTransaction asks the game
 * server to create a transaction. A reply with success true passes the transaction id to
 * PlatformProxy.continueTransaction, using the transactionData variant when PlatformProxy.isVN()
 * is true. Platform success leads to closeTransaction, a second server request; platform error or
 * cancel calls cancelTransaction. Each path ends in notifyComplete, which undoes the mask and
 * dialog, refreshes the balance button and dispatches the result to the page callback.
 */
package com.ralnevan.android.sphybrid.command;

import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.Log;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseItemCommand implements Command {
	private static String TAG = PurchaseItemCommand.class.getSimpleName();
	
	/**
	 * Sent to the page as errorCode for every failure other than a platform cancel.
	 */
	public static int ERROR_CODE_PURCHASING_FAILED = 10002;
  /**
   * Reported when the platform signals a cancel; the transactionData path also passes it to
   * cancelTransaction.
   */
  public static int ERROR_CODE_PURCHASING_CANCELED = 10003;

  /**
   * Replaced on every execute with a client built by NetworkUtil with basic auth; the create and
   * close requests of one purchase share it.
   */
  private AsyncHttpClient client;
  
  /**
   * Shared across steps: shown on execute, dismissed before the platform UI, shown again for the
   * close step and dismissed in notifyComplete.
   */
  private ProgressDialog mDialog;
  /**
   * Held per instance from execute to notifyComplete, so one purchase runs at a time.
   */
  private String callbackId;
  
  private Dot activity;
  
  @Override
  public String getName() {
  	return "/purchase_item";
  } 

  @Override
  public String getJSInterface() {
    // The two paths are inserted into the URL without encoding, so they must not contain "&" or
    // "=", which parseFragment splits on. billingParams is JSON-encoded and then URI-encoded, so
    // it arrives as decoded JSON text. resultString is set on both outcomes, so it is an empty
    // string on error.
    return "(function(){" + 
           "window.sphybrid.purchaseCallback = document.createElement('div');" +
           "window.sphybrid.purchaseItem = function(createTransactionPath, closeTransactionPath, billingParams, callback){" + 
           "  var callbackId = window.sphybrid.callbackRegistry.length;" + 
           "  window.sphybrid.callbackRegistry[callbackId] = callback;" +
           "  location.href=\"sphybrid://" + getName() + "#create_transaction_path=\" + createTransactionPath + " +
           "\"&close_transaction_path=\" + closeTransactionPath + " + 
           "\"&billing_params=\" + encodeURIComponent(JSON.stringify(billingParams)) + " + 
           "\"&cbid=\" + callbackId;" + 
           "};" +
           "window.sphybrid.purchaseCallback.addEventListener('onPurchaseComplete', function(event) {" +
           "  window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error, event.resultString);" +
           "}, false);" +
           "window.sphybrid.purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description, resultString){" +
           " var onCompleteEvent = document.createEvent(\"Event\");" +
           " onCompleteEvent.initEvent(\"onPurchaseComplete\", true, true);" +
           " onCompleteEvent.callbackId = callbackId;" +
           " if(errorCode){" +
           "  onCompleteEvent.error = {};" +
           "  onCompleteEvent.error.errorCode = errorCode;" +
           "  onCompleteEvent.error.description = description;" +
           " } else {" +
           "  onCompleteEvent.error = null;" +
           " }" +
           " onCompleteEvent.resultString = resultString; " + 
           " window.sphybrid.purchaseCallback.dispatchEvent(onCompleteEvent);" +
           "}; " +
           "})();";
  }
  
  @Override
  public void execute(Dot xactivity, Map<String,String> params) {
    activity = xactivity;
    // Created before the network check, so every later step finds a client.
    client = NetworkUtil.createAsyncHttpClientWithBasicAuth(xactivity);

    //mask view
    activity.getGameViewController().addMaskView();
    if (mDialog == null) {
    	mDialog = new ProgressDialog(xactivity);
    	mDialog.setCancelable(false);
    }
    
    mDialog.setMessage("Creating transaction...");
    mDialog.show(); 
    
    //get params
    callbackId = params.get("cbid");

    // With no connection the purchase fails immediately; notifyComplete then removes the mask and
    // dialog that were just shown.
    if (!NetworkUtil.isNetworkConnectedOrConnecting(xactivity)) {
      notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "network connection is unavailable"));
    } else {
      String createTransactionURL = AppConfig.makeGameServerURL(params.get("create_transaction_path"));
      final String closeTransactionURL = AppConfig.makeGameServerURL(params.get("close_transaction_path"));
      final String billingParams = params.get("billing_params");

      if (Log.isShowDebugLog())
        Log.d(TAG, "execute PurchaseItemCommand");

      createTransaction(createTransactionURL, closeTransactionURL, billingParams);
    }
  }
  
  /**
   * Sends billingParams as the itemData parameter of a GET request. The reply must be JSON with a
   * boolean success and, when success is true, a transactionId; under isVN() it also carries a
   * transactionData object.
   */
  public void createTransaction(String createTransactionURL, final String closeTransactionURL, final String billingParams) {
    if (Log.isShowDebugLog())
      Log.v(TAG, "begin createTransaction");
    
    HashMap<String, String> paramMap = new HashMap();
    paramMap.put("itemData", billingParams);
    RequestParams params = new RequestParams();
    for(String key: paramMap.keySet()){
    	params.put(key, paramMap.get(key));
    }
    
    if (Log.isShowDebugLog()) {
    	Log.v(TAG, "Url: " + createTransactionURL);
	    Log.v(TAG, "params: " +  params.toString());
    }		
	    
    client.get(createTransactionURL, params,
               new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
        	try 
          {
	        	JSONObject json = new JSONObject(response);
	        	// optBoolean gives false when the key is missing or not a boolean, so such a reply
	        	// counts as a failure.
	        	boolean success = json.optBoolean("success");
	        	if (!success) {
	        		notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed"));
	        	} else {
	        		// optString gives an empty string when transactionId is missing, and that
	        		// value is still passed on.
	        		final String transactionId = json.optString("transactionId");
	        		if (Log.isShowDebugLog())
	        		    Log.i(TAG, success + ":" + transactionId);
	        		if (PlatformProxy.isVN()) {
	        			// optJSONObject gives null when transactionData is absent or not an
	        			// object.
	        			final  JSONObject transactionData = json.optJSONObject("transactionData");
	        			if (Log.isShowDebugLog())
	        			    Log.i(TAG, success + ":" + transactionId + " | " + transactionData.toString());
	        			continueTransaction(transactionId, transactionData, closeTransactionURL, billingParams);
	        		} else 
	        		    continueTransaction(transactionId, closeTransactionURL, billingParams);
	          }
		    	} catch (JSONException e) {
		        // Sends JSON parse errors into the same failure path, so the page still gets its
		        // callback.
		        onFailure(e, "");
		        e.printStackTrace();
		      }
        }
        
        @Override
        public void onFailure(Throwable throwable, String response) {
          if (Log.isShowDebugLog())
            Log.e(TAG, throwable.toString());
          notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()));
		    }
    });
  }
  
  /**
   * Dismisses the progress dialog before the platform UI appears. On success the close step uses
   * the id of the transaction the platform returns, not the server's. Error cancels with the
   * platform's code, and cancel uses ERROR_CODE_PURCHASING_CANCELED; both then report to the page.
   */
  public void continueTransaction(final String transactionId, final JSONObject transactionData, final String closeTransactionURL, final String billingParams) {
  	mDialog.dismiss();
  	PlatformProxy.continueTransaction(activity, transactionId, transactionData,
      new PlatformSuccessCallback() {
	        @Override
	        public void onSuccess() {
	            // Intentionally unimplemented
	        }

	        @Override
	        public void onSuccess(PlatformTransaction transaction) {
	        	if (Log.isShowDebugLog())
	                Log.v(TAG, "continueTransaction Success:" + transaction.getId());
	            closeTransaction(transaction.getId(), closeTransactionURL, billingParams);
	        }

	        @Override
	        public void onError(PlatformError error) {
	        	if (Log.isShowDebugLog())
	        	    Log.v(TAG, "continueTransaction Error:" + error.toString());
	            cancelTransaction(transactionId, error.getCode());
	            notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
	        }

	        @Override
	        public void onCancel() {
	        	if (Log.isShowDebugLog())
	        	    Log.v(TAG, "continueTransaction cancel");
	            cancelTransaction(transactionId, ERROR_CODE_PURCHASING_CANCELED);
	            notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));
	        }
	    }
  	);
  }
  
  /**
   * Same flow as the transactionData variant, but cancels through the overload that takes no code
   * or activity.
   */
  public void continueTransaction(final String transactionId, final String closeTransactionURL, final String billingParams) {
  	mDialog.dismiss();
  	PlatformProxy.continueTransaction(activity, transactionId,
      new PlatformSuccessCallback() {
	        @Override
	        public void onSuccess() {
	            // Intentionally unimplemented
	        }

	        @Override
	        public void onSuccess(PlatformTransaction transaction) {
	        	if (Log.isShowDebugLog())
	                Log.v(TAG, "continueTransaction Success:" + transaction.getId());
	            closeTransaction(transaction.getId(), closeTransactionURL, billingParams);
	        }

	        @Override
	        public void onError(PlatformError error) {
	        	if (Log.isShowDebugLog())
	        	    Log.v(TAG, "continueTransaction Error:" + error.toString());
	            cancelTransaction(transactionId);
	            notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
	        }

	        @Override
	        public void onCancel() {
	        	if (Log.isShowDebugLog())
	        	    Log.v(TAG, "continueTransaction cancel");
	            cancelTransaction(transactionId);
	            notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));
	        }
	    }
  	);
  }
  
  /**
   * The null check covers a call made without a prior execute. Sends transactionId and itemData;
   * only a JSON reply with success true counts as success, and the raw reply text then becomes the
   * page's resultString.
   */
  public void closeTransaction(final String transactionID, String closeTransactionURL, final String billingParams) {
    if (mDialog == null) {
    	mDialog = new ProgressDialog(activity);
    	mDialog.setCancelable(false);
    }
    
    mDialog.setMessage("Closing transaction...");
    mDialog.show();
    
    if (Log.isShowDebugLog())
        Log.v(TAG, "begin closeTransaction");
    
    HashMap<String, String> paramMap = new HashMap();
    paramMap.put("transactionId", transactionID);
    paramMap.put("itemData", billingParams);
  	RequestParams params = new RequestParams();
    for(String key: paramMap.keySet()){
    	params.put(key, paramMap.get(key));
    }
    
    if (Log.isShowDebugLog()) {
    	Log.v(TAG, "Url: " + closeTransactionURL);
        Log.v(TAG, "Params: " +  params.toString());
    }
    
    client.get(closeTransactionURL, params,
               new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.optBoolean("success");
            if (!success) {
          	  notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, "purchasing item failed"));
            } else {
            	if (Log.isShowDebugLog())
            	    Log.i(TAG, "closeTransaction success: " + success + ":" + transactionID);
            	notifySuccess(response);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            onFailure(e, "");
          }
        } 
        @Override
        public void onFailure(Throwable throwable, String response) {
          if (Log.isShowDebugLog())
            Log.e(TAG, throwable.toString());
          notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()));
        }
    });
  }
  
  /**
   * errorCode is the JS literal null, so the page's error stays null and resultString carries the
   * server reply.
   */
  public void notifySuccess(String resultString) {
      String errorCode = "null";
      String description = "null";
      notifyComplete(errorCode, description, resultString);
  }
  
  public void notifyError(WGFError error) {
  	// Errors report an empty resultString to the page.
  	String resultString = "";
  	notifyComplete(String.valueOf(error.getCode()), error.getDescription(), resultString);
  }

  /**
   * updateBalanceButton runs on success and failure alike. The description and result escape only
   * backslash and single quote before being wrapped in single quotes. Example: callbackId "0",
   * code 10003 and "purchasing canceled" give dispatchCompleteEvent('0',10003,'purchasing
   * canceled','').
   */
  private void notifyComplete(String errorCode, String description, String resultString) {
	  mDialog.dismiss();
	  activity.getGameViewController().removeMaskView();
	  activity.getGameViewController().updateBalanceButton();
	  String escapedResultStrign2 = resultString.replace("\\", "\\\\").replace("'", "\\'");
	  // the description is placed in a single-quoted JS string as well
	  String escapedDescription = description == null ? null : description.replace("\\", "\\\\").replace("'", "\\'");
	  activity.getGameViewController().getWebView().invokeJS(
	          "if(window.sphybrid && window.sphybrid.purchaseCallback) " + 
	          " window.sphybrid.purchaseCallback.dispatchCompleteEvent(" 
	          + quoteJS(callbackId) + "," + errorCode + ",'" + escapedDescription + "','" + escapedResultStrign2 + "');");
  }

  /**
   * Same escaping as the notifications command; here it is applied only to callbackId.
   */
  private static String quoteJS(String value) {
    if (value == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder("'");
    for (char c : value.toCharArray()) {
      if (c == '\\' || c == '\'' || c == '"') {
        sb.append('\\').append(c);
      } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.append('\'').toString();
  }
    
  /**
   * Used by the transactionData path and passes the activity and a code to the platform. The
   * result is only logged, and the caller reports to the page without waiting for it.
   */
  private void cancelTransaction(String transactionId, int code) {
  	PlatformProxy.cancelTransaction(transactionId, code, activity, 
            new PlatformSuccessCallback(){
                @Override
                public void onSuccess(){
                    // use default success method
                }
                @Override
                public void onSuccess(PlatformTransaction transaction){
                    if (Log.isShowDebugLog())
                        Log.d(TAG, "canceled transation : " + transaction.getId());
                }
                @Override
                public void onError(PlatformError error){
                    if (Log.isShowDebugLog())
                        Log.w(TAG, "cancel transaction error");
                }
            }
       );
  }
  
  /**
   * Static overload used by the path without transactionData; its outcome is only logged.
   */
  private static void cancelTransaction(String transactionId) {
  	PlatformProxy.cancelTransaction(transactionId, 
            new PlatformSuccessCallback(){
                @Override
                public void onSuccess(){
                    // use default success method
                }
                @Override
                public void onSuccess(PlatformTransaction transaction){
                    if (Log.isShowDebugLog())
                        Log.d(TAG, "canceled transation : " + transaction.getId());
                }
                @Override
                public void onError(PlatformError error){
                    if (Log.isShowDebugLog())
                        Log.w(TAG, "cancel transaction error");
                }
            }
        
        );
  }
  
}
