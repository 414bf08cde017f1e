/*
 * Drives one outline level as an expandable list. Each group row is one outline item, and an item
 * with children gets a single child row. That row holds a nested OutlineChildExpandableListView
 * backed by another instance of this adapter over those children, so the tree recurses level by
 * level. Group clicks are handled here: they toggle expansion, resize nested lists and report leaf
 * items to the OnOutlineClickListener. On construction, each parent's children get a leading "..."
 * entry carrying the parent's page.
 */
package com.artifex.mupdfdemo.outlines;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.OutlineItem;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.managers.LanguageManager;

import java.util.List;

public class OutlineGroupExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {
    private Context context;
    private ExpandableListView expandableListView;
    private OnOutlineClickListener outlineClickListener;
    private LayoutInflater inflater;
    private List<OutlineItem> mItems;

    /**
     * One nested list per group index, created lazily in getChildView and reused so its expansion
     * state survives rebinding.
     */
    private OutlineChildExpandableListView[] childListViewManager;

    public OutlineGroupExpandableAdapter(final Context context, ExpandableListView expandableListView, List<OutlineItem> mItems, OnOutlineClickListener outlineClickListener) {
        this.context = context;
        this.expandableListView = expandableListView;
        this.outlineClickListener = outlineClickListener;
        this.inflater = LayoutInflater.from(context);
        this.mItems = mItems;
        this.childListViewManager = new OutlineChildExpandableListView[this.mItems.size()];
        expandableListView.setGroupIndicator(ResourcesCompat.getDrawable(context.getResources(), R.drawable.state_list_group, null));
        expandableListView.setOnGroupClickListener(this);
        // Changes the caller's items in place by adding child entries.
        adaptItems(mItems);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // All children render inside one nested list, so a parent has exactly one child row.
        return mItems.get(groupPosition).getChilds().size() > 0 ? 1 : 0;
    }

    @Override
    public OutlineItem getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * (groupPosition + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_item_outline, parent, false);
        }
        bindGroup(convertView, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OutlineChildExpandableListView outlineChildExpandableListView;
        if (childListViewManager[groupPosition] != null) {
            outlineChildExpandableListView = childListViewManager[groupPosition];
        } else {
            outlineChildExpandableListView = new OutlineChildExpandableListView(context);
            outlineChildExpandableListView.setAdapter(new OutlineGroupExpandableAdapter(context, outlineChildExpandableListView, mItems.get(groupPosition).getChilds(), outlineClickListener));
            childListViewManager[groupPosition] = outlineChildExpandableListView;
        }
        // Items and row count are refreshed on every bind so the nested list's height matches its
        // current expansion before layout.
        outlineChildExpandableListView.mItems = mItems.get(groupPosition).getChilds();
        outlineChildExpandableListView.updateRows();
        return outlineChildExpandableListView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition);
        }
        // Nested lists recount their rows after the toggle, and a nested group with no children is
        // reported as chosen.
        if (parent instanceof OutlineChildExpandableListView) {
            OutlineChildExpandableListView childExpandableListView = (OutlineChildExpandableListView) parent;
            childExpandableListView.updateRows();
            if (outlineClickListener != null && !childExpandableListView.hasChildAt(groupPosition)) {
                outlineClickListener.OnOutlineClicked(childExpandableListView.mItems.get(groupPosition));
            }
        } else {
            // At the top level, an item without children is reported; expanding it shows nothing
            // because it has no child row.
            OutlineItem item = getGroup(groupPosition);
            if (!item.hasChild()) {
                if (outlineClickListener != null) {
                    outlineClickListener.OnOutlineClicked(item);
                }
            }
        }
        // Relayouts this adapter's list so a nested list's new row count becomes its new height.
        expandableListView.requestLayout();
        // Returning true consumes the click, so the default handling does not toggle the group a
        // second time.
        return true;
    }

    /**
     * Only the given level is touched; deeper levels get their entry when their own nested adapter
     * is created.
     */
    private void adaptItems(List<OutlineItem> mItems) {
        for (OutlineItem item : mItems) {
            if (item.hasChild()) {
                OutlineItem extendedItem = getExtendedOutletItemFrom(item);
                if (!item.getFirstChild().equals(extendedItem)) {
                    item.addChildFirst(extendedItem);
                }
            }
        }
    }

    private OutlineItem getExtendedOutletItemFrom(OutlineItem item) {
        // The entry copies the parent's level and page, so choosing it reports the parent's page.
        return new OutlineItem(item.level, "...", item.page);
    }

    private void bindGroup(View convertView, int groupPosition) {
        OutlineItem item = getGroup(groupPosition);

        TextView title = (TextView) convertView.findViewById(R.id.title_group);
        TextView number = (TextView) convertView.findViewById(R.id.number_page);

        title.setText(getAppropriateTitle(item));
        // Parents show in bold in the primary colour with no page number; leaves show their page
        // number in grey.
        if (item.hasChild()) {
            number.setText("");
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            number.setText(getAppropriatePageNumber(item.page));
            title.setTypeface(null, Typeface.NORMAL);
            title.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }
    }

    private String getAppropriateTitle(OutlineItem item) {
        String indent = "";
        // Indent is capped at eight levels of three spaces each; for example, level 10 gets 24
        // spaces.
        int level = item.level > 8 ? 8 : item.level;
        for (int i = 0; i < level; i++) {
            indent += "   ";
        }
        // In right-to-left mode the padding goes after the title.
        if (LanguageManager.instance().isRTL()) {
            return item.title + indent;
        } else {
            return indent + item.title;
        }
    }

    private String getAppropriatePageNumber(int page) {
        // Pages are stored zero-based, so page 0 is shown as 1.
        return String.valueOf(page + 1);
    }
}
