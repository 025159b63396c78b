/*
 * Defines an abstract RecyclerView adapter that shows a typed list fetched page by page from a
 * network API, plus one extra status row at the end. That row is a loading, load-error or no-data
 * row. Binding the loading row calls loadMoreData, which sends a request with the current list
 * size as offset and the page size as limit. The request listener appends the page and notifies
 * the inserted rows, or turns the status row into an error row or drops it. Row count and row
 * types are all derived from the shared flags canLoadMore, loadDataError and isLoading, so every
 * change to them is followed by a matching notify call. Subclasses supply the content layout,
 * holder creation and binding. Callers must set a method name, or loadMoreData does nothing, and
 * should set the class type before the loading row is first bound.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ListObjectRequestListener;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public abstract class RecyleViewAdapterLoadMore<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements AdapterConstant {
	protected Context ctx;
	/**
	 * The list passed to the constructor is kept and modified in place, not copied. getListObject
	 * returns this same reference.
	 */
	protected ArrayList<T> listObject;
	/**
	 * Starts true, so a new adapter has the loading row as its only row, and binding that row
	 * sends the first request.
	 */
	protected boolean canLoadMore = true;
	/**
	 * Sent as the limit, and also used as the threshold: a page with fewer items than this ends
	 * paging.
	 */
	protected int numberItemLoadperpage = 20;
	/**
	 * Set when a request starts and cleared when it finishes or fails. loadMoreData ignores calls
	 * while it is set, so rebinding the loading row does not start a second request.
	 */
	private boolean isLoading = false;
	/**
	 * Passed to NewApiBase as the name of the field that holds the list in the response.
	 */
	protected String dataName = "data";
	private Class<T> type;
	protected String methodName;
	private boolean isListVertical = false;
	private int marginLeftInPixel = 0;
	private int marginRightInPixel = 0;
	private int marginTopInPixel = 0;
	private int marginBottomInPixel = 0;
	protected AddRequestTag addRequestTag;
	/**
	 * Shared request map. Offset and limit are written into it before each request, overwriting
	 * the previous values.
	 */
	protected LinkedHashMap<String, String> para;
	protected EndlessListViewAdapter.OnloadDataCallback loadDataCallback;
	private boolean isValidateAdapter = false;
	private boolean showProgressIndicator = true;
	private boolean showNoDataWarning = true;
	private boolean showErrorWhenLoading = true;
	private int idViewLoadingIndicator = -1;
	private int idViewNoDataWarning = -1;
	private int idViewLoadDataError = -1;
	private String noDataMessage;
	private String loadingMessage;
	private String loadDataErrorMessage;
	/**
	 * Set by a failed request and cleared by the retry click. Together with showErrorWhenLoading
	 * it makes the last row an error row.
	 */
	private boolean loadDataError = false;
	/**
	 * Tag returned by the last loadListObject call.
	 */
	private String tagCurrentRequestLoadMore;
	protected DisplayImageOptions options;
	/**
	 * These view type numbers only need to be distinct ints. Three are string resource ids, and
	 * the content type is getTotalViewType() - 1.
	 */
	private int ITEM_LOADING;
	private int ITEM_NO_DATA;
	private int ITEM_LOAD_ERROR;
	private int ITEM_CONTENT;

	protected RecyleViewAdapterLoadMore(Context ctx) {
		init(ctx, null);
	}

	protected RecyleViewAdapterLoadMore(Context ctx, ArrayList<T> listObject) {
		init(ctx, listObject);
	}

	private void init(Context ctx, ArrayList<T> listObject) {
		this.listObject = listObject == null ? new ArrayList<T>() : listObject;
		this.ctx = ctx;
		this.options = ImageLoaderUtil.genDisplayImageOptions(R.drawable.drawable_plate_holder, ctx);
		// ctx must already be set here, because the margin defaults are read from its resources.
		initItemMargin();
		this.ITEM_LOADING = R.string.type_loading;
		this.ITEM_NO_DATA = R.string.type_no_data;
		this.ITEM_LOAD_ERROR = R.string.type_error_when_loading;
		// This runs inside the superclass constructor, before any subclass field initializers have
		// run, so getTotalViewType must not depend on subclass fields.
		this.ITEM_CONTENT = getTotalViewType() - 1;
	}

	public RecyleViewAdapterLoadMore<T> setShowProgressIndicator(boolean showProgressIndicator) {
		this.showProgressIndicator = showProgressIndicator;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setShowWarningNodata(boolean showNoDataWarning) {
		this.showNoDataWarning = showNoDataWarning;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setShowErrorWhenloadingFail(boolean showErrorWhenLoading) {
		this.showErrorWhenLoading = showErrorWhenLoading;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setNoDataMessage(String noDataMessage) {
		this.noDataMessage = noDataMessage;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setLoadDataErrorMessage(String loadDataErrorMessage) {
		this.loadDataErrorMessage = loadDataErrorMessage;
		return this;
	}

	/**
	 * All four margins start at the same small padding dimension, converted to pixels.
	 */
	private void initItemMargin() {
		marginLeftInPixel = ctx.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
		marginRightInPixel = ctx.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
		marginTopInPixel = ctx.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
		marginBottomInPixel = ctx.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
	}

	
	/**
	 * Margins are applied only in onCreateViewHolder, so a change affects only content holders
	 * created afterwards.
	 */
	public void setMarginItemLeft(int pxSize) {
		marginLeftInPixel = pxSize;
	}

	public void setMarginItemRight(int pxSize) {
		marginRightInPixel = pxSize;
	}

	public void setMarginItemTop(int pxSize) {
		marginTopInPixel = pxSize;
	}

	public void setMarginItemBottom(int pxSize) {
		marginBottomInPixel = pxSize;
	}

	public void setMarginItemAll(int pxSize) {
		marginLeftInPixel = pxSize;
		marginRightInPixel = pxSize;
		marginTopInPixel = pxSize;
		marginBottomInPixel = pxSize;
	}

	public RecyleViewAdapterLoadMore<T> setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		return this;
	}

	
	/**
	 * Example: with 20, the request sends limit=20, and a reply of 7 items sets canLoadMore to
	 * false.
	 */
	public RecyleViewAdapterLoadMore<T> setItemLoadPerPage(int item) {
		this.numberItemLoadperpage = item;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setMethod(String methodName) {
		this.methodName = methodName;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setDataFieldName(String name) {
		this.dataName = name;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setAddRequestTag(AddRequestTag addRequestTag) {
		this.addRequestTag = addRequestTag;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setPara(LinkedHashMap<String, String> para) {
		this.para = para;
		return this;
	}

	public RecyleViewAdapterLoadMore<T> setClassType(Class<T> type) {
		this.type = type;
		return this;
	}

	public void setLoadDataListener(EndlessListViewAdapter.OnloadDataCallback callback) {
		this.loadDataCallback = callback;
	}

	private void validateAdapter() {
		if (TextUtils.isEmpty(methodName)) {
			throw new RuntimeException("You need set method name");
		}
	}

	/**
	 * Returns null for any position outside the list, including the index of the trailing status
	 * row.
	 */
	public T getObject(int position) {
		T object = null;
		try {
			object = listObject.get(position);
		} catch (Exception e) {
		}
		return object;
	}

	public ArrayList<T> getListObject() {
		return listObject;
	}

	@Override
	public int getItemCount() {
		// one extra row at the end for the loading, error or no-data view
		if (canLoadMore || (showErrorWhenLoading && loadDataError)
				|| (listObject.size() == 0 && showNoDataWarning)) {
			return listObject.size() + 1;
		} else {
			return listObject.size();
		}
	}

	/**
	 * Counts list items only, without the status row.
	 */
	public int getRealItemCount() {
		return listObject.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The last row is checked in this order: loading wins over error, and error wins over
		// no-data. A last row with none of these flags set, or with an error that is not shown (so
		// getItemCount gives it no row), is an ordinary content row.
		if (position == getIndexOfItemLoadMore()) {
			if (canLoadMore) {
				return ITEM_LOADING;
			} else if (loadDataError && showErrorWhenLoading) {
				return ITEM_LOAD_ERROR;
			} else {
				if (listObject.size() == 0) {
					return ITEM_NO_DATA;
				}
			}
		}
		return ITEM_CONTENT;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Binding the loading row is what triggers the next page. This happens whenever
		// RecyclerView binds that row.
		if (getItemViewType(position) == ITEM_LOADING) {
			ViewLoadingHolder viewLoadingHolder = (ViewLoadingHolder) viewHolder;
			if (showProgressIndicator) {
				viewLoadingHolder.viewLoading.setVisibility(View.VISIBLE);
			} else {
				viewLoadingHolder.viewLoading.setVisibility(View.GONE);
			}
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
			// The retry click sets the flags back to loading. The row count stays the same,
			// because both states add one row. So the same row is only changed: it rebinds as a
			// loading row, and that bind requests the page again.
			viewloadDataError.viewLoadError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					canLoadMore = true;
					loadDataError = false;
					// The position is read at click time, because the row may have moved since it
					// was bound.
					int indexItemViewError = viewloadDataError.getAdapterPosition();
					notifyItemChanged(indexItemViewError);
				}
			});
			if (showErrorWhenLoading) {
				viewloadDataError.viewLoadError.setVisibility(View.VISIBLE);
			} else {
				viewloadDataError.viewLoadError.setVisibility(View.GONE);
			}
		} else {
			ViewContentHolder viewContentHolder = (ViewContentHolder) viewHolder;
			// Resets the height that onCreateViewHolder may have set to the parent's full height
			// while the list was empty. Otherwise a reused holder would keep that height.
			ViewGroup.LayoutParams lps = viewContentHolder.itemView.getLayoutParams();
			((RecyclerView.LayoutParams) lps).height = RecyclerView.LayoutParams.WRAP_CONTENT;
			viewContentHolder.viewContent.setClickable(true);
			// When no listener is set, a listener attached earlier to this reused view is left as
			// it is.
			if (onItemClickListener != null) {
				viewContentHolder.viewContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onItemClickListener.onClick(viewHolder, position);
					}
				});
			}
			// The position equals the list index, because the status row is always last.
			onBindView(viewContentHolder.itemHolder, position);
		}

	}

	/**
	 * This is the last row, whatever its type. It is -1 when the list is empty and there is no
	 * status row.
	 */
	protected int getIndexOfItemLoadMore() {
		return getItemCount() - 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
		View view;
		if (viewType == ITEM_LOADING) {
			view = LayoutInflater.from(ctx).inflate(R.layout.base_recycleview_item_loading, viewGroup, false);
			// A custom layout id is used only when it is positive. The default -1 selects the
			// built-in layout.
			ViewStub stubLoadingIndicator = (ViewStub) view.findViewById(R.id.view_stub_loading);
			stubLoadingIndicator.setLayoutResource(
					idViewLoadingIndicator > 0 ? idViewLoadingIndicator : R.layout.view_loading_indicator_item);
			stubLoadingIndicator.inflate();
			// The message is set only if the inflated layout has a TextView with this id.
			// Otherwise it is silently skipped.
			if (!TextUtils.isEmpty(loadingMessage)) {
				View tvMessage = view.findViewById(R.id.tv_text_des);
				if (tvMessage != null && tvMessage instanceof TextView) {
					((TextView) tvMessage).setText(loadingMessage);
				}
			}
			return new ViewLoadingHolder(view);
		} else if (viewType == ITEM_NO_DATA) {
			view = LayoutInflater.from(ctx).inflate(R.layout.base_recycleview_item_nodata, viewGroup, false);
			ViewStub stubNoData = (ViewStub) view.findViewById(R.id.view_stub_no_data);
			stubNoData.setLayoutResource(idViewNoDataWarning > 0 ? idViewNoDataWarning : R.layout.view_no_data_warning);
			stubNoData.inflate();
			if (!TextUtils.isEmpty(noDataMessage)) {
				View tvMessage = view.findViewById(R.id.tv_no_data);
				if (tvMessage != null && tvMessage instanceof TextView) {
					((TextView) tvMessage).setText(noDataMessage);
				}
			}
			ViewNoDatHolder viewNoDatHolder = new ViewNoDatHolder(view);
			return viewNoDatHolder;
		} else if (viewType == ITEM_LOAD_ERROR) {
			view = LayoutInflater.from(ctx).inflate(R.layout.base_recycleview_item_load_error, viewGroup, false);
			ViewStub stubLoadDataError = (ViewStub) view.findViewById(R.id.view_stub_load_data_error);
			stubLoadDataError
					.setLayoutResource(idViewLoadDataError > 0 ? idViewLoadDataError : R.layout.view_load_data_error);
			stubLoadDataError.inflate();
			if (!TextUtils.isEmpty(loadDataErrorMessage)) {
				// The error layout is searched for the same text view id as the no-data layout.
				View tvMessage = view.findViewById(R.id.tv_no_data);
				if (tvMessage != null && tvMessage instanceof TextView) {
					((TextView) tvMessage).setText(loadDataErrorMessage);
				}
			}
			ViewLoadErrorHolder viewloadDataError = new ViewLoadErrorHolder(view);
			return viewloadDataError;
		} else {
			view = LayoutInflater.from(ctx).inflate(R.layout.base_recycle_item_content, viewGroup, false);
			ViewStub stub = (ViewStub) view.findViewById(R.id.view_stub);
			// In the code shown, getItemViewType returns only one content type, so viewType here
			// is always ITEM_CONTENT.
			stub.setLayoutResource(getLayoutItemId(viewType));
			stub.inflate();
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			// With no items, the content row is sized to the parent's measured height. Rows
			// created later use WRAP_CONTENT.
			if (getRealItemCount() == 0) {
				lp.height = viewGroup.getMeasuredHeight();
			} else {
				lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
			}
			if (isListVertical) {
				lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
			}
			// Margins go on the row's RecyclerView layout params, so they space the rows apart.
			lp.setMargins(marginLeftInPixel, marginTopInPixel, marginRightInPixel, marginBottomInPixel);
			view.setLayoutParams(lp);
			final ViewContentHolder viewContentHolder = new ViewContentHolder(view);
			View viewContent = view.findViewById(R.id.view_content);
			viewContent.setClickable(true);
			if (onItemClickListener != null) {
				viewContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onItemClickListener.onClick(viewContentHolder, viewType);
					}
				});
			}
			// The subclass builds its holder inside view_content. onBindViewHolder later passes
			// that inner holder to onBindView.
			viewContentHolder.itemHolder = iniItemViewHolder((ViewGroup) viewContent, viewType);
			return viewContentHolder;
		}
	}

	public synchronized void loadMoreData() {
		// No request is made without a method name, so the loading row stays on screen until one
		// is set.
		if (isLoading || TextUtils.isEmpty(methodName)) {
			return;
		}
		ListObjectRequestListener<T> listObjectRequestListener = new ListObjectRequestListener<T>() {
			@Override
			public void onStartRequest() {
				isLoading = true;
				if (loadDataCallback != null) {
					loadDataCallback.onStartLoad();
				}
			}

			@Override
			public void onRequestError(String errorMessage) {
				// The index is read before the flags change, because getItemCount, and with it the
				// last row index, depends on canLoadMore and loadDataError. The loading row becomes
				// the error row, or goes when the error is not shown.
				int indexOfLoading = getIndexOfItemLoadMore();
				isLoading = false;
				canLoadMore = false;
				loadDataError = true;
				if (indexOfLoading == getIndexOfItemLoadMore()) {
					notifyItemChanged(indexOfLoading);
				} else {
					notifyItemRemoved(indexOfLoading);
				}
				if (loadDataCallback != null) {
					// A failure reports no count and no JSON to the callback.
					loadDataCallback.onLoadFinish(false, 0, null);
				}
			}

			@Override
			public void onFinshRequestListObject(boolean success, String errorMessage, ArrayList<T> loadedObjects,
					VegaJson json) {
				// An empty or null page ends paging. It counts as an error only when success is
				// false, so an empty first page with success leaves the no-data row, and an empty
				// later page removes the loading row.
				if (!success || loadedObjects == null || loadedObjects.size() <= 0) {
					int indexOfLoading = getIndexOfItemLoadMore();
					canLoadMore = false;
					loadDataError = !success ? true : false;
					if (indexOfLoading == getIndexOfItemLoadMore()) {
						notifyItemChanged(indexOfLoading);
					} else {
						notifyItemRemoved(indexOfLoading);
					}
					if (loadDataCallback != null) {
						loadDataCallback.onLoadFinish(false, 0, null);
					}
				} else {
					if (listObject == null) {
						listObject = new ArrayList<T>();
					}
					// Taken while the loading row is still last, so it equals the old item count. That
					// row now holds the first new item; the rows after it are inserted. Example: 20
					// items plus the loading row gives 20, and a full page of 20 then changes row 20
					// and inserts rows 21 to 40 (the last one the loading row again).
					int lastSize = getIndexOfItemLoadMore();
					// Example: 20 items are loaded and the page holds 7. Paging stops, the list
					// reaches 27 and the count is 27 with no loading row. Row 20 changes and rows
					// 21 to 26 are inserted.
					if (loadedObjects.size() < numberItemLoadperpage) {
						canLoadMore = false;
					}
					listObject.addAll(loadedObjects);
					notifyItemChanged(lastSize);
					// The count is the new last index minus the old one. It works whether or not
					// the loading row is still present after the add.
					notifyItemRangeInserted(lastSize + 1, getIndexOfItemLoadMore() - lastSize);
					if (loadDataCallback != null) {
						loadDataCallback.onLoadFinish(true, loadedObjects.size(), json);
					}
				}
				// Cleared after both branches, so the next bind of the loading row can request
				// again.
				isLoading = false;
			}

		};
		NewApiBase<T> apiBase = new NewApiBase<T>(methodName, type, ctx, addRequestTag);
		LinkedHashMap<String, String> paramForRequest = getParamForRequest();
		// Example: with 40 items and a page size of 20, the request carries offset=40 and limit=20
		// along with any caller parameters.
		paramForRequest.put(getOffsetName(), String.valueOf(getOffsetValue()));
		paramForRequest.put(getLimitName(), String.valueOf(getLimitValue()));
		apiBase.paras = paramForRequest;
		apiBase.listObjectRequestListener = listObjectRequestListener;
		apiBase.dataName = dataName;
		// The tag is kept so that reloadContent can cancel the request.
		tagCurrentRequestLoadMore = apiBase.loadListObject();
	}

	/**
	 * The default returns the shared para map itself and creates it on first use. Callers' entries
	 * persist across requests.
	 */
	protected LinkedHashMap<String, String> getParamForRequest() {
		if (para == null) {
			para = new LinkedHashMap<String, String>();
		}
		return para;
	}

	protected String getOffsetName() {
		return "offset";
	}

	/**
	 * Offset counts items already held, so after reloadContent clears the list it is 0.
	 */
	protected int getOffsetValue() {
		return listObject.size();
	}

	protected String getLimitName() {
		return "limit";
	}

	protected int getLimitValue() {
		return numberItemLoadperpage;
	}

	public abstract int getLayoutItemId(int viewType);

	public abstract int getTotalViewType();

	/**
	 * Wraps the common row layout. The subclass's own holder for the inner content is kept in
	 * itemHolder.
	 */
	public class ViewContentHolder extends RecyclerView.ViewHolder {
		public View viewContent;
		public Object object;
		public RecyclerView.ViewHolder itemHolder;

		public ViewContentHolder(View itemView) {
			super(itemView);
			viewContent = itemView.findViewById(R.id.view_content);
		}
	}

	public class ViewLoadingHolder extends RecyclerView.ViewHolder {
		public View viewLoading;

		public ViewLoadingHolder(View itemView) {
			super(itemView);
			viewLoading = itemView.findViewById(R.id.view_loading);
			// The custom init hook runs once per holder creation, on the view found by id in the
			// inflated layout.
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
			viewLoadError = itemView.findViewById(R.id.view_load_data_error);
			if (initLoadDataErrorLayoutListener != null) {
				initLoadDataErrorLayoutListener.initLayout(viewLoadError);
			}
		}
	}

	private OnItemClickListener onItemClickListener;

	public void setIemClickListener(OnItemClickListener onClickListener) {
		this.onItemClickListener = onClickListener;
	}

	public interface OnItemClickListener {
		public void onClick(RecyclerView.ViewHolder holder, int position);
	}

	public abstract RecyclerView.ViewHolder iniItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindView(RecyclerView.ViewHolder viewHolder, int position);

	private InitCustomLayout initNoDataLayoutListener;
	private InitCustomLayout initLoadingLayoutListener;
	private InitCustomLayout initLoadDataErrorLayoutListener;

	/**
	 * The layout id and hook are read when the status row holders are created, so they must be set
	 * before that happens.
	 */
	public void setIdLayoutLoadingIndicator(int loadingViewId, InitCustomLayout layoutInnit) {
		this.idViewLoadingIndicator = loadingViewId;
		this.initLoadingLayoutListener = layoutInnit;
	}

	public void setIdLayoutNoData(int idNoDataLayout, InitCustomLayout layoutInnit) {
		this.idViewNoDataWarning = idNoDataLayout;
		this.initNoDataLayoutListener = layoutInnit;
	}

	public void setLayoutLoadDataError(int idLoadDataError, InitCustomLayout layoutInit) {
		this.idViewLoadDataError = idLoadDataError;
		this.initLoadDataErrorLayoutListener = layoutInit;
	}

	/**
	 * When true, content rows are stretched to the parent's width.
	 */
	public void setIsListVertical(boolean isFullWidth) {
		this.isListVertical = isFullWidth;
	}

	public interface InitCustomLayout {
		public void initLayout(View viewRoot);
	}

	/**
	 * Cancels a page request still running, empties the list and re-enables paging. The loading
	 * row then becomes the only row, and binding it requests again starting from offset 0.
	 */
	public void reloadContent() {
		if (!TextUtils.isEmpty(tagCurrentRequestLoadMore)) {
			RequestUtil.getInstant().cancelRequest(tagCurrentRequestLoadMore);
		}
		// Cleared here so that the guard in loadMoreData lets the new first request through.
		isLoading = false;
		listObject.clear();
		// loadDataError is left unchanged. canLoadMore being true already makes the last row a
		// loading row.
		canLoadMore = true;
		notifyDataSetChanged();
	}
}
