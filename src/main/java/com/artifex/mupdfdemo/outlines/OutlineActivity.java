package com.artifex.mupdfdemo.outlines;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.artifex.mupdfdemo.BaseCompatActivity;
import com.artifex.mupdfdemo.OutlineItem;
import com.artifex.mupdfdemo.R;

import java.util.List;

public class OutlineActivity extends BaseCompatActivity implements OnOutlineClickListener {
    private List<OutlineItem> mItems;
    private ExpandableListView outlinesExpandableListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlines);

        // Reads the shared OutlineActivityData, so setItems must have run before this activity
        // starts, or the list is null.
        mItems = OutlineActivityData.get().getHierarichalItems();

        initOutlinesExpandableList();
    }

    private void initOutlinesExpandableList() {
        outlinesExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list_outlines);
        outlinesExpandableListView.setAdapter(new OutlineGroupExpandableAdapter(OutlineActivity.this, outlinesExpandableListView, mItems, this));
        // Restores the first visible row saved by the last tap.
        outlinesExpandableListView.setSelection(OutlineActivityData.get().position);
    }

    @Override
    public void OnOutlineClicked(OutlineItem item) {
        // The scroll position is saved before finishing so the next launch restores it. The page
        // index is returned as the result code, offset by RESULT_FIRST_USER so page 0 is not
        // RESULT_CANCELED.
        OutlineActivityData.get().position = outlinesExpandableListView.getFirstVisiblePosition();
        setResult(RESULT_FIRST_USER + item.page);
        finish();
    }
}
