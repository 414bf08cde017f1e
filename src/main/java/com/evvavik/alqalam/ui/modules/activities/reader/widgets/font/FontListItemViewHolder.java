/*
 * Holds one font row and looks up its name TextView once by tv_fontType, so binding does not
 * repeat the search.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;

public class FontListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView tvFontName;

    public FontListItemViewHolder(View itemView) {
        super(itemView);
        tvFontName = (TextView) itemView.findViewById(R.id.tv_fontType);
    }
}
