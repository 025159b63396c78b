/*
 * Paging adapter for ListView or GridView that fetches items from an API as rows are shown.
 * getView starts a load when nothing has loaded yet, or when the last item is drawn while
 * canLoadMore holds. loadMoreData then sends a NewApiBase request with the current item count as
 * offset and the page size as limit. The listener appends returned items, and an error or a short
 * page ends paging. Lists show a trailing loading row while more can load; grids hide it and use
 * action bar progress. An empty method name makes the adapter a static list.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ListObjectRequestListener;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

public abstract class EndlessListViewAdapter<T> extends BaseAdapter{
    protected Context ctx;

    /**
     * Row type for the trailing loading row; TYPE_ITEM marks data rows.
     */
    protected static final int TYPE_LOADMORE = 0;

    protected static final int TYPE_ITEM = 1;

    protected static final int TOTAL_TYPE = 2;
    protected OnloadDataCallback loadDataCallback;
    /**
     * Turned off by an error, a short page or an empty method name; only setCanLoadMore turns it
     * back on.
     */
    protected boolean canLoadMore = true;
    protected String methodName;
    protected LinkedHashMap<String, String> para;
    protected LayoutInflater mInflater;
    /**
     * Used both as the request limit and as the threshold for a short page.
     */
    protected int numberItemLoadperpage = 20;
    /**
     * Set when the request reports its start and cleared when it finishes or fails; loadMoreData
     * does nothing while it is set.
     */
    private boolean isLoading = false;
    protected boolean isGridAdapter = false;
    protected String dataName = "data";
    /**
     * False until the first load is started; while it is false and the list is empty, getCount
     * reports one loading row to trigger that load.
     */
    private boolean isInit = false;
    protected DisplayImageOptions options;
    protected ArrayList<T> listObject = new ArrayList<T>();
    private Class<T> type;
    private AddRequestTag addRequestTag;
    public interface OnloadDataCallback {
         void onStartLoad();

         void  onLoadFinish( boolean isSucess, int itemLoaded, VegaJson json);
    }
    public void withLoadDataCallback(OnloadDataCallback loadCallback){
        this.loadDataCallback = loadCallback;
    }

    /**
     * A null list is replaced with an empty one so later size calls cannot fail.
     */
    public void withData(ArrayList<T> listObject){
        this.listObject = listObject;
        if(this.listObject  == null){
            this.listObject = new ArrayList<T>();

        }
    }

    public void withParas(LinkedHashMap<String, String> para){
        this.para = para;
    }
    
    public void setIsGridView(boolean isGridAdapter){
    	this.isGridAdapter = isGridAdapter;
    }

    public void withNumberItemPerpage(int itemPerPage){
        this.numberItemLoadperpage = itemPerPage;
    }

    public void setCanLoadMore(boolean canLoadMore){
        this.canLoadMore = canLoadMore;
    }

    public void setIsInit(boolean isInit){
        this.isInit = isInit;
    }

    public void withNameData(String nameData){
        this.dataName = nameData;
    }
    public void withAddRequestTag(AddRequestTag addRequestTag){
        this.addRequestTag = addRequestTag;
    }


    public EndlessListViewAdapter(Context ctx, String methodName, Class<T> type){
        this.ctx = ctx;
        this.methodName = methodName;
        this.type = type;
        para = new LinkedHashMap<String, String>();
        // Without a method there is nothing to fetch, so paging is off and the adapter counts as
        // initialized.
        if(TextUtils.isEmpty(methodName)){
            canLoadMore = false;
            isInit = true;
        }
    }
    protected  Context getContext(){
        return ctx;
    }

    public void addObject(T object) {
        listObject.add(object);
        notifyDataSetChanged();
    }
    
    /**
     * Matches by reference, not equals, removes only the first match and sends no change
     * notification.
     */
    public void remove(T object) {
    	int j =listObject.size();
        
        for(int i= 0; i<j ;i++){
        	if(	listObject.get(i) == object){
        		listObject.remove(i);
        		break;
        	}
        }
    }

    public void addObject(T object, int position) {
        // Position is clamped: with 3 items, -2 inserts at 0 and 10 appends at 3.
        if(position < 0){
            position = 0;
        }
        if(position >= listObject.size()){
            position = listObject.size();
        }
        listObject.add(position, object);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the loaded items is the loading row.
        return  position < getRealCount() ? TYPE_ITEM : TYPE_LOADMORE;
    }

    @Override
    public int getViewTypeCount() {
        // Reports 1 view type (the value of TYPE_ITEM) once paging is over and has started,
        // otherwise 2.
        return  (canLoadMore == false && isInit) ? TYPE_ITEM : TOTAL_TYPE;
    }

    @Override
    public int getCount() {
        // Empty and not yet initialized gives 1, the loading row. A list that can load more gets
        // one extra row, so 20 items give 21. Grids and finished lists give just the item count.
        return listObject.size() == 0&&!isInit? 1 :( canLoadMore && !isGridAdapter)  ? getRealCount() + 1
                : getRealCount();

    };

    static class LoadingHolder{

    }

    private void showActionbarLoading(boolean showAndHide, long tag) {
        // Only grid adapters show the action bar progress; list adapters issue only the hide call,
        // keyed by the request's tag.
        if (ctx instanceof ActivitiBase) {
            if (isGridAdapter && showAndHide) {
                ((ActivitiBase) ctx).showActionbarProgress(tag);
            } else {
                ((ActivitiBase) ctx).hideActionBarProgress(tag);
            }
        }
    }


    public int getRealCount() {
        return listObject == null ? 0 : listObject.size();
    }

    protected LinkedHashMap<String, String> getParamForRequest(){
        return para;
    }

    private void loadMoreData() {
        if(!isLoading&& !TextUtils.isEmpty(methodName)){
            // The request's start time tags its progress so the show and hide calls match.
            final long tagProgress = System.currentTimeMillis();
            ListObjectRequestListener<T> listener = new ListObjectRequestListener<T>() {
                @Override
                public void onStartRequest() {
                    isLoading = true;
                    showActionbarLoading(true ,tagProgress);
                    if(loadDataCallback != null){
                        loadDataCallback.onStartLoad();
                    }
                }


                @Override
                public void onRequestError(String message) {
                    // An error stops paging, and the notify drops the trailing loading row from
                    // getCount.
                    isLoading = false;
                    canLoadMore = false;
                    notifyDataSetChanged();
                    showActionbarLoading(false, tagProgress);
                    if(loadDataCallback != null){
                        loadDataCallback.onLoadFinish(false, 0, null);
                    }
                    // end list
                }

                @Override
                public void onFinshRequestListObject(boolean isSuccess,
                                                     String message, ArrayList<T> loadedObjects, VegaJson json) {
                    showActionbarLoading(false , tagProgress);
                    // Items are appended only for a successful, non-empty page; otherwise the
                    // callback reports failure with 0 items.
                    if(isSuccess && loadedObjects != null && loadedObjects.size() > 0){
                        if(listObject == null) {
                            listObject = new ArrayList<T>();
                        }
                        listObject.addAll(loadedObjects);
                        notifyDataSetChanged();
                        if(loadDataCallback != null){
                            loadDataCallback.onLoadFinish(true,loadedObjects.size(), json);
                        }
                        //load data success
                    }else{
                        if(loadDataCallback != null){
                            loadDataCallback.onLoadFinish(false, 0, null);
                        }
                    }
                    // A page shorter than the page size (or none) ends paging.
                    if(loadedObjects == null || loadedObjects.size() < numberItemLoadperpage) {
                        // With a page size of 20, a page of 12 items sets this, and the loading
                        // row disappears on notify.
                        canLoadMore = false;
                        notifyDataSetChanged();
                    }
                    isLoading = false;
                }
            };
            final NewApiBase<T> apiBase = new NewApiBase<T>(methodName,type,ctx, addRequestTag);
            // The default returns the para map itself, so these keys stay in it for later
            // requests; with 40 items loaded and a page size of 20 the request sends offset 40 and
            // limit 20.
            LinkedHashMap<String,String> paramForRequest =getParamForRequest();
            // The offset follows the loaded items on every request; the limit is added only when
            // absent.
            paramForRequest.put(getOffsetName(), String.valueOf(getOffsetValue()));
            if(!paramForRequest.containsKey(getLimitName())){
                paramForRequest.put(getLimitName(), String.valueOf(getLimitValue()));
            }
            apiBase.paras = paramForRequest;
            apiBase.listObjectRequestListener = listener;
            apiBase.dataName = dataName;
            apiBase.loadListObject();
        }
    }

    protected String getOffsetName(){
        return "offset" ;
    }

    protected int getOffsetValue(){
        return listObject.size();
    }

    protected String getLimitName(){
        return "limit" ;
    }

    protected int getLimitValue(){
        return numberItemLoadperpage;
    }

    public  ArrayList<T> getListdata(){

        return listObject;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(mInflater == null){
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Drawing the last real item triggers the next page: with 20 items, position 19 starts a
        // load, and isLoading stops repeat requests while it runs.
        if((getRealCount() == 0&&!isInit) || (position == getRealCount() -1 && canLoadMore == true)){
            isInit = true;
            loadMoreData();
        }
        if(getItemViewType(position)== TYPE_LOADMORE){
            // The loading row is inflated fresh each time and tagged with LoadingHolder so it is
            // never reused as an item view.
            View view  =  mInflater.inflate(R.layout.view_loading_indicator_item, viewGroup, false);
            view.setTag(new LoadingHolder());
            if(isGridAdapter){
                // Grids keep the row but hide it, relying on action bar progress instead.
                view.setVisibility(View.GONE);
            }
            return view;
        }else{
            if (convertView != null) {
                Object obj = convertView.getTag();
                // old view = loadmore  or empty
                if(obj != null && obj instanceof  LoadingHolder){
                    convertView = null;
                }
            }
            View view =  getItemView(position, convertView, viewGroup);
            return view;
        }
    }


    protected abstract  View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public Object getItem(int position) {
        // Positions past the data, such as the loading row, yield null.
        return position < getRealCount()  ? listObject.get(position) : null;
    }
    public T getObject(int position) {
        return position < getRealCount()  ? listObject.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
