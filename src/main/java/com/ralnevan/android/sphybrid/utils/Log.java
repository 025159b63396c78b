/*
 * Wraps android.util.Log behind per-level switches and a process-wide output setting, and adds
 * helpers for android.os.Debug tracing, heap dumps and counters. Each v, d, i, w and e method
 * prints only when its level switch is on and logLocation is not printLog_None. printLog_Local and
 * printLog_Remote both write to android.util.Log. isShowDebugLog lets callers skip building
 * messages when output is off. The tracing helpers share static counters that number their output
 * files, so start and stop calls must be paired in order.
 */
package com.ralnevan.android.sphybrid.utils;

import android.os.Debug;

import java.io.IOException;

public class Log {

    /**
     * Defaults to local output; setDebugLogFlag replaces it for the whole process.
     */
    private static printLocation logLocation = printLocation.printLog_Local;
    /**
     * Level switches. Nothing in this class changes them, so v and d never print, and i, w and e
     * print unless logLocation is printLog_None.
     */
    private static boolean VERBOSE = false;
    private static boolean DEBUG    = false;
    private static boolean INFO     = true;
    private static boolean WARN     = true;
    private static boolean ERR      = true;
    

    
    /**
     * Suffix for load-URL trace file names, raised after each stopLoadURLTracing.
     */
    public static int 	flg_loadURL 		= 0;
    /**
     * Suffix shared by method traces, native trace stops and heap dumps; stopMethodTracing and
     * stopNativeTracing both raise it.
     */
    public static int 	flg_MethodProfile 	= 0;
	public enum printLocation{
		printLog_None,
		printLog_Local,
		printLog_Remote
	} 
	
	public static void setDebugLogFlag(printLocation flg){
		logLocation = flg;
	}
	
	/**
	 * True for both printLog_Local and printLog_Remote. It does not check the level switches, so a
	 * Log.d call guarded by it still prints nothing while DEBUG is false.
	 */
	public static boolean isShowDebugLog(){
		return (logLocation != printLocation.printLog_None);
	}

    /**
     * Every logging overload follows the same pattern: check the level switch first, then
     * logLocation, where the None case drops the message.
     */
    public static void v(String t, String m) {
    	if(VERBOSE){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.v(t, m);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.v(t, m);      	
    			break;
    		}
    	}
    }

	
    public static void v(String t, String m, Throwable w) {
    	if(VERBOSE){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.v(t, m, w);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.v(t, m, w);      	
    			break;
    		}
    	}
    }
    
    
	public static void d(String t, String m) {
    	if(DEBUG){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.d(t, m);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.d(t, m);      	
    			break;
    		}
    	}
    }
	

    public static void d(String t, String m, Throwable w) {
    	if(DEBUG){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.d(t, m, w);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.d(t, m, w);      	
    			break;
    		}
    	}
    }
	
    
    public static void i(String t, String m) {
    	if(INFO){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.i(t, m);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.i(t, m);      	
    			break;
    		}
    	}
	}
	

    public static void i(String t, String m, Throwable w) {
    	if(INFO){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.i(t, m, w);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.i(t, m, w);      	
    			break;
    		}
    	}
    }
    
    
    public static void w(String t, String m) {
    	if(WARN){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.w(t, m);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.w(t, m);      	
    			break;
    		}
    	}
	}
	

    public static void w(String t, String m, Throwable w) {
    	if(WARN){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.w(t, m, w);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.w(t, m, w);      	
    			break;
    		}
    	}
    }
    
    
    public static void e(String t, String m) {
    	if(ERR){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.e(t, m);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.e(t, m);      	
    			break;
    		}
    	}
	}
	

    public static void e(String t, String m, Throwable w) {
    	if(ERR){
    		switch(logLocation){
    		case printLog_None:
    			break;
    			
    		case printLog_Local:
    			android.util.Log.e(t, m, w);
    			break;
    			
    		case printLog_Remote:
    			android.util.Log.e(t, m, w);      	
    			break;
    		}
    	}
    }    

    //memory infomation

    public static void startMethodTracing(){
        // The file name ends with the counter, so the first trace uses suffix 0 and the next one,
        // after stopMethodTracing, uses suffix 1.
        Debug.startMethodTracing("kickmotorMethod" + flg_MethodProfile);
    }
    
    public static void stopMethodTracing(){
        Debug.stopMethodTracing();
        flg_MethodProfile++;
    }
    
    public static void startLoadURLTracing(){
        Debug.startMethodTracing("kickmotorLoadURL" + flg_loadURL);
    }
    
    public static void stopLoadURLTracing(){
        // Stops whichever method trace is active, including one begun by startMethodTracing.
        Debug.stopMethodTracing();
        flg_loadURL++;
    }
    
    public static void startNativeTracing(){
        Debug.startNativeTracing();
    }
    
    public static void stopNativeTracing(){
        Debug.stopNativeTracing();
        // Raises the method-trace counter, so a heap dump taken after a native trace uses the next
        // suffix.
        flg_MethodProfile++;
    }
    
    public static void dumpHprofData() throws IOException{
        // Uses the current suffix without raising it, so two dumps with no stop call in between
        // write the same file name.
        Debug.dumpHprofData("kickmotorProfile" + flg_MethodProfile);
    }
    
    public static void getResulrofProfile(){
        // Writes through android.util.Log.e directly, so these lines appear regardless of ERR and
        // logLocation.
        android.util.Log.e("kickmotor_profile", "getBinderDeathObjectCount::" + Debug.getBinderDeathObjectCount());
        android.util.Log.e("kickmotor_profile", "getBinderLocalObjectCount::" + Debug.getBinderLocalObjectCount());
        android.util.Log.e("kickmotor_profile", "getBinderProxyObjectCount::" + Debug.getBinderProxyObjectCount());
        android.util.Log.e("kickmotor_profile", "getBinderReceivedTransactions::" + Debug.getBinderReceivedTransactions());
        android.util.Log.e("kickmotor_profile", "getBinderSentTransactions::" + Debug.getBinderSentTransactions());
        android.util.Log.e("kickmotor_profile", "getGlobalAllocCount::" + Debug.getGlobalAllocCount());
        android.util.Log.e("kickmotor_profile", "getGlobalAllocSize::" + Debug.getGlobalAllocSize());
        android.util.Log.e("kickmotor_profile", "getGlobalClassInitCount::" + Debug.getGlobalClassInitCount());
        android.util.Log.e("kickmotor_profile", "getGlobalClassInitTime::" + Debug.getGlobalClassInitTime());
        android.util.Log.e("kickmotor_profile", "getGlobalExternalAllocCount::" + Debug.getGlobalExternalAllocCount());
        android.util.Log.e("kickmotor_profile", "getGlobalExternalAllocSize::" + Debug.getGlobalExternalAllocSize());
        android.util.Log.e("kickmotor_profile", "getGlobalExternalFreedCount::" + Debug.getGlobalExternalFreedCount());
        android.util.Log.e("kickmotor_profile", "getGlobalExternalFreedSize::" + Debug.getGlobalExternalFreedSize());
        android.util.Log.e("kickmotor_profile", "getGlobalFreedCount::" + Debug.getGlobalFreedCount());
        android.util.Log.e("kickmotor_profile", "getGlobalFreedSize::" + Debug.getGlobalFreedSize());
        android.util.Log.e("kickmotor_profile", "getGlobalGcInvocationCount::" + Debug.getGlobalGcInvocationCount());
        android.util.Log.e("kickmotor_profile", "getLoadedClassCount::" + Debug.getLoadedClassCount());
    }
    
    /**
     * A single counter shared by the process; constructInstructionCount must run before
     * showInstructionCount.
     */
    static Debug.InstructionCount icount = new Debug.InstructionCount();
    
    public static void constructInstructionCount(){
        icount.resetAndStart();
    }
    
    public static void showInstructionCount(){
        // Prints only when collect returns true.
        if (icount.collect()) {
            // Goes to System.out and bypasses this class's level checks.
            System.out.println("Total instructions executed: "
                                  + icount.globalTotal());
            System.out.println("Method invocations: "
                                  + icount.globalMethodInvocations());
        }        
    }
    
    public static void showMemoryInfo(){
    }
}
