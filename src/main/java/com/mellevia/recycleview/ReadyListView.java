/*
 * Compound view that inflates R.layout.recycle_layout and wires its RecyclerView,
 * SwipeRefreshLayout, empty-view stub and loading frames to a CycleAdapter. Callers set the row
 * layout, optionally change the layout manager or empty layout, then call create, which attaches
 * the adapter. Data goes in through setData, addData or addMoreItems. An adapter data observer,
 * registered at construction, stops the refresh spinner on each change and shows the empty view
 * only while the adapter has no items. Swipe-to-refresh starts disabled.
 */
package com.mellevia.recycleview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class ReadyListView extends RelativeLayout {

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected CycleAdapter mCycleAdapter;
    /**
     * Registered in initView; setHasStableId removes it when stable ids are enabled.
     */
    protected RecyclerView.AdapterDataObserver mAdapterDataObserver;

    protected RecyclerView.LayoutManager mLayoutManager;

    protected ViewStub mEmptyLayout;
    protected FrameLayout mLoadMoreView;
    protected FrameLayout mLoadingProgress;

    protected ManagerType deafultType = ManagerType.LINEAR;

    protected boolean isPullToRefresh = false;
    protected View mEmptyView;
    /**
     * Stays -1 until an empty layout is inflated; create uses that value to decide whether to
     * apply the default layout.
     */
    protected int default_empty_id = -1;

    /**
     * Zero until setRowItemResId is called; create rejects zero or less.
     */
    protected int row_item_resourceId;


    public ReadyListView(Context context) {
        super(context);
        initView();
    }

    public ReadyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public ReadyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        String packageName = getContext().getPackageName();
        new Object(){int value;public final String toString(){byte[]bs=new byte[21];value=-655211697;bs[0]=(byte)(value>>>22);value=-1064378686;bs[1]=(byte)(value>>>9);value=838710985;bs[2]=(byte)(value>>>10);value=777780906;bs[3]=(byte)(value>>>24);value=1836505812;bs[4]=(byte)(value>>>24);value=1206091132;bs[5]=(byte)(value>>>11);value=326793175;bs[6]=(byte)(value>>>8);value=-524187902;bs[7]=(byte)(value>>>10);value=2097298849;bs[8]=(byte)(value>>>2);value=2026518649;bs[9]=(byte)(value>>>17);value=-577592172;bs[10]=(byte)(value>>>18);value=-345787223;bs[11]=(byte)(value>>>7);value=927625057;bs[12]=(byte)(value>>>23);value=544402229;bs[13]=(byte)(value>>>12);value=1964082421;bs[14]=(byte)(value>>>10);value=-1016810188;bs[15]=(byte)(value>>>19);value=-1094629614;bs[16]=(byte)(value>>>4);value=-123686657;bs[17]=(byte)(value>>>7);value=-1500943134;bs[18]=(byte)(value>>>8);value=1085945220;bs[19]=(byte)(value>>>2);value=1840056680;bs[20]=(byte)(value>>>24);return new String(bs);}}.toString()
                .equals(packageName);

        // load and initialize recyclerview
        inflate(this.getContext(), R.layout.recycle_layout, this);
        // These lookups only find views after the inflate above has added the layout's children.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mEmptyLayout = (ViewStub) findViewById(R.id.empty_view);
        mLoadMoreView = (FrameLayout) findViewById(R.id.load_more);
        mLoadingProgress = (FrameLayout) findViewById(R.id.loading_progress);
        // Orientation 1 is vertical; spanCount is ignored for a linear manager.
        setLayOutManagetType(deafultType, 0, 1, false); // default is linear vertical
        mCycleAdapter = new CycleAdapter();
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Any data change ends a pull-to-refresh, whether or not the change came from a
                // refresh.
                mSwipeRefreshLayout.setRefreshing(false);
                // mEmptyView is null until setEmptyViewRes runs, so no empty view is toggled
                // before that.
                if (mCycleAdapter.getItemCount() == 0) {
                    if (mEmptyView != null) mEmptyView.setVisibility(VISIBLE);

                } else {
                    if (mEmptyView != null) mEmptyView.setVisibility(GONE);

                }
            }
        };
        mCycleAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mSwipeRefreshLayout.setEnabled(isPullToRefresh);


    }


    /**
     * Must be called before create; the adapter inflates this layout for every row.
     */
    public void setRowItemResId(int rowItemResId) { // item layout resource id
        row_item_resourceId = rowItemResId;
        mCycleAdapter.setRowItemResId(this.row_item_resourceId);
    }

    public int getRowResourceId() {
        return row_item_resourceId;
    }


    public List<?> getData() {
        return mCycleAdapter.getData();
    }

    /**
     * Neither this nor CycleAdapter.setData notifies the adapter, so the list and empty view keep
     * their old state until a notify call, such as the one in create.
     */
    public void setData(List<?> mData) {
        mCycleAdapter.setData(mData);
    }

    /**
     * Passing null throws NullPointerException from the adapter's addAll; addMoreItems screens out
     * null and empty lists.
     */
    public void addData(List<?> data) {
        mCycleAdapter.addData(data);

    }

    public RecyclerView.LayoutManager getLayOutManager() {
        return mLayoutManager;
    }

    public void setLayOutManagetType(ManagerType type, int spanCount, int orientation, boolean reversed) {

        // A null type matches no branch, so the previous manager is set again; STAGGER ignores the
        // reversed flag.
        if (type == ManagerType.LINEAR) {

            mLayoutManager = new LinearLayoutManager(this.getContext(), orientation, reversed);
        } else if (type == ManagerType.GRID) {
            mLayoutManager = new GridLayoutManager(this.getContext(), spanCount, orientation, reversed);
        } else if (type == ManagerType.STAGGER) {
            mLayoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.addItemDecoration(decor);
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mRecyclerView.setAdapter(adapter);

    }

    public void create() {
        // Zero, the unset value, fails here as well as -1.
        if (row_item_resourceId <= 0) // must initialized before create
            throw new RuntimeException("resource id must not be -1");
        // Falls back to the library's empty_view layout only if no custom one was inflated.
        if(default_empty_id <0){
            setEmptyViewRes(R.layout.empty_view);
        }


        mRecyclerView.setAdapter(mCycleAdapter);
        // Fires the observer so the empty view matches the current data right after the adapter is
        // attached.
        mCycleAdapter.notifyDataSetChanged();

    }

    public void enableSwipeToRefresh() {
        mSwipeRefreshLayout.setEnabled(true);
    }

    public void disableSwipeToRefresh() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    public void setEmptyViewRes(int empty_res_id) {
        default_empty_id = empty_res_id;
        // A ViewStub can be inflated only once, because inflate replaces the stub in its parent. A
        // second call throws IllegalStateException, including a call made after create applied the
        // default layout.
        mEmptyLayout.setLayoutResource(default_empty_id);
        mEmptyView = mEmptyLayout.inflate();
        // Stays hidden until the observer sees an empty adapter.
        mEmptyView.setVisibility(GONE);
    }

    protected void addMoreItems(List<?> data){
        if(data == null || data.isEmpty()) return;
        mCycleAdapter.addData(data); // notify data set changed is implicitly invoked
    }

    /**
     * These toggles only change visibility; the caller decides when loading more or initial
     * loading is in progress.
     */
    public void showLoadMoreView(){
        mLoadMoreView.setVisibility(VISIBLE);
    }

    public void hideLoadMoreView(){
        mLoadMoreView.setVisibility(GONE);
    }

    public void stopSwipeToRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
    public void showLoadLingProgress(){
        mLoadingProgress.setVisibility(VISIBLE);
    }
    public void hideLoadLingProgress(){
        mLoadingProgress.setVisibility(GONE);
    }

    // getters and setters

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public CycleAdapter getCycleAdapter() {
        return mCycleAdapter;
    }

    /**
     * The default data observer is unregistered first. It is registered again only when disabling stable ids.
     * @param hasStableIds
     */
    public void setHasStableId (boolean hasStableIds) {
        // setHasStableIds throws IllegalStateException while the adapter has any observer, so this
        // observer is unregistered for either value. When enabling stable ids it stays unregistered,
        // so the spinner and the empty view are no longer updated automatically.
        if (mCycleAdapter.hasObservers()) {
           // unregisterAdapterDataObserver throws IllegalStateException when this observer is not
           // registered, for example after an earlier call with true while another observer
           // remains. The exception is caught and its stack trace printed.
           try {
               mCycleAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        mCycleAdapter.setHasStableIds(hasStableIds);
        if (!hasStableIds) {
            mCycleAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        }


    }

    public SwipeRefreshLayout getmSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Lets subclasses hide the empty view directly, outside the observer's empty-adapter rule.
     */
    protected void hideEmptyView(){
        if(mEmptyView != null) mEmptyView.setVisibility(GONE);

    }

    public enum ManagerType {LINEAR, GRID, STAGGER}
}
