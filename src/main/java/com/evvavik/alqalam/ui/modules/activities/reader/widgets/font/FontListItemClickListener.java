/*
 * Receives the adapter position of a tapped font row.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.font;

public interface FontListItemClickListener {
    void onClick(int position);
}
