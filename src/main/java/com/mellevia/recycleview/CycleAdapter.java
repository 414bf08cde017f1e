package com.mellevia.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.LinkedList;
import java.util.List;

/**
 * Every row uses one layout, and that layout's root view must implement ViewBinder, or binding
 * throws.
 */
public class CycleAdapter extends RecyclerView.Adapter<CycleAdapter.ViewHolder> implements Filterable {
    public static final int VIEW_TYPE_DATA = 1, VIEW_TYPE_LOADING = 0;
    private int rowItemResId = -1;
    private List data=new LinkedList<>();
    Filter filter;

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // rowItemResId starts at -1, so it must be set before the first row is created.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowItemResId, parent, false);
        v.toString();

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void setRowItemResId(int rowItemResId) {
        this.rowItemResId = rowItemResId;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object model = data.get(position);
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.bind(model, position);

    }

    /**
     * Appends to the current list, which may be the caller's list given to setData. A null
     * argument throws from addAll.
     */
    public void addData(List<?> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Integer division counts only full pages: 45 items with pageSize 20 gives 2. A pageSize of 0
     * throws ArithmeticException.
     */
    public int getCurrentPage(int pageSize){
        return data.size() /pageSize;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }


    public List<?> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference, and neither branch notifies observers.
     */
    public void setData(List<?> data) {
        if (data != null) {
            this.data = data;
            return;
        }
        // A null argument empties the list held now, which may be a list an earlier caller still
        // holds.
        this.data.clear();

    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public ViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
        }

        public void bind(Object model, int position){
            if (!(rowView instanceof ViewBinder)) {
                throw new RuntimeException("view must implements viewbinder interface");
            }
            ViewBinder binder = (ViewBinder) rowView;
            binder.bindViews(model, position);
        }
    }

    /**
     * Equal items share an id. A null element throws. Ids are only used once stable ids are on.
     */
    @Override
    public long getItemId(int position) {
        return data.get(position).hashCode();
    }

    public void setMyFilter(Filter filter) {
        this.filter = filter;
    }


}
