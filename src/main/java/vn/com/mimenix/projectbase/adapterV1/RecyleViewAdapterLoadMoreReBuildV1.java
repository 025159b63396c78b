/*
 * Pages a list of VegaMediaObject items from a server into a RecyclerView, with one extra footer
 * row at the end that shows loading, a load error or no data. Binding the loading footer calls
 * loadMoreData, which builds a request from the method name, parameters, offset and limit. The
 * request listener appends the returned page and updates canLoadMore, loadDataError and isLoading,
 * and getItemCount and getItemViewType read those flags to decide whether the footer exists and
 * what it shows. Content rows take their layout id and view holder from the first current item
 * with a matching view type. Most setters return the adapter so they can be chained, and without a
 * method name no request is ever made.
 */
package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapter.AdapterConstant;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.RequestUtil;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class RecyleViewAdapterLoadMoreReBuildV1 extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		AdapterConstant {

	/**
	 * Static, so it is shared by every adapter instance; the loading footer's progress bar uses it
	 * only when no per-adapter drawable was set with setProgessDrawable.
	 */
	public static Drawable drawableLoadingDefault;
	/**
	 * Footer view types are string resource ids, so the three differ from each other; an item
	 * whose getViewType equals one of them would be given a footer holder, because
	 * onCreateViewHolder tests these first.
	 */
	public static final int ITEM_LOADING = R.string.type_loading;
	public static final int ITEM_NO_DATA = R.string.type_no_data;
	public static final int ITEM_LOAD_ERROR = R.string.type_error_when_loading;
	/**
	 * True means the footer row exists as a loading row and binding it fetches the next page, so a
	 * new adapter loads its first page as soon as the footer is bound.
	 */
	protected boolean canLoadMore = true;
	/**
	 * Sent as the limit parameter, and also the threshold: a page with fewer items than this ends
	 * paging.
	 */
	protected int numberItemLoadperpage = 20;
	/**
	 * Caps how many items of one returned page are appended to the list.
	 */
	protected int maxItemLoadPerpage = 100000000;
	protected ArrayList<VegaMediaObject> listObject;

	/**
	 * Snapshot of the full list, taken on the first filter call; every later filter runs against
	 * it rather than against the filtered list.
	 */
	private ArrayList<VegaMediaObject> listObjectBeforFilter;
	/**
	 * Set in onStartRequest and cleared when the request ends; while set, loadMoreData makes no
	 * new request.
	 */
	private boolean isLoading = false;
	protected String methodName;
	/**
	 * The request parameters; offset and limit are written into this same map on each load, so
	 * they stay in it afterwards.
	 */
	protected LinkedHashMap<String, String> para;
	protected int typeRequest = 0;
	protected String dataName = "data";
	private boolean isListVertical = false;
	private int marginLeftInPixel = 0;
	private int marginRightInPixel = 0;
	private int marginTopInPixel = 0;
	private int marginBottomInPixel = 0;
	private boolean isValidateAdapter = false;
	private boolean showProgressIndicator = true;
	private boolean showNoDataWarning = true;
	private boolean showErrorWhenLoading = true;
	/**
	 * A value above 0 replaces the default layout inflated into the footer's ViewStub; -1 keeps
	 * the default.
	 */
	private int idViewLoadingIndicator = -1;
	private int idViewNoDataWarning = -1;
	private int idViewLoadDataError = -1;
	private boolean loadDataError = false;
	private boolean haveLimitOffset = true;
	private boolean needCacheRequest = true;

	private int paddingLoadingIndicatorLeft = 0;
	private int paddingLoadingIndicatorTop = 0;
	public int currentPosition = -1;
	private String loadingMessage;
	private String noDataMessage;
	private String loadDataErrorMessage;
	private IsNoData isNoData;

	private GetOffsetValue getOffsetValue;
	private JsonParserV1 parser;
	private JSONConverter jsonConverter;

	private OnItemClickListener onItemClickListener;

	protected Context ctx;
	private String baseUrl = "";

	private InitCustomLayout initLoadingLayoutListener;
	private InitCustomLayout initNoDataLayoutListener;
	private InitCustomLayout initLoadDataErrorLayoutListener;

	protected OnloadDataCallbackV1 loadDataCallback;
	private Drawable drawableLoading;

	/**
	 * Tag of the latest paging request, kept so reloadContent can cancel it.
	 */
	private String tagCurrentRequestLoadMore;

	protected DisplayImageOptions options;

	protected AddRequestTag addRequestTag;

	public RecyleViewAdapterLoadMoreReBuildV1(Context context) {
		init(context, null);
	}

	public RecyleViewAdapterLoadMoreReBuildV1(Context context,
                                              ArrayList<VegaMediaObject> initObject) {
		init(context, initObject);
	}

	private void init(Context context, ArrayList<VegaMediaObject> initObject) {
		// A non-null initObject is kept as the adapter's list itself, not copied, so later changes
		// through either reference affect both.
		this.listObject = initObject == null ? new ArrayList<VegaMediaObject>()
				: initObject;
		this.ctx = context;
		options = ImageLoaderUtil.genDisplayImageOptions(R.drawable.drawable_plate_holder, context);
		// Margins are read from the context's resources, so ctx must be assigned before this call.
		initItemMargin();
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setHaveLimitOffset(
			boolean haveLimitOffset) {
		this.haveLimitOffset = haveLimitOffset;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setShowProgressIndicator(
			boolean show) {
		this.showProgressIndicator = show;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setShowWarningNodata(boolean show) {
		this.showNoDataWarning = show;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setProgessDrawable(Drawable draw) {
		this.drawableLoading = draw;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setBaseUrl(
			String scriptV1BaseUrl) {
		this.baseUrl = scriptV1BaseUrl;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setShowErrorWhenloadingFail(
			boolean showError) {
		this.showErrorWhenLoading = showError;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setNoDataMessage(String message) {
		this.noDataMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setLoadingMessage(String message) {
		this.loadingMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setLoadDataErrorMessage(
			String message) {
		this.loadDataErrorMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setJsonParer(
			JsonParserV1 jsonParer) {
		this.parser = jsonParer;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setNeedCacheRequest(
			boolean canCache) {

		this.needCacheRequest = canCache;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setGetOffsetValue(
			GetOffsetValue getOffsetValue) {
		this.getOffsetValue = getOffsetValue;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setIsNoDataCheck(IsNoData noData){
		this.isNoData = noData;
		return this;
	}



	/**
	 * All four item margins start from the same dimension resource; the setMarginItem setters
	 * override them afterwards.
	 */
	private void initItemMargin() {
		this.marginLeftInPixel = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_standart_small);
		this.marginRightInPixel = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_standart_small);
		this.marginTopInPixel = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_standart_small);
		this.marginBottomInPixel = ctx.getResources().getDimensionPixelSize(
				R.dimen.padding_standart_small);
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setMarginItemLeft(
			int marginLeftInPixel) {
		this.marginLeftInPixel = marginLeftInPixel;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setMarginItemRight(
			int marginRightInPixel) {
		this.marginRightInPixel = marginRightInPixel;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setMarginItemTop(
			int marginTopInPixel) {
		this.marginTopInPixel = marginTopInPixel;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setMarginItemBottom(
			int marginBottomInPixel) {
		this.marginBottomInPixel = marginBottomInPixel;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setPaddingTBLoadingIndicator(
			int pxPadding) {
		this.paddingLoadingIndicatorTop = pxPadding;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setPaddingLRLoadingIndicator(
			int pxPadding) {
		this.paddingLoadingIndicatorLeft = pxPadding;
		return this;
	}

	/**
	 * Sets all four margins at once; unlike the single-side setters it returns nothing, so it
	 * cannot be chained.
	 */
	public void setMarginItemAll(int pxSize) {
		this.marginLeftInPixel = pxSize;
		this.marginRightInPixel = pxSize;
		this.marginTopInPixel = pxSize;
		this.marginBottomInPixel = pxSize;
	}

	/**
	 * Changes what getItemCount returns straight away but makes no notify call, so the caller must
	 * refresh the list.
	 */
	public RecyleViewAdapterLoadMoreReBuildV1 setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setIsLoadError(
			boolean setLoadDataErorr) {
		this.loadDataError = setLoadDataErorr;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setItemLoadPerPage(int size) {
		this.numberItemLoadperpage = size;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setMaxItemLoadperpage(int size) {
		this.maxItemLoadPerpage = size;
		return this;
	}

	/**
	 * While this is empty, loadMoreData returns without a request and the loading footer stays as
	 * it is.
	 */
	public RecyleViewAdapterLoadMoreReBuildV1 setMethod(String scriptV1) {
		this.methodName = scriptV1;
		return this;
	}

	/**
	 * @param typeRequest
	 *            The request method passed to the API call.
	 */
	public RecyleViewAdapterLoadMoreReBuildV1 setTypeMethodRequest(int typeRequest) {
		this.typeRequest = typeRequest;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setDataFieldName(String dataName) {
		this.dataName = dataName;
		return this;
	}
	
	public RecyleViewAdapterLoadMoreReBuildV1 setAddRequestTag(AddRequestTag requestTag){
		this.addRequestTag = requestTag;
		return this;
	}
	
	public AddRequestTag getAddRequestTag(){
		return this.addRequestTag;
	}

	/**
	 * The given map is used as it stands, and the offset and limit keys are written into it on
	 * each load.
	 */
	public RecyleViewAdapterLoadMoreReBuildV1 setPara(LinkedHashMap<String, String> para) {
		this.para = para;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuildV1 setJsonConverter(
			JSONConverter jsonConvert) {
		this.jsonConverter = jsonConvert;
		return this;
	}

	public void setLoadDataListener(OnloadDataCallbackV1 loadDataCallback) {
		this.loadDataCallback = loadDataCallback;
	}

	private void validateAdapter() {
		if (TextUtils.isEmpty(methodName))
			throw new RuntimeException("You need set method name");
	}

	/**
	 * Any failing lookup, such as the footer position past the end of the list, yields null
	 * because the exception is swallowed.
	 */
	public VegaMediaObject getObject(int position) {
		VegaMediaObject object = null;
		try {
			object = listObject.get(position);
		} catch (Exception e) {

		}

		return object;
	}

	public ArrayList<VegaMediaObject> getListObject(){
		return this.listObject;
	}

	public void addListObject(ArrayList<VegaMediaObject> listObjectAdd) {
		if(listObjectAdd != null){
			if (this.listObject == null) {
				this.listObject = new ArrayList<VegaMediaObject>();
			}
			// Worked example: 3 items plus a footer give lastSize 3 and lastCount 4; adding 2
			// makes the count 6, so row 3 is rebound and rows 4 and 5 are inserted.
			int lastSize = this.listObject.size();
			int lastCount = getItemCount();
			this.listObject.addAll(listObjectAdd);
			// The footer row, if one was shown, now holds the first new item, so it is rebound;
			// the rows past the old count are new.
			notifyItemRangeChanged(lastSize, lastCount - lastSize);
			notifyItemRangeInserted(lastCount, getItemCount() - lastCount);
		}
	}

	public void addObject(VegaMediaObject item) {
		if (this.listObject == null) {
			this.listObject = new ArrayList<VegaMediaObject>();
		}

		// Without a footer, lastSize equals lastCount, for example 5 and 5, so the changed range
		// is empty and one row is inserted at 5.
		int lastSize = this.listObject.size();
		int lastCount = getItemCount();
		this.listObject.add(item);
		// The new item takes the footer's old index, so a footer row is rebound and the rows past
		// the old count (the footer, if it stays) are new.
		notifyItemRangeChanged(lastSize, lastCount - lastSize);
		notifyItemRangeInserted(lastCount, getItemCount() - lastCount);
	}

	/**
	 * Out-of-range positions, including the footer's, change nothing and return null.
	 */
	public VegaMediaObject removeItem(int position) {
		VegaMediaObject object = null;
		if (listObject != null && position >= 0 && position < listObject.size()) {
			object = listObject.remove(position);
			notifyItemRemoved(position);
		}

		return object;
	}

	/**
	 * One footer row is added when any of these holds: paging can go on, a load error is to be
	 * shown, the list is empty with the no-data warning on, or the IsNoData check reports no data.
	 * For example, with 0 items, canLoadMore false and showNoDataWarning true, the count is 1.
	 */
	@Override
	public int getItemCount() {
		if (canLoadMore || (showErrorWhenLoading && loadDataError)) {
			return listObject.size() + 1;
		} else if (listObject.size() == 0 && showNoDataWarning) {
			return listObject.size() + 1;
		} else if(isNoData != null && isNoData.isNodata()){
			return listObject.size() + 1;
		}

		return listObject.size();
	}
	
	/**
	 * Counts only the items, never the footer row.
	 */
	public int getRealItemCount() {
		return listObject.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Footer type precedence is loading, then error, then no data. When no footer case matches
		// here (an error that is not shown has no footer), the last position falls through and is
		// treated as a content row.
		if (position == getIndexOfItemLoadMore()) {
			if (canLoadMore) {
				return ITEM_LOADING;
			} else if (loadDataError && showErrorWhenLoading) {
				return ITEM_LOAD_ERROR;
			} else if (listObject.size() == 0) {
				return ITEM_NO_DATA;
			} else if(isNoData != null && isNoData.isNodata()){
				return ITEM_NO_DATA;
			}
		}
		// Past the end of the list getObject returns null, so getViewType throws; the exception is
		// printed and ITEM_LOADING is returned below.
		try {
			return getObject(position).getViewType();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ITEM_LOADING;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		// Each branch calls getItemViewType again, so the footer is bound by the type it has at
		// this moment.
		if (getItemViewType(position) == ITEM_LOADING) {
			final ViewLoadingHolder viewLoadingHolder = (ViewLoadingHolder) viewHolder;
			if (showProgressIndicator) {
				viewLoadingHolder.viewLoading.setVisibility(View.VISIBLE);
			} else {
				viewLoadingHolder.viewLoading.setVisibility(View.GONE);
			}
			// Scrolling the loading footer into view is what fetches the next page; while
			// isLoading is set this call returns at once.
			loadMoreData();
		} else if (getItemViewType(position) == ITEM_NO_DATA) {
			ViewNoDatHolder viewNoDatHolder = (ViewNoDatHolder) viewHolder;
			if (showNoDataWarning) {
				viewNoDatHolder.viewNoData.setVisibility(View.VISIBLE);
			} else {
				viewNoDatHolder.viewNoData.setVisibility(View.GONE);
			}
		} else if (getItemViewType(position) == ITEM_LOAD_ERROR) {
			final ViewLoadErrorHolder viewloadDataError = (ViewLoadErrorHolder) viewHolder;
			viewloadDataError.viewLoadError.setClickable(true);
			viewloadDataError.viewLoadError.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry: with these flags the same row turns back into a loading footer, and
					// rebinding it as ITEM_LOADING calls loadMoreData.
					canLoadMore = true;
					loadDataError = false;
					notifyItemChanged(viewHolder.getAdapterPosition());
				}
			});

			if (showErrorWhenLoading) {
				viewloadDataError.viewLoadError.setVisibility(View.VISIBLE);
			} else {
				viewloadDataError.viewLoadError.setVisibility(View.GONE);
			}

		} else {
			@SuppressWarnings("unchecked")
			final BaseViewHolder<VegaMediaObject> viewContentHolder = (BaseViewHolder<VegaMediaObject>) viewHolder;
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewContentHolder.itemView
					.getLayoutParams();
			// onCreateViewHolder may have fixed the height from a measured value while the list
			// was empty, so each bind sets it back to WRAP_CONTENT.
			lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
			viewContentHolder.itemView.setClickable(true);
			viewContentHolder.bindView(getObject(position));
			

			// The click listener is attached only if one is set at bind time; holders bound before
			// setIemClickListener get none until they are bound again.
			if (onItemClickListener != null) {
				viewContentHolder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The holder's current adapter position, which rows removed above it
						// change without a rebind.
						onItemClickListener.onClick(viewHolder, viewHolder.getAdapterPosition());
					}
				});
			}
		}
	}

	/**
	 * In a StaggeredGridLayoutManager the footer spans every column; with any other layout manager
	 * the layout params are left alone.
	 */
	private void makeFullSpan(View itemView) {
		if (itemView.getLayoutParams() instanceof
		StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
			itemView.getLayoutParams(); lp.setFullSpan(true);
		}
	}
	
	/**
	 * The footer, when it exists, is always the last position; when no footer exists this is the
	 * last content row, which getItemViewType then checks against the flags.
	 */
	protected int getIndexOfItemLoadMore() {
		return getItemCount()-1;
	}
	
	/**
	 * Returns the holder from the first current item whose view type matches and whose factory
	 * gives a non-null holder, or null when no current item has that type.
	 */
	protected BaseViewHolder<?> getViewHolderForType(int type, ViewGroup viewGroup){
		for (VegaMediaObject object : listObject) {
			if(object.getViewType() == type && object.getViewItemViewHolder(type, viewGroup) != null){
				return (BaseViewHolder<?>) object.getViewItemViewHolder(type, viewGroup);
			}
		}
		
		return null;
	}

	/**
	 * Returns the layout id of the first current item with this view type that reports an id above
	 * 0, else 0.
	 */
	protected int getItemLayoutIdForType(int type){
		for (VegaMediaObject object : listObject) {
			if(object.getViewType() == type && object.getItemLayoutId(type) > 0){
				return object.getItemLayoutId(type);
			}
		}

		return 0;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		final RecyclerView.ViewHolder viewHolder;
		final ViewGroup content;
		final ViewStub stub;
		// Each footer inflates a wrapper layout and fills its ViewStub with the custom layout id
		// when one above 0 was set, or with the default layout.
		if (type == ITEM_LOADING) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_loading, viewGroup, false);

			stub = (ViewStub) view
					.findViewById(R.id.view_stub_loading);

			stub.setLayoutResource(idViewLoadingIndicator > 0 ? idViewLoadingIndicator
					: R.layout.view_loading_indicator_item);
			stub.inflate();
			// A per-adapter drawable takes precedence over the static default; with neither, the
			// layout's own progress drawable stays.
			if(drawableLoading != null){
				ProgressBar loadingIndicator = (ProgressBar) view.findViewById(R.id.progressbar_loading);
				loadingIndicator.setIndeterminateDrawable(drawableLoading);
			}else if(drawableLoadingDefault != null){
				ProgressBar loadingIndicator = (ProgressBar) view.findViewById(R.id.progressbar_loading);
				loadingIndicator.setIndeterminateDrawable(drawableLoadingDefault);
			}
			// The message is applied only when one is set and the inflated layout has a TextView
			// with that id, so a custom layout without it keeps its own text.
			if (!TextUtils.isEmpty(loadingMessage)
					&& view.findViewById(R.id.tv_text_des) != null
					&& view.findViewById(R.id.tv_text_des) instanceof TextView) {
				((TextView) view.findViewById(R.id.tv_text_des))
						.setText(loadingMessage);
			}

			// The left value pads both sides and the top value pads top and bottom; padding is
			// applied only when either value is above 0.
			if (paddingLoadingIndicatorLeft > 0
					|| paddingLoadingIndicatorTop > 0) {
				view.setPadding(paddingLoadingIndicatorLeft,
						paddingLoadingIndicatorTop,
						paddingLoadingIndicatorLeft,
						paddingLoadingIndicatorTop);
			}
			viewHolder = new ViewLoadingHolder(view);
			makeFullSpan(view);
		} else if (type == ITEM_NO_DATA) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_nodata, viewGroup, false);

			stub = (ViewStub) view
					.findViewById(R.id.view_stub_no_data);

			stub.setLayoutResource(idViewNoDataWarning > 0 ? idViewNoDataWarning
					: R.layout.view_no_data_warning);
			stub.inflate();

			if (!TextUtils.isEmpty(noDataMessage)
					&& view.findViewById(R.id.tv_no_data) != null
					&& view.findViewById(R.id.tv_no_data) instanceof TextView) {
				((TextView) view.findViewById(R.id.tv_no_data))
						.setText(noDataMessage);
			}

			viewHolder = new ViewNoDatHolder(view);
			makeFullSpan(view);
		} else if (type == ITEM_LOAD_ERROR) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_load_error, viewGroup, false);

			stub = (ViewStub) view
					.findViewById(R.id.view_stub_load_data_error);

			stub.setLayoutResource(idViewLoadDataError > 0 ? idViewLoadDataError
					: R.layout.view_load_data_error);

			stub.inflate();

			if (!TextUtils.isEmpty(loadDataErrorMessage)
					&& view.findViewById(R.id.tv_load_data_error) != null
					&& view.findViewById(R.id.tv_load_data_error) instanceof TextView) {
				((TextView) view.findViewById(R.id.tv_load_data_error))
						.setText(loadDataErrorMessage);
			}
			viewHolder = new ViewLoadErrorHolder(view);
			makeFullSpan(view);
		} else {
			content = (ViewGroup) LayoutInflater.from(ctx).inflate(
					R.layout.base_recycle_item_content, viewGroup, false);

			// When no item has this type, the layout id is 0 and ViewStub.inflate throws
			// IllegalArgumentException; that or any other exception is printed and the empty
			// wrapper is still used.
			try {
				stub = (ViewStub) content
						.findViewById(R.id.view_stub);
				stub.setLayoutResource(getItemLayoutIdForType(type));
				stub.inflate();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
			
			// While the list is empty the wrapper's measured height is used instead of
			// WRAP_CONTENT; onBindViewHolder sets WRAP_CONTENT again on each bind.
			if(getRealItemCount() == 0){
				lp.height = content.getMeasuredHeight();
			}else{
				lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
			}
			
			// Vertical lists stretch each content row to the full width.
			if (isListVertical)
				lp.width = RecyclerView.LayoutParams.MATCH_PARENT;

			// Margin item
			lp.setMargins(marginLeftInPixel, marginTopInPixel,
					marginRightInPixel, marginBottomInPixel);

			content.setLayoutParams(lp);
			
			// The holder comes from an item of this view type and is given this adapter.
			BaseViewHolder<?> holder = getViewHolderForType(type, content);
			holder.setRecycleAdapter(this);
			viewHolder = holder;

		}

		return viewHolder;
	}

	/**
	 * Load data from server and add it to @listObject
	 */
	public synchronized void loadMoreData() {
		// No request is made while one is in progress or while no method name is set.
		if (isLoading || TextUtils.isEmpty(methodName)) {
			return;
		}

		ListObjectRequestListenerV1 listener = new ListObjectRequestListenerV1() {

			@Override
			public void onStartRequest() {
				isLoading = true;
				if (loadDataCallback != null) {
					loadDataCallback.onStartLoad();
				}
			}

			@Override
			public void onRequestError(String errMessage) {
				// The loading footer becomes the error footer, or goes when the error is not shown.
				final int indexOfLoading = getIndexOfItemLoadMore();
				isLoading = false;
				canLoadMore = false;
				loadDataError = true;
				// Example: 5 items with a loading footer give index 5. If the error is shown the
				// count stays 6 and row 5 is rebound as the error footer; if not, the count drops
				// to 5, the index becomes 4, and row 5 is removed.
				if (indexOfLoading == getIndexOfItemLoadMore()) {
					notifyItemChanged(indexOfLoading);
				} else {
					notifyItemRemoved(indexOfLoading);
				}

				if (loadDataCallback != null) {
					// A failed request reports false, 0 items and no parsed JSON.
					loadDataCallback.onLoadFinish(false, 0, null);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFinshRequestListObject(boolean success,
					String message, ArrayList<VegaObject> list, VegaJsonV1 vegaJson) {
				if (success && list != null && list.size() > 0) {
					if (RecyleViewAdapterLoadMoreReBuildV1.this.listObject == null) {
						RecyleViewAdapterLoadMoreReBuildV1.this.listObject = new ArrayList<VegaMediaObject>();
					}

					// Paging was possible, so a footer exists and its index equals the item count
					// before the append.
					int lastSize = getIndexOfItemLoadMore();

					// Check if it's can load more
					if (list.size() < numberItemLoadperpage) {
						canLoadMore = false;
					}

					// At most maxItemLoadPerpage items are appended from one page. The footer at
					// lastSize now holds the first of them, and the rows after it are inserted.
					int count = Math.min(list.size(), maxItemLoadPerpage);
					for (int i = 0; i < count; i++) {
						RecyleViewAdapterLoadMoreReBuildV1.this.listObject
								.add((VegaMediaObject) list.get(i));
					}

					// Example with 20 items and a page size of 20: a full page of 20 gives count
					// 41, so row 20 is changed and 20 rows are inserted from 21. A page of 7 ends
					// paging, so the count is 27 and 6 rows are inserted from 21.
					notifyItemChanged(lastSize);
					notifyItemRangeInserted(lastSize + 1, getIndexOfItemLoadMore() - lastSize);
					if (loadDataCallback != null) {
						// Reports the size of the returned page, which can exceed the number
						// appended when maxItemLoadPerpage caps it.
						loadDataCallback.onLoadFinish(true, list.size(), vegaJson);
					}
				} else {
					// An empty or failed response ends paging. loadDataError is set only when the
					// request itself failed, so an empty success shows the no-data footer instead
					// of the error footer, or no footer once items are shown.
					final int indexOfLoading = getIndexOfItemLoadMore();
					canLoadMore = false;
					loadDataError = !success;
					// Example: an empty success with no items and the no-data warning on keeps the
					// count at 1, so row 0 is rebound as the no-data footer.
					if (indexOfLoading == getIndexOfItemLoadMore()) {
						notifyItemChanged(indexOfLoading);
					} else {
						notifyItemRemoved(indexOfLoading);
					}

					if (loadDataCallback != null) {
						loadDataCallback.onLoadFinish(false, 0, vegaJson);
					}
				}
				isLoading = false;
			}
		};

		// A non-empty base URL is written into a static field of ApplicationBase, so it also
		// applies to any request built after this one.
		if(!baseUrl.isEmpty()){
			ApplicationBase.baseUrl = baseUrl;
		}
		NewApiBaseV1 apiBase = new NewApiBaseV1(methodName, jsonConverter, ctx, addRequestTag);
		apiBase.setRequestMethod(typeRequest);
		LinkedHashMap<String, String> paramForRequest = getParamForRequest();
		// The offset and limit values replace those from the previous load in the same map; with
		// 40 items and no GetOffsetValue the offset is 40 and the limit is 20.
		if (haveLimitOffset) {
			paramForRequest.put(getOffsetName(), String.valueOf(getOffsetValue()));
			paramForRequest.put(getLimitName(), String.valueOf(getLimitValue()));
		}
		apiBase.paras = paramForRequest;
		apiBase.dataName = dataName;
		apiBase.parser = parser;
		apiBase.needCache = needCacheRequest;
		// The tag is saved before the request starts, so reloadContent can cancel it while it
		// runs.
		this.tagCurrentRequestLoadMore = apiBase.getRequestTag();
		apiBase.loadListObject(listener);
	}
	
	/**
	 * The tag is returned only while a request is in progress, and null otherwise.
	 */
	public String gettagCurrentRequestLoadMore(){
		if(isLoading){
			return this.tagCurrentRequestLoadMore;
		}else{
			return null;
		}
	}
	
	/**
	 * Created on first use; the returned map is the para field itself, not a copy.
	 */
	protected LinkedHashMap<String, String> getParamForRequest() {
		if (para == null) {
			para = new LinkedHashMap<String, String>();
		}
		return this.para;
	}
	
	/**
	 * Subclasses can override the parameter names and values used for paging.
	 */
	protected String getOffsetName(){
		return "offset";
	}
	
	/**
	 * A GetOffsetValue callback, when set, decides the offset; otherwise it is the current list
	 * size, which after filter is the size of the filtered list.
	 */
	protected int getOffsetValue(){
		return getOffsetValue != null ? getOffsetValue.getOffsetValue() : listObject
				.size();
	}
	
	protected String getLimitName(){
		return "limit";
	}
	
	protected int getLimitValue(){
		return numberItemLoadperpage;
	}


	public void setIemClickListener(OnItemClickListener onClickListener) {
		this.onItemClickListener = onClickListener;
	}

	/**
	 * The custom layout is used only by footer holders created after this call; the listener runs
	 * once for each one created.
	 */
	public void setIdLayoutLoadingIndicator(int idLayoutLoadingIndicator,
			InitCustomLayout layoutInnit) {
		this.idViewLoadingIndicator = idLayoutLoadingIndicator;
		this.initLoadingLayoutListener = layoutInnit;

	}

	public void setIdLayoutNoData(int idLayoutNoData, InitCustomLayout layoutInnit) {
		this.idViewNoDataWarning = idLayoutNoData;
		this.initNoDataLayoutListener = layoutInnit;
	}

	public void setLayoutLoadDataError(int idLayoutLoadDatError,
			InitCustomLayout layoutinit) {
		this.idViewLoadDataError = idLayoutLoadDatError;
		this.initLoadDataErrorLayoutListener = layoutinit;
	}

	public void setIsListVertical(boolean isFullWidth) {
		this.isListVertical = isFullWidth;
	}

	public void reloadContent() {
		// Cancels the in-flight request by its saved tag before the list is cleared.
		if (!TextUtils.isEmpty(tagCurrentRequestLoadMore)) {
			RequestUtil.getInstant().cancelRequest(tagCurrentRequestLoadMore);
		}
		// Clearing the list with canLoadMore true makes the footer the only row. Binding it starts
		// a fresh load from offset 0, which the cancelled request no longer blocks.
		this.isLoading = false;
		this.listObject.clear();
		this.canLoadMore = true;
		notifyDataSetChanged();
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
        if(holder instanceof BaseViewHolder){
        	((BaseViewHolder<?>) holder).onAttachedToWindow();
        }
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		 if(holder instanceof BaseViewHolder){
	        	((BaseViewHolder<?>) holder).onDetachedFromWindown();
	        }
	}
	
	/**
	 * Supplies the offset parameter in place of the list size.
	 */
	public interface GetOffsetValue{
		public int getOffsetValue();
	}
	
	/**
	 * When it reports true, getItemCount adds a footer and getItemViewType makes it a no-data row,
	 * even when items are present and paging has ended.
	 */
	public interface IsNoData{
		public boolean isNodata();
	}

	public interface OnItemClickListener {
		public void onClick(RecyclerView.ViewHolder viewHolder, int position);
	}

	/**
	 * Receives the footer's inner view once, when its holder is created, so a custom layout can be
	 * set up.
	 */
	public interface InitCustomLayout {
		public void initLayout(View view);
	}

	public class ViewLoadingHolder extends RecyclerView.ViewHolder {

		public View viewLoading;

		public ViewLoadingHolder(View itemView) {
			super(itemView);
			// findViewById returns null when a custom layout has no view with this id; the init
			// listener then gets null.
			viewLoading = itemView.findViewById(R.id.view_loading);

			if (initLoadingLayoutListener != null) {
				initLoadingLayoutListener.initLayout(viewLoading);
			}
		}
	}

	public class ViewNoDatHolder extends RecyclerView.ViewHolder {
		public View viewNoData;

		public ViewNoDatHolder(View itemView) {
			super(itemView);
			viewNoData = itemView.findViewById(R.id.view_no_data);

			if (initNoDataLayoutListener != null) {
				initNoDataLayoutListener.initLayout(viewNoData);
			}
		}
	}

	public class ViewLoadErrorHolder extends RecyclerView.ViewHolder {
		public View viewLoadError;

		public ViewLoadErrorHolder(View itemView) {
			super(itemView);

			viewLoadError = itemView
					.findViewById(R.id.view_load_data_error);

			if (initLoadDataErrorLayoutListener != null) {
				initLoadDataErrorLayoutListener.initLayout(viewLoadError);
			}
		}
	}

	/**
	 * Filters never compound: each call filters the first snapshot and replaces the list with the
	 * result. Items added after the first filter go into the filtered list, not into the snapshot.
	 */
	public void filter(AdapterFilter adapterFilter, String keyFilter) {
		if (listObject != null) {

			if (listObjectBeforFilter == null) {
				listObjectBeforFilter = new ArrayList<VegaMediaObject>();
				listObjectBeforFilter.addAll(listObject);
			}
			this.listObject = adapterFilter.filter(keyFilter,
					listObjectBeforFilter);
			notifyDataSetChanged();
		}
	}

	public boolean isLoadingData() {
		return isLoading;
	}

	public boolean canLoadMore() {
		return canLoadMore;
	}
	
	/**
	 * Two adapters match when the GET URLs built from their method names and parameter maps are
	 * equal; after a load those maps also hold offset and limit.
	 */
	public boolean compare(RecyleViewAdapterLoadMoreReBuildV1 otherAdapter){
		return VegaRequest.genGetUrl(methodName, para).equals(VegaRequest.genGetUrl(otherAdapter.methodName, otherAdapter.para));
	}

	/**
	 * Whatever list the filter returns becomes the adapter's list.
	 */
	public interface AdapterFilter {
		public ArrayList<VegaMediaObject> filter(String key,
				ArrayList<VegaMediaObject> listObjectToFilter);
	}
}
