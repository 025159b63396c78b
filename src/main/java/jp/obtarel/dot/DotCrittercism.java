/*
 * Wraps Crittercism crash reporting behind the isEnable flag. enable initializes the library only
 * for a non-empty app ID and attaches an OpenUDID value as metadata; every other call does nothing
 * until then. enterFunction and exitFunction leave a breadcrumb naming the calling method, and the
 * nested Log class forwards to the shared logger while also recording each message as a
 * breadcrumb.
 */
package jp.obtarel.dot;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dot内「Crittercism」専用のクラス
 *
 */
public class DotCrittercism {
    public static boolean useCrittercism = true;
    public static boolean isEnable = false;
    public static String customVersionName = "3.6.1";
    
    public static void enable(final Context context, final String appID){
        if(appID != null && !appID.isEmpty()){
            CrittercismConfig crittercismConfig = new CrittercismConfig();
            crittercismConfig.setCustomVersionName(customVersionName);
            crittercismConfig.setLogcatReportingEnabled(true);
            Crittercism.initialize(context, appID);
            
            // The flag is set before setUDID, which does nothing unless it is true.
            isEnable = true;
            setUDID(context);
        }
    }
    
    public static void setNickName(String nickName){
        if(isEnable){
            Crittercism.setUsername(nickName);
        }
    }
    
    private static void setUDID(Context context){//OpenUDIDをCritterismのメタデータに設定
    	if(isEnable){
    		JSONObject json = new JSONObject();
            // A JSONException leaves the metadata unset without failing enable.
            try { String OpenUDID = OpenUDID2.getOpenUDID(context);
            	json.put("udid", OpenUDID);
                Crittercism.setMetadata(json);
            } catch (JSONException e) {}
    	}
    }
    
    /*
     * ログを遺しておく
     */
    public static void leaveBreadcrumb(String breadCrumb){
        if(isEnable){
            Crittercism.leaveBreadcrumb(breadCrumb);
        }
    }
    
    public static void enterFunction(){
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        if(stackTraceElement.length > 3)
        {
            // Frame 3 is taken as the method that called enterFunction; on a shorter stack no
            // breadcrumb is left.
            final StackTraceElement trace = stackTraceElement[3];
            leaveBreadcrumb(trace.getClassName() + "." + trace.getMethodName());
        }
    }
    
    public static void exitFunction(){
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        if(stackTraceElement.length > 3)
        {
            final StackTraceElement trace = stackTraceElement[3];
            // Same frame as enterFunction, with ":Exit" appended to the class and method name.
            leaveBreadcrumb(trace.getClassName() + "." + trace.getMethodName() + ":Exit");
        }
    }
    
    public static void crushTest(){
        String string = null;
        string.charAt(2);
    }
    
    public static class Log {  
        public static void i(String tagStr, String subTagStr){
            if (com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
                com.ralnevan.android.sphybrid.utils.Log.i(tagStr, subTagStr);
            }
            // The breadcrumb, in the form "I:tag:message", is left whether or not debug logging is
            // on; leaveBreadcrumb drops it only while Crittercism is not enabled.
            leaveBreadcrumb("I:" + tagStr + ":" + subTagStr);
        }
        public static void d(String tagStr, String subTagStr){
            if (com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
                com.ralnevan.android.sphybrid.utils.Log.d(tagStr, subTagStr);
            }
            leaveBreadcrumb("D:" + tagStr + ":" + subTagStr);
        }
        public static void w(String tagStr, String subTagStr){
            if (com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
                com.ralnevan.android.sphybrid.utils.Log.w(tagStr, subTagStr);
            }
            leaveBreadcrumb("W:" + tagStr + ":" + subTagStr);
        }
        public static void e(String tagStr, String subTagStr){
            if (com.ralnevan.android.sphybrid.utils.Log.isShowDebugLog()){
                com.ralnevan.android.sphybrid.utils.Log.e(tagStr, subTagStr);
            }
            leaveBreadcrumb("E:" + tagStr + ":" + subTagStr);
        }
    }
}
