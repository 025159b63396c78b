/*
 * List fragment built on a fixed layout holding a title, a RecyclerView and a SwipeRefreshLayout.
 * initViewObject, run once by FragmentBase.onCreateView, takes the layout manager and adapter from
 * the subclass and either wires pull-to-refresh or disables the refresh layout. A refresh calls
 * reloadContent on whichever of the two load-more adapter types is installed.
 */
package vn.com.mimenix.projectbase;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.projectbase.adapter.RecyleViewAdapterLoadMoreReBuild;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;

public abstract class FragmentListBase extends FragmentBase {
    protected RecyclerView listData;
    private TextView title;
    /**
     * Needs initViewObject to have run; a null or empty title leaves the label as it was.
     */
    public void setTitleList(String titleList){
        if(!TextUtils.isEmpty(titleList)){
            title.setText(titleList);
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycleview_have_pull_to_refresh;
    }

    @Override
    protected void initViewObject() {
        title = (TextView) root.findViewById(R.id.title_list);
        listData = (RecyclerView) root.findViewById(R.id.list_data);
        listData.setLayoutManager(getLayoutManager());
        listData.setAdapter(getAdapter());
        if(isEnablePullToRefresh()){
            addPullToRefresh((SwipeRefreshLayout) root.findViewById(R.id.view_pull_to_refresh), listData);
        }else{
            root.findViewById(R.id.view_pull_to_refresh).setEnabled(false);
        }
    }

    public void addPullToRefresh(final SwipeRefreshLayout pullToFreshLayout, final RecyclerView recyclerView) {
        if (pullToFreshLayout != null && recyclerView != null) {
            pullToFreshLayout.setProgressBackgroundColorSchemeResource(R.color.background_progress_pull_refresh);
            pullToFreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // reload content
                    doRefresh();
                    // The spinner is cleared as soon as doRefresh returns, not when any reload it
                    // starts completes.
                    pullToFreshLayout.setRefreshing(false);
                }
            });
        }
    }
    /**
     * Adapters of any other type are left untouched, so a refresh does nothing for them.
     */
    protected void doRefresh(){
        if(listData.getAdapter()!= null){
            if(listData.getAdapter() instanceof RecyleViewAdapterLoadMoreReBuild){
                ((RecyleViewAdapterLoadMoreReBuild)listData.getAdapter()).reloadContent();
            }else{
                if(listData.getAdapter() instanceof RecyleViewAdapterLoadMoreReBuildV1){
                    ((RecyleViewAdapterLoadMoreReBuildV1)listData.getAdapter()).reloadContent();
                }
            }
        }
    }

    /**
     * Default false disables the swipe gesture; subclasses return true to get refresh handling.
     */
    protected boolean isEnablePullToRefresh(){
        return false;
    }
    protected abstract RecyclerView.Adapter<?> getAdapter();
    protected abstract RecyclerView.LayoutManager getLayoutManager();

}
