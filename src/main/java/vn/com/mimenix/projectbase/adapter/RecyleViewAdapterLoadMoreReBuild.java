package vn.com.mimenix.projectbase.adapter;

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

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.network.JsonParser;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ListObjectRequestListener;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

/**
 * recyleview adapter hỗ trợ load more data.
 * 
 * <p/>
 * <b>Design pattern used</b> Adapter <br/>
 * 
 */
public class RecyleViewAdapterLoadMoreReBuild<T extends VegaMediaObject>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterConstant {

	public interface AdapterFilter {
		ArrayList<VegaMediaObject> filter(String key, ArrayList<VegaMediaObject> listOrginal);
	}

	public interface InitCustomLayout {
		void initLayout(View parentView);
	}

	public interface IsNoData {
		/**
		 * kiểm tra xem dataset này có được xem là khong có dữ liệu không.
		 * <p/>
		 * Mặc dù ở trong adapter, nếu danh sách đã được lấy về mà không có item
		 * thì đây sẽ tự đươn được coi là khong có dữ liệu. còn nếu dataset được
		 * xử lý qua một số tầng ở trước, item sẽ được lọc qua rồi mới hiển thị,
		 * thì không thể chắc chắn rằng, một item được lấy về mà bị filter đi
		 * sẽ được xem là no data.
		 * <p/>
		 * => nếu quá trình xử lý trước đó có filter hoặc có thay đổi nguồn dữ
		 * liệu gốc, phải implement interface nay để kiểm tra sau khi xử lý về
		 * kết quả finish.
		 * <p/>
		 * no data item cũng là một phần của adapter, adapter dựa vào đây để gỡ
		 * view stub no data hoặc hiện lại
		 * 
		 * @return true, khong có và phải hiện noitem
		 */
		public boolean isNodata();
	}

	/**
	 * các item dùng chung cho các xử lý trong adapter và extend
	 */
	public static final int ITEM_LOADING = R.string.type_loading;
	public static final int ITEM_NO_DATA = R.string.type_no_data;
	public static final int ITEM_LOAD_ERROR = R.string.type_error_when_loading;
	/**
	 * các dataset và các biến liên quan đến việc hiển thị cũng như yêu cầu
	 * server cho load dataset
	 */
	protected Context ctx;
	protected ArrayList<VegaMediaObject> listObject;
	protected boolean canLoadMore = true;
	/**
	 * số item cho mỗi lần load more
	 * 
	 * @see {@link #setItemLoadPerPage}
	 */
	protected int numberItemLoadperpage = 20;
	private boolean isLoading = false;
	private OnItemClickListener onItemClickListener;
	/**
	 * cái này tương tự {@link #numberItemLoadperpage} nhưng dùng trong trường
	 * hợp cần thêm vào item xong mới đủ để notify cho user
	 */
	private GetOffsetValue getOffsetValue;
	protected String methodName;
	protected LinkedHashMap<String, String> para;
	protected DisplayImageOptions options;

	private int itemviewTypeWhenLoadMore;
	// chỉ nên nên dùng , khi biết chắc các item cần loadmore giống nhau
	private Class<T> typeObjectLoadmore;
	private JsonParser<T> parser;
	private String tagCurrentRequestLoadMore;

	/**
	 * các biến dùng cho hiển thị
	 */
	/**
	 * nếu chỉ có 1 kiểu đối tượng cho datasource ( giống nhau tất cả item, dùng
	 * trong loadmore) chỉ dung biến này, field trong item vd: `data`,
	 * `response`
	 */
	protected String dataName = "data";
	/**
	 * tất cả các layout xuất hiện trong base sẽ có full width, nếu ko muốn
	 * cũng, dùng biến này để custom lại
	 */
	private boolean isListVertical = false;

	private int marginLeftInPixel = 0;
	private int marginRightInPixel = 0;
	private int marginTopInPixel = 0;
	private int marginBottomInPixel = 0;

	/**
	 * các biến theo dõi để hiển thị đúng các trạng thái có thể có của adapter
	 */
	private boolean isValidateAdapter = false;
	private boolean showProgressIndicator = true;
	private boolean showNoDataWarning = true;
	private boolean showErrorWhenLoading = true;

	/**
	 * 
	 * đối với các trường hợp phải hiển thị layout đặc biệt cho các item thay
	 * cho default progress hay progress bằng một layout khác
	 */
	private int idViewLoadingIndicator = -1;// hien prb
	private int idViewNoDataWarning = -1;// hien no data
	private int idViewLoadDataError = -1;// hien error

	private IsNoData isNoData;

	private InitCustomLayout initNoDataLayoutListener;
	private InitCustomLayout initLoadingLayoutListener;
	private InitCustomLayout initLoadDataErrorLayoutListener;

	private String noDataMessage;
	private String loadingMessage;
	private String loadDataErrorMessage;
	protected AddRequestTag addRequestTag;
	private boolean loadDataError = false;

	private boolean haveLimitOffset = true;

	private boolean needCacheRequest = true;

	public static Drawable drawableLoadingDefault;
	private Drawable drawableLoading;

	private int paddingLoadingIndicatorLeft = 0;
	private int paddingLoadingIndicatorTop = 0;

	private ArrayList<VegaMediaObject> listObjectBeforFilter;
	protected EndlessListViewAdapter.OnloadDataCallback loadDataCallback;

	public int currentPosition = -1;

	public RecyleViewAdapterLoadMoreReBuild(Context context) {
		init(context, null);
	}

	public RecyleViewAdapterLoadMoreReBuild(Context context,
			ArrayList<VegaMediaObject> initObject) {
		init(context, initObject);
	}

	private void init(Context context, ArrayList<VegaMediaObject> initObject) {
		// A supplied list is held by reference, not copied, so the adapter and the caller change
		// the same list.
		listObject = initObject == null ? new ArrayList<VegaMediaObject>()
				: initObject;
		ctx = context;
		options = // with place holder avatar
		ImageLoaderUtil.genDisplayImageOptions(R.drawable.drawable_plate_holder, context);
		initItemMargin();
	}

	/**
	 * danh dau adapter su dung phan trung limit offset khong, để có thể bỏ qua
	 * phép tính sau một lần load more get về
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setHaveLimitOffset(
			boolean hasLimitOffset) {
		this.haveLimitOffset = hasLimitOffset;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setShowProgressIndicator(
			boolean showPrb) {
		showProgressIndicator = showPrb;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setShowWarningNodata(
			boolean showNoData) {
		showNoDataWarning = showNoData;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setProgessDrawable(
			Drawable progessDrawable) {
		drawableLoading = progessDrawable;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setShowErrorWhenloadingFail(
			boolean showErrorLoading) {
		showErrorWhenLoading = showErrorLoading;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setNoDataMessage(String message) {
		noDataMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setLoadingMessage(String message) {
		loadingMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setLoadDataErrorMessage(
			String message) {
		loadDataErrorMessage = message;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setJsonParer(
			JsonParser<T> jsonParser) {
		parser = jsonParser;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setNeedCacheRequest(
			boolean needCache) {
		needCacheRequest = needCache;
		return this;
	}

	/**
	 * dùng set bằng tay, để set lại value cho biến offset truyền lên cho server
	 * truong hop cac du lieu khac trong adapter khong co viec xoa bot.. noi
	 * chung la no se trong thay the code, nhung mun add them bao nhieu thi add
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setGetOffsetValue(
			GetOffsetValue value) {
		getOffsetValue = value;
		return this;
	}

	/**
	 * khi co may9 method filter => adapter khong co kha nang bet duoc, muon
	 * dung thi lam 1 instant method nay. khong muon dung thi thoi
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setIsNoDataCheck(IsNoData value) {
		isNoData = value;
		return this;
	}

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

	public RecyleViewAdapterLoadMoreReBuild<T> setMarginItemLeft(
			int marginInPx) {
		this.marginLeftInPixel = marginInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setMarginItemRight(
			int marginInPx) {
		this.marginRightInPixel = marginInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setMarginItemTop(int marginInPx) {
		this.marginTopInPixel = marginInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setMarginItemBottom(int marginInPx) {
		this.marginBottomInPixel = marginInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setPaddingTBLoadingIndicator(int paddingInPx) {
		paddingLoadingIndicatorTop = paddingInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setPaddingLRLoadingIndicator(int paddingInPx) {
		paddingLoadingIndicatorLeft = paddingInPx;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setMarginItemAll(int marginInPx) {
		this.marginLeftInPixel = marginInPx;
		this.marginRightInPixel = marginInPx;
		this.marginTopInPixel = marginInPx;
		this.marginBottomInPixel = marginInPx;
		return this;
	}

	/**
	 * chú ý đến biến tiếng anh , khi liên quan xác định có nên cho load more
	 * tiếp hay không. Vd: next page 2 thì set ở đây là false. bản chất của biến
	 * này , nó được quyết định bởi trạng thái next page của response trả về từ
	 * server, hoặc những kiểu load more của nhứng trường hợp khác để có thể ấn
	 * định một hệ thống riêng đề nghị load more
	 * 
	 * @param canLoadMore
	 *            value
	 * 
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		return this;
	}

	/**
	 * số item cho mỗi trang load more, nếu server trả về ít hơn số này thì
	 * dừng load more
	 * 
	 * @param numberItemPerPage
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setItemLoadPerPage(
			int numberItemPerPage) {
		this.numberItemLoadperpage = numberItemPerPage;
		return this;
	}

	/**
	 * phương thức cho data be, bắt buộc phải set trước khi dùng adapter
	 * 
	 * @param method
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setMethod(String method) {
		this.methodName = method;
		return this;
	}

	/**
	 * chỉ set khi muốn lấy nội dung một trường khác ngoài field có tên
	 * `data`,`response` vd: `photo_info`
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setDataFieldName(String dataName) {
		this.dataName = dataName;
		return this;
	}

	public RecyleViewAdapterLoadMoreReBuild<T> setAddRequestTag(
			AddRequestTag addRequestTag) {
		this.addRequestTag = addRequestTag;
		return this;
	}

	public AddRequestTag getAddRequestTag() {
		return addRequestTag;
	}

	/***
	 * trong trường hợp dùng data loadmore từ một request khác với get-data, cần
	 * phải set lại bộ tham số truyền cho request này tại đây
	 * 
	 * @param para
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setPara(
			LinkedHashMap<String, String> para) {
		this.para = para;
		return this;
	}

	/**
	 * trong trường hợp dùng 1 class object khác hoàn toàn với object page hiện
	 * tại cho loadmore thì cần phải set value cho method này
	 * 
	 * @param typeObjectLoadmore
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setClassLoadMoreType(
			Class<T> typeObjectLoadmore) {
		this.typeObjectLoadmore = typeObjectLoadmore;
		return this;
	}

	/**
	 * chỉ dùng khi viewtype của item khác hoàn toàn viewtype của các item ở
	 * trước
	 * 
	 * @param Itemtype
	 */
	public RecyleViewAdapterLoadMoreReBuild<T> setItemViewTypeMoreType(int Itemtype) {
		this.itemviewTypeWhenLoadMore = Itemtype;
		return this;
	}

	/**
	 * hàm này dung để dung sau mỗi lọn load more , cho nhng trường hợp cần
	 * biết,
	 */
	public void setLoadDataListener(
			EndlessListViewAdapter.OnloadDataCallback listen) {
		this.loadDataCallback = listen;
	}

	/**
	 * phân biệt rõ ràng việc validate, method `validate` làm công việc check
	 * these necessary field to make sure that adapter have enough neccessary
	 * data before do something
	 */
	private void validateAdapter() {
		// The method name is the only required setting. loadMoreData skips the request silently
		// when it is empty instead of calling this.
		if (TextUtils.isEmpty(methodName))
			throw new RuntimeException("You need set method name");
	}

	public VegaMediaObject getObject(int position) {
		VegaMediaObject object = null;
		// A position with no item, such as the footer, gives null instead of throwing.
		try {
			object = listObject.get(position);
		} catch (Exception e) {

		}
		return object;
	}

	public ArrayList<VegaMediaObject> getListObject() {
		return listObject;
	}

	/**
	 * Them cac item can add vao adapter
	 * 
	 * @param listObjectAdd
	 */
	public void addListObject(ArrayList<VegaMediaObject> listObjectAdd) {
		if (listObjectAdd != null) {
			if (listObject == null)
				listObject = new ArrayList<VegaMediaObject>();
			// Read before the add: the first new item's position and the old row count. The
			// footer, if one was shown, now holds the first new item; the rows past the old count
			// are new.
			int lastSize = listObject.size();
			int lastCount = getItemCount();
			listObject.addAll(listObjectAdd);
			notifyItemRangeChanged(lastSize, lastCount - lastSize);
			notifyItemRangeInserted(lastCount, getItemCount() - lastCount);
		}
	}

	/**
	 * muon move hay remove item ra khoi adapter thi goi ham nay, hoan toan
	 * khong cam tu tay muon su dung adapter.length or remove or =null
	 * 
	 * You can use : `adapter.removeItem(x);` to remove Item on RecycleView
	 * 
	 * @param position
	 * @return
	 */
	public VegaMediaObject removeItem(int position) {
		VegaMediaObject object = null;
		// Out-of-range positions are ignored and give null, so the footer position cannot be
		// removed through this method.
		if (listObject != null && position >= 0
				&& position < listObject.size()) {
			object = listObject.remove(position);
			notifyItemRemoved(position);
		}
		return object;
	}

	@Override
	public int getItemCount() {
		// The footer slot exists whenever more can be loaded or a shown error is pending;
		// otherwise it appears only to hold the no-data view. Every other method that finds the
		// footer goes through getIndexOfItemLoadMore, which depends on this count.
		if (canLoadMore || showErrorWhenLoading && loadDataError)// prb hoac
																	// loaderror
			return listObject.size() + 1;
		else {
			if (listObject.size() == 0 && showNoDataWarning)// nodata,no item
															// return no data
															// view
				return listObject.size() + 1;
			else if (isNoData != null && isNoData.isNodata())// danh rang
																// listobject
																// van con,
																// nhung
																// khong con data
																// duoc hien
																// thi cung tra
																// ve no data
				return listObject.size() + 1;
			else
				return listObject.size();
		}
	}

	/**
	 * load more thi moi xet dc la do infinitynumber ra sao
	 * 
	 * @return
	 */
	public int getRealItemCount() {
		return this.listObject.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The footer checks run in a fixed order: loading first, then error, then no data. If no
		// footer state applies (an error that is not shown has no footer), this falls through to
		// the item's own view type.
		if (position == getIndexOfItemLoadMore()) {
			if (canLoadMore)
				return ITEM_LOADING;
			else if (loadDataError && showErrorWhenLoading)
				return ITEM_LOAD_ERROR;
			else if (listObject.size() == 0)
				return ITEM_NO_DATA;
			else if (isNoData != null && isNoData.isNodata())
				return ITEM_NO_DATA;
		}

		int type = 0;
		// A null object at a position makes the call below throw, and the position is then treated
		// as a loading row.
		try {
			type = getObject(position).getViewType();
		} catch (Exception e) {
			e.printStackTrace();
			type = ITEM_LOADING;
		}
		return type;
	}

	// ====================HOLDER===========================

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
			final int position) {
		// Binding the loading row is what starts the next page request. Scrolling the footer into
		// view therefore drives paging, and loadMoreData guards against repeated binds.
		if (getItemViewType(position) == ITEM_LOADING) {
			final ViewLoadingHolder viewLoadingHolder = (ViewLoadingHolder) viewHolder;
			if (showProgressIndicator)
				viewLoadingHolder.viewLoading.setVisibility(View.VISIBLE);
			else
				viewLoadingHolder.viewLoading.setVisibility(View.GONE);
			loadMoreData();
		} else if (getItemViewType(position) == ITEM_NO_DATA) {
			final ViewNoDatHolder viewNoDatHolder = (ViewNoDatHolder) viewHolder;
			if (showNoDataWarning)
				viewNoDatHolder.viewNoData.setVisibility(View.VISIBLE);
			else
				viewNoDatHolder.viewNoData.setVisibility(View.GONE);
		} else if (getItemViewType(position) == ITEM_LOAD_ERROR) {
			final ViewLoadErrorHolder viewloadDataError = (ViewLoadErrorHolder) viewHolder;
			viewloadDataError.viewLoadError.setClickable(true);
			viewloadDataError.viewLoadError
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A tap on the error row re-enables loading and rebinds the same
							// position. That rebind turns it back into a loading row, which then
							// triggers loadMoreData again.
							canLoadMore = true;
							loadDataError = false;
							notifyItemChanged(viewloadDataError
									.getAdapterPosition());
						}
					});
			if (showErrorWhenLoading)
				viewloadDataError.viewLoadError.setVisibility(View.VISIBLE);
			else
				viewloadDataError.viewLoadError.setVisibility(View.GONE);
		} else {
			final BaseViewHolder<VegaMediaObject> viewContentHolder = (BaseViewHolder<VegaMediaObject>) viewHolder;
			ViewGroup.LayoutParams lp = viewContentHolder.itemView
					.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewContentHolder.itemView.setClickable(true);
			viewContentHolder.bindView(getObject(position));
			if (onItemClickListener != null) {
				viewContentHolder.itemView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onItemClickListener
										.onClick(viewHolder, viewHolder.getAdapterPosition());
							}
						});
			}
		}
	}

	/**
	 * cho item chiếm toàn bộ các cột khi dùng StaggeredGridLayoutManager
	 */
	private void makeFullSpan(View v) {
		if (v.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) v
					.getLayoutParams();
			p.setFullSpan(true);
		}
	}

	/**
	 * The footer is always the last adapter position. When getItemCount adds no footer, this index
	 * points at the last real item instead.
	 */
	protected int getIndexOfItemLoadMore() {
		return getItemCount() - 1;
	}

	/**
	 * add thêm các viewholder khác ở chung adapter này chỉ cần đơn giản là viết
	 * thêm vào rồi return về
	 * 
	 * @param viewType
	 * @return
	 */
	protected BaseViewHolder<?> getViewHolderForType(int viewType,
			ViewGroup parent) {
		// A holder comes from the first loaded item whose type matches viewType. If no item
		// matches, null is returned, and onCreateViewHolder then fails at setRecycleAdapter.
		BaseViewHolder<?> returnVH = null;
		for (VegaMediaObject x : listObject) {
			if (x.getViewType() == viewType
					&& x.getViewItemViewHolder(viewType, parent) != null) {
				returnVH = x.getViewItemViewHolder(viewType, parent);
				break;
			}
		}
		return returnVH;
	}

	/**
	 * The layout id is taken from the first item of this type that gives a positive id. Zero means
	 * none was found, and the stub inflate in onCreateViewHolder then throws and is caught.
	 */
	protected int getItemLayoutIdForType(int viewType) {
		int layoutId = 0;
		for (VegaMediaObject x : listObject) {
			if (x.getViewType() == viewType
					&& x.getItemLayoutId(viewType) > 0) {
				layoutId = x.getItemLayoutId(viewType);
				break;
			}
		}
		return layoutId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		if (viewType == ITEM_LOADING) {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_loading, parent, false);
			ViewStub stubLoadingIndicator = (ViewStub) view
					.findViewById(R.id.view_stub_loading);
			// A custom layout id is used only if it is positive; -1 selects the default layout.
			stubLoadingIndicator
					.setLayoutResource(idViewLoadingIndicator > 0 ? idViewLoadingIndicator
							: R.layout.view_loading_indicator_item);
			stubLoadingIndicator.inflate();
			if (drawableLoading != null) {
				ProgressBar loadingIndicator = (ProgressBar) view
						.findViewById(R.id.progressbar_loading);
				loadingIndicator.setIndeterminateDrawable(drawableLoading);
			}else if (drawableLoadingDefault!=null) {
				ProgressBar loadingIndicator = (ProgressBar) view
						.findViewById(R.id.progressbar_loading);
				loadingIndicator.setIndeterminateDrawable(drawableLoadingDefault);
			}
			if (!TextUtils.isEmpty(loadingMessage))
				if (view.findViewById(R.id.tv_text_des) != null
						&& view.findViewById(R.id.tv_text_des) instanceof TextView)
					((TextView) view.findViewById(R.id.tv_text_des))
							.setText(loadingMessage);
			// Padding is symmetric: the left value is also used for the right, and the top value
			// is also used for the bottom.
			if (paddingLoadingIndicatorLeft > 0 || paddingLoadingIndicatorTop > 0)
				view.setPadding(paddingLoadingIndicatorLeft,
						paddingLoadingIndicatorTop,
						paddingLoadingIndicatorLeft,
						paddingLoadingIndicatorTop);
			holder = new ViewLoadingHolder(view);
			// The loading, no-data and error rows span every column in a staggered grid.
			makeFullSpan(view);
		} else if (viewType == ITEM_NO_DATA) {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_nodata, parent, false);
			ViewStub stubNoData = (ViewStub) view
					.findViewById(R.id.view_stub_no_data);
			stubNoData
					.setLayoutResource(idViewNoDataWarning > 0 ? idViewNoDataWarning
							: R.layout.view_no_data_warning);
			stubNoData.inflate();
			// set message no data
			if (!TextUtils.isEmpty(noDataMessage))
				if (view.findViewById(R.id.tv_no_data) != null
						&& view.findViewById(R.id.tv_no_data) instanceof TextView)
					((TextView) view.findViewById(R.id.tv_no_data))
							.setText(noDataMessage);
			holder = new ViewNoDatHolder(view);
			makeFullSpan(view);
		} else if (viewType == ITEM_LOAD_ERROR) {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycleview_item_load_error, parent, false);
			ViewStub stubLoadDataError = (ViewStub) view
					.findViewById(R.id.view_stub_load_data_error);
			stubLoadDataError
					.setLayoutResource(idViewLoadDataError > 0 ? idViewLoadDataError
							: R.layout.view_load_data_error);
			stubLoadDataError.inflate();

			if (!TextUtils.isEmpty(loadDataErrorMessage))
				if (view.findViewById(R.id.tv_load_data_error) != null
						&& view.findViewById(R.id.tv_load_data_error) instanceof TextView)
					((TextView) view.findViewById(R.id.tv_load_data_error))
							.setText(loadDataErrorMessage);

			holder = new ViewLoadErrorHolder(view);
			makeFullSpan(view);
		} else {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.base_recycle_item_content, parent, false);
			try {
				ViewStub stubContent = (ViewStub) view
						.findViewById(R.id.view_stub);
				stubContent.setLayoutResource(getItemLayoutIdForType(viewType));
				stubContent.inflate();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			// While there are no real items, the height is taken from a view that has not been
			// measured yet.
			if (getRealItemCount()==0)
				lp.height = view.getMeasuredHeight();
			else lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
			if (isListVertical)
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The margins default to R.dimen.padding_standart_small on every side, set in
			// initItemMargin.
			lp.setMargins(marginLeftInPixel, marginTopInPixel,
					marginRightInPixel, marginBottomInPixel);
			view.setLayoutParams(lp);
			BaseViewHolder<?> baseViewHolder = getViewHolderForType(viewType, (ViewGroup) view);
			baseViewHolder.setRecycleAdapter(this);
			holder = baseViewHolder;
		}
		return holder;
	}

	// ===============LOAD MORE============

	/**
	 * this is a main logic of this adapter: load more data
	 */
	public synchronized void loadMoreData() {
		if (!isLoading && !TextUtils.isEmpty(methodName)) {
			ListObjectRequestListener<T> listener = new ListObjectRequestListener<T>() {

				@Override
				public void onStartRequest() {
					// isLoading becomes true only when the request starts, not when loadMoreData
					// is called. The synchronized method alone does not stop a second call that
					// arrives before onStartRequest.
					isLoading = true;
					if (loadDataCallback!=null)
						loadDataCallback.onStartLoad();
				}

				@Override
				public void onRequestError(String string) {
					// The index is read while canLoadMore is still true, so it points at the
					// loading footer that is changed into the error row below, or removed when the
					// error is not shown.
					int indexOfLoading = getIndexOfItemLoadMore();
					isLoading = false;
					canLoadMore = false;
					loadDataError = true;
					if (indexOfLoading == getIndexOfItemLoadMore())
						notifyItemChanged(indexOfLoading);
					else
						notifyItemRemoved(indexOfLoading);
					if (loadDataCallback!=null)
						loadDataCallback.onLoadFinish(false, 0, null);
				}

				@Override
				public void onFinshRequestListObject(boolean isSuccess,
						String message, ArrayList<T> loadedObjects, VegaJson response) {
					if (isSuccess && loadedObjects != null
							&& loadedObjects.size() > 0) {
						if (listObject == null)
							listObject = new ArrayList<VegaMediaObject>();
						// This is taken before the add: the footer stood there and now holds the
						// first new item, and the rows after it are inserted. For example, with 20
						// items and a footer, lastSize is 20, and 20 new items change position 20
						// and insert positions 21 to 40 (the last one the footer again).
						int lastSize = getIndexOfItemLoadMore();
						// A short page ends paging. With a page size of 20, a page of 7 items sets
						// canLoadMore to false.
						if (loadedObjects.size() < numberItemLoadperpage)
							canLoadMore = false;
						// Zero means no override. Any other value replaces the view type of every
						// loaded item.
						if (itemviewTypeWhenLoadMore != 0) {
							for (T x : loadedObjects) {
								x.setViewType(itemviewTypeWhenLoadMore);
							}
						}
						listObject.addAll(loadedObjects);
						notifyItemChanged(lastSize);
						notifyItemRangeInserted(lastSize + 1, getIndexOfItemLoadMore() - lastSize);
						if (loadDataCallback!=null)
							loadDataCallback.onLoadFinish(true, loadedObjects.size(), response);
					} else {
						// This case covers a failed request and also an empty successful page.
						// Either way paging stops, but only a failure shows the error row; an
						// empty success falls back to the no-data row or to no footer at all, which
						// removes the footer row.
						int indexOfLoading = getIndexOfItemLoadMore();
						canLoadMore = false;
						loadDataError = isSuccess ? false : true;
						if (indexOfLoading == getIndexOfItemLoadMore())
							notifyItemChanged(indexOfLoading);
						else
							notifyItemRemoved(indexOfLoading);
						if (loadDataCallback!=null)
							loadDataCallback.onLoadFinish(false, 0, null);
					}
					isLoading = false;
				}
			};
			NewApiBase<T> api = new NewApiBase<T>(methodName,
					typeObjectLoadmore, ctx, addRequestTag);
			// This returns the shared para map, so the offset and limit are written into it and
			// stay there for later requests and for compare.
			LinkedHashMap<String, String> paras = getParamForRequest();
			// chi check limit offset khi ma adapt ser dung pahgn trang limiyt
			// offset thoi, khong thi ko them tham so do vao request
			if (haveLimitOffset) {
				// By default the offset is the number of items already held. With 40 items, the
				// request asks for offset 40 and limit 20.
				paras.put(getOffsetName(), String.valueOf(getOffsetValue()));
				paras.put(getLimitName(), String.valueOf(getLimitValue()));
			}
			api.paras = paras;
			api.listObjectRequestListener = listener;
			api.dataName = dataName;
			api.parser = this.parser;
			api.needCache = needCacheRequest;
			// The tag is kept so that reloadContent can cancel the request.
			// gettagCurrentRequestLoadMore reports it only while isLoading is true.
			tagCurrentRequestLoadMore = api.getRequestTag();
			api.loadListObject();
		}
	}
	
	/**
	 * @return tag của request load more đang chạy, null nếu không đang load
	 */
	public String gettagCurrentRequestLoadMore(){
		return isLoading?tagCurrentRequestLoadMore:null;
	}

	/**
	 * override this method for change para or add new paras
	 * 
	 * @return LinkedHashMap<String, String>
	 */
	protected LinkedHashMap<String, String> getParamForRequest() {
		if (para == null)
			para = new LinkedHashMap<String, String>();
		return para;
	}

	/**
	 * override method name if need
	 * 
	 * @return offset name
	 */
	protected String getOffsetName() {
		return "offset";
	}

	/**
	 * override value if need
	 * 
	 * @return offset value
	 */
	protected int getOffsetValue() {
		return getOffsetValue != null ? getOffsetValue.getOffsetValue()
				: listObject.size();
	}

	/**
	 * override method name if need
	 * 
	 * @return limit name
	 */
	protected String getLimitName() {
		return "limit";
	}

	/**
	 * override value if need
	 * 
	 * @return limit value
	 */
	protected int getLimitValue() {
		return numberItemLoadperpage;
	}

	// =================HELPER LOAD MORE
	// ITEM====================
	/**
	 * give loading item
	 */
	public class ViewLoadingHolder extends RecyclerView.ViewHolder {

		public View viewLoading;

		public ViewLoadingHolder(View itemView) {
			super(itemView);
			viewLoading = itemView.findViewById(R.id.view_loading);
			if (initLoadingLayoutListener != null)
				initLoadingLayoutListener.initLayout(viewLoading);
		}
	}

	/**
	 * no data item
	 * 
	 */
	public class ViewNoDatHolder extends RecyclerView.ViewHolder {

		public View viewNoData;

		public ViewNoDatHolder(View itemView) {
			super(itemView);
			viewNoData = itemView.findViewById(R.id.view_no_data);
			if (initNoDataLayoutListener != null)
				initNoDataLayoutListener.initLayout(viewNoData);
		}
	}

	/**
	 * load data loi
	 * 
	 */
	public class ViewLoadErrorHolder extends RecyclerView.ViewHolder {

		public View viewLoadError;

		public ViewLoadErrorHolder(View itemView) {
			super(itemView);
			viewLoadError = itemView.findViewById(R.id.view_load_data_error);
			if (initLoadDataErrorLayoutListener != null)
				initLoadDataErrorLayoutListener.initLayout(viewLoadError);
		}
	}

	/**
	 * =============CLICK ITEM==========
	 * 
	 * public: them onitemclick
	 */
	public interface OnItemClickListener {
		public void onClick(RecyclerView.ViewHolder view, int position);
	}

	public void setIemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setIdLayoutLoadingIndicator(int layoutId,
			InitCustomLayout initLayoutListener) {
		this.idViewLoadingIndicator = layoutId;
		this.initLoadingLayoutListener = initLayoutListener;
	}

	public void setIdLayoutNoData(int layoutId, InitCustomLayout valueListener) {
		this.idViewNoDataWarning = layoutId;
		this.initNoDataLayoutListener = valueListener;
	}

	public void setLayoutLoadDataError(int layoutId,
			InitCustomLayout initLayoutListener) {
		this.idViewLoadDataError = layoutId;
		this.initLoadDataErrorLayoutListener = initLayoutListener;
	}

	public void setIsListVertical(boolean isVertical) {
		this.isListVertical = isVertical;
	}

	/**
	 * xoá dữ liệu hiện tại và load lại từ đầu
	 */
	public void reloadContent() {
		//cancel current request
		if (!TextUtils.isEmpty(tagCurrentRequestLoadMore)) {
			RequestUtil.getInstant().cancelRequest(tagCurrentRequestLoadMore);
		}
		// The cancelled request never finishes, so it no longer blocks the fresh one.
		isLoading = false;
		// loadDataError is not cleared here. Once a reload starts and canLoadMore is true, the
		// footer shows as loading anyway.
		listObject.clear();
		canLoadMore = true;
		// Resetting canLoadMore puts the loading footer back, and binding it starts a fresh
		// request from offset 0.
		notifyDataSetChanged();
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof BaseViewHolder)
			((BaseViewHolder<?>) holder).onAttachedToWindow();
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof BaseViewHolder)
			((BaseViewHolder<?>) holder).onDetachedFromWindown();
	}

	/**
	 * danh sách gốc chỉ được lưu lại ở lần filter đầu tiên
	 * 
	 */
	public void filter(AdapterFilter filter, String key) {
		// The first filter call saves a copy of the full list, and every later filter works from
		// that copy. Items loaded after that point are not in the copy, so the next filter drops
		// them.
		if (listObject != null) {
			if (listObjectBeforFilter == null) {
				listObjectBeforFilter = new ArrayList<VegaMediaObject>();
				listObjectBeforFilter.addAll(listObject);
			}
			listObject = filter.filter(key, listObjectBeforFilter);
			notifyDataSetChanged();
		}
	}

	public boolean isLoadingData() {
		return isLoading;
	}
	
	public boolean canLoadMore(){
		return canLoadMore;
	}
	
	public boolean compare(RecyleViewAdapterLoadMoreReBuild<?> anotherAdapter){
		// Two adapters count as equal when their method and parameters build the same GET URL.
		// Because loadMoreData writes the offset into para, two otherwise identical adapters at
		// different pages compare as unequal.
		return VegaRequest.genGetUrl(methodName, para).equals(VegaRequest.genGetUrl(anotherAdapter.methodName, anotherAdapter.para));
	}
	
}
