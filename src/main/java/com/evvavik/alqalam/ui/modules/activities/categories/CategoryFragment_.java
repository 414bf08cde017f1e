/*
 * Supplies CategoryFragment with its arguments, layout and list view. builder() stores parentId
 * and bySearch in an arguments bundle and build() attaches it to a new instance. onCreate copies
 * those arguments into the fields before the superclass loads data. When the view is created, the
 * notifier calls onViewChanged, which binds mList and runs afterView.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.mellevia.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryFragment_
    extends CategoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder and injectFragmentArguments_; changing one side alone breaks
     * argument passing.
     */
    public final static String PARENT_ID_ARG = "parentId";
    public final static String BY_SEARCH_ARG = "bySearch";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ injects arguments before super.onCreate, so CategoryFragment.onCreate already sees
        // parentId and bySearch.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView or after onDestroyView there is no view, so lookups return null.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching (false), since the fragment manager adds the returned
            // view to the container.
            contentView_ = inflater.inflate(R.layout.view_category_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releases the destroyed view. A later view runs onViewChanged again, which rebinds mList
        // and reruns afterView on the list kept from onCreate.
        mList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, so afterView never runs without mList.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing keys leave the defaults, parentId 0 and bySearch null. For example,
        // builder().parentId(5).bySearch("") yields parent 5 with no filtering, because the empty
        // text fails the isEmpty check.
        if (args_!= null) {
            if (args_.containsKey(PARENT_ID_ARG)) {
                parentId = args_.getInt(PARENT_ID_ARG);
            }
            if (args_.containsKey(BY_SEARCH_ARG)) {
                bySearch = args_.getString(BY_SEARCH_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoryFragment_.FragmentBuilder_, CategoryFragment>
    {


        @Override
        public CategoryFragment build() {
            CategoryFragment_ fragment_ = new CategoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CategoryFragment_.FragmentBuilder_ parentId(int parentId) {
            args.putInt(PARENT_ID_ARG, parentId);
            return this;
        }

        public CategoryFragment_.FragmentBuilder_ bySearch(String bySearch) {
            args.putString(BY_SEARCH_ARG, bySearch);
            return this;
        }

    }

}
