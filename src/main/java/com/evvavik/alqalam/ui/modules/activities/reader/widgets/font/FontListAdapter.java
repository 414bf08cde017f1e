/*
 * Shows an array of font names as RecyclerView rows inflated from spinner_item. Taps are reported
 * by position to an optional FontListItemClickListener set through setOnItemClickListener. A null
 * array gives an empty list.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

public class FontListAdapter extends RecyclerView.Adapter<FontListItemViewHolder> {

    Context mContext;
    String[] mFontList;
    FontListItemClickListener fontListItemClickListener;

    public FontListAdapter(Context context, String[] array) {
        mFontList = array;
        mContext = context;
    }

    @Override
    public FontListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
        return new FontListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FontListItemViewHolder holder, final int position) {
        holder.tvFontName.setText(mFontList[position]);

        // The position is captured at bind time and passed unchanged to the listener; taps are
        // ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fontListItemClickListener != null) {
                    fontListItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFontList == null ? 0 : mFontList.length;
    }

    public void setOnItemClickListener(FontListItemClickListener clickListener) {
        fontListItemClickListener = clickListener;
    }
}
