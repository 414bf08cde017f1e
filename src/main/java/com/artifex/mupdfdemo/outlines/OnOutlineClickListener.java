/*
 * Callback that receives the outline entry a user has chosen.
 */
package com.artifex.mupdfdemo.outlines;

import com.artifex.mupdfdemo.OutlineItem;

interface OnOutlineClickListener {
    void OnOutlineClicked(OutlineItem item);
}
