/*
 * Collects the settings for one server call through chainable setters and sends it with one of
 * three methods. xRequest hands the raw VegaJsonV1 to its listener, loadObject converts it to one
 * VegaObject through jsonConverter, and loadListObject builds a list with parser and
 * jsonConverter. Each send builds a VegaRequestV1 from the current fields and calls the listener's
 * onStartRequest when a listener is given. It then queues the request through RequestUtil under
 * getRequestTag and returns that tag. Errors reach the listener through getBaseErrorListener from
 * ApiBase.
 */
package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class NewApiBaseV1 extends ApiBase{


    public String methodName;
    public LinkedHashMap<String, String> paras;
    public String requestTag;
    public AddRequestTag addRequestTag;
    public Context ctx;
    /**
     * The field initializer copies VegaRequestV1.data when this object is created, so
     * initBaseField must run first for its name to apply here.
     */
    public String dataName = VegaRequestV1.data;
    /**
     * loadObject and loadListObject use this flag, while xRequest always sends with caching off.
     */
    public boolean needCache = true;
    public LinkedHashMap<String, String> header;
    public JSONConverter jsonConverter;
    public JsonParserV1 parser;
    /**
     * Volley method code, where 0 is GET. For POST the request keeps the parameters out of the URL
     * and sends them in the body.
     */
    public int methodRequest = 0;
    public String baseUrl = "";

    /**
     * paras, header and parser start as null until their setters run. Each setter returns this, so
     * calls can be chained before a send.
     */
    public NewApiBaseV1(String methodName, JSONConverter jsonConverter, Context context, AddRequestTag addRequestTag) {
        this.methodName = methodName;
        this.jsonConverter = jsonConverter;
        this.ctx = context;
        this.addRequestTag = addRequestTag;
    }
    public NewApiBaseV1 setRequestMethod(int requestMethod){
        this.methodRequest = requestMethod;
        return this;
    }

    public NewApiBaseV1 setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NewApiBaseV1 setMethod(String method) {
        this.methodName = method;
        return this;
    }

    public NewApiBaseV1 setPara(LinkedHashMap<String, String> para) {
        this.paras = para;
        return this;
    }

    public NewApiBaseV1 setHeader(LinkedHashMap<String, String> para){
        this.header = para;
        return this;
    }

    public NewApiBaseV1 setAddRequestTag(AddRequestTag addRequestTag){
        this.addRequestTag = addRequestTag;
        return this;
    }

    public NewApiBaseV1 setJsonConverter(JSONConverter jsonConverter){
        this.jsonConverter = jsonConverter;
        return this;
    }

    public NewApiBaseV1 setDataName(String data){
        this.dataName = data;
        return this;
    }

    public NewApiBaseV1 setRequestTag(String tag){
        this.requestTag = tag;
        return this;
    }

    public NewApiBaseV1 setNeedCache(boolean needCache){
        this.needCache = needCache;
        return this;
    }

    public NewApiBaseV1 setJsonParser(JsonParserV1 jsonParser){
        this.parser = jsonParser;
        return this;
    }

    /**
     * Appends each key and its value to the method name in map iteration order, with no
     * separators. For example, "getNews" with {page=1, size=20} gives "getNewspage1size20", and
     * null paras give just "getNews". A null value appends the text "null".
     */
    public static String buildRequestTag(String methodName, HashMap<String, String> paras){
        StringBuilder tag = new StringBuilder(methodName);
        if (paras != null){
            Set<String> listKey = paras.keySet();
            for (String key : listKey){
                tag.append(key + paras.get(key));
            }
        }
        return tag.toString();
    }

    public String xRequest(final XListenerV1 xListener){

        // Passes the response through unconverted; success and message come straight from the
        // VegaJsonV1.
        Response.Listener<VegaJsonV1> onFinish = new Response.Listener<VegaJsonV1>() {
            @Override
            public void onResponse(VegaJsonV1 vegaJsonV1) {
                if (xListener != null){
                    xListener.onFinish(vegaJsonV1.isSuccess(), vegaJsonV1.message, vegaJsonV1);
                }
            }
        };

        VegaRequestV1 vegaRequest = new VegaRequestV1(
                methodRequest,
                methodName,
                dataName,
                paras,
                    true,
                    onFinish,
                getBaseErrorListener(xListener, ctx));

        // The start callback runs before the request is queued, so it comes before any response or
        // error callback.
        if (xListener != null) {
            xListener.onStartRequest();
        }

        String tag = getRequestTag();
        // Overrides the true passed to the constructor, so this send never uses the cache whatever
        // needCache holds.
        vegaRequest.setNeedCache(false);
        vegaRequest.setHeader(header);
        RequestUtil.getInstant().addRequestQueue(vegaRequest, ctx, tag, addRequestTag);
        return tag;
    }

    /**
     * A null or empty requestTag falls back to the tag built from methodName and paras, so two
     * sends with the same method and parameters share a tag.
     */
    public String getRequestTag(){
        String tag = TextUtils.isEmpty(requestTag) ? buildRequestTag(methodName, paras) : requestTag;
        return tag;
    }
    /**
     * Returns the largest of three by compareTo. Only a strictly greater value replaces the
     * current maximum, so ties keep the earlier argument: maximum(3, 7, 7) returns y.
     */
    public <T extends Comparable<T>> T
    maximum(T x, T y, T z) {
        T max = x; // assume x is initially the largest
        if ( y.compareTo( max ) > 0 )
            max = y; // y is the largest
        if ( z.compareTo( max ) > 0 )
            max = z; // now z is the largest
        return max; // returns the largest object
    }

    public String loadObject(final LoadObjectListenerV1 loadObjectListener) {
        // This constructor takes no data name, so the request reads data under VegaRequestV1.data
        // and not under this.dataName.
        VegaRequestV1 vegaRequest = new VegaRequestV1(methodRequest, methodName, paras, getBaseErrorListener(loadObjectListener, ctx));
        vegaRequest.setResponseListener(new Response.Listener<VegaJsonV1>() {
            @Override
            public void onResponse(VegaJsonV1 vegaJsonV1) {
                if (loadObjectListener != null) {
                    if (vegaJsonV1.isSuccess()) {
                        try{
                            // Any exception from the conversion is swallowed. The listener still
                            // gets success true, but with a null object.
                            loadObjectListener.onFinish(true, vegaJsonV1.to(jsonConverter), vegaJsonV1);
                        }catch (Exception ex){
                            loadObjectListener.onFinish(true, null, vegaJsonV1);
                        }
                    }else{
                        // A failed response never reaches the converter and reports a null object.
                        loadObjectListener.onFinish(false, null, vegaJsonV1);
                    }

                }
            }
        });
        vegaRequest.setHeader(header);
        vegaRequest.setNeedCache(needCache);
        if (loadObjectListener != null) {
            loadObjectListener.onStartRequest();
        }
        String tag = getRequestTag();
        RequestUtil.getInstant().addRequestQueue(vegaRequest, ctx, tag, addRequestTag);
        return tag;
    }

    public String loadListObject(final ListObjectRequestListenerV1 listObjectRequestListener) {
        Response.Listener<VegaJsonV1> responseListener = new Response.Listener<VegaJsonV1>() {
            @Override
            public void onResponse(VegaJsonV1 vegaJsonV1) {
                // The list stays null when the response failed; the listener gets the null.
                ArrayList<VegaObject> listObject = null;
                if (listObjectRequestListener != null) {
                    if (vegaJsonV1.isSuccess()){
                        // Empty or missing data gives an empty list rather than null, and the
                        // parser is not called.
                        if (TextUtils.isEmpty(vegaJsonV1.data)){
                            listObject = new ArrayList<>();
                        }else{
                            // The parser is handed to the response before toList, and it is null
                            // unless setJsonParser was called.
                            vegaJsonV1.setJsonParser(parser);
                            listObject = vegaJsonV1.toList(jsonConverter);
                        }
                    }
                    listObjectRequestListener.onFinshRequestListObject(vegaJsonV1.isSuccess(), vegaJsonV1.message, listObject, vegaJsonV1);
                }
            }
        };
        VegaRequestV1 vegaRequest = new VegaRequestV1(methodRequest, methodName, dataName, paras, needCache, responseListener, getBaseErrorListener(listObjectRequestListener, ctx));
        if(listObjectRequestListener != null)
            listObjectRequestListener.onStartRequest();
        vegaRequest.setHeader(header);
        vegaRequest.setNeedCache(needCache);
        String tag = getRequestTag();
        RequestUtil.getInstant().addRequestQueue(vegaRequest, ctx, tag, addRequestTag);
        return tag;
    }
}
