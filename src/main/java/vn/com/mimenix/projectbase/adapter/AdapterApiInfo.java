/*
 * Holds a request method, ordered parameters and response data field name (default "data").
 */
package vn.com.mimenix.projectbase.adapter;

import java.util.LinkedHashMap;

public class AdapterApiInfo {
    public String method;
    public LinkedHashMap<String,String> para;
    public boolean haveLimitObset = true;
    public String dataFieldName = "data";
    
}
