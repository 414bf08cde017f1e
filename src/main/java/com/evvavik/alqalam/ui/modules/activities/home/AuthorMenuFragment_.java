/*
 * Subclass of AuthorMenuFragment that finds its views and starts its setup. onCreate registers it
 * with its own view-change notifier, onCreateView inflates screen_menu_authors when the superclass
 * returns no view, and onViewCreated notifies that notifier so onViewChanged binds the four view
 * fields and then calls afterViews. onDestroyView clears the stored root and those fields, and the
 * nested FragmentBuilder_ creates instances with the builder's arguments.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;
import com.mellevia.recycleview.ReadyListView;

import nl.v.EditText;
import nl.v.LinearLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorMenuFragment_
    extends AuthorMenuFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ and super.onCreate so this fragment registers with its own
        // notifier; the previous notifier is then restored for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView stores a root, or after onDestroyView clears it, each lookup returns
        // null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_menu_authors, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view fields releases the destroyed views; they are bound again on the next
        // onViewChanged.
        mList = null;
        mSearchWidget = null;
        mLettersContatiner = null;
        mSegmentedControlView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AuthorMenuFragment_.FragmentBuilder_ builder() {
        return new AuthorMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        mSearchWidget = ((EditText) hasViews.internalFindViewById(R.id.et_searchWord));
        mLettersContatiner = ((LinearLayout) hasViews.internalFindViewById(R.id.letters));
        mSegmentedControlView = ((SegmentedControlView) hasViews.internalFindViewById(R.id.segmented_control));
        // afterViews runs only after all four fields are set, since its setup reads each of them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AuthorMenuFragment_.FragmentBuilder_, AuthorMenuFragment>
    {


        @Override
        public AuthorMenuFragment build() {
            AuthorMenuFragment_ fragment_ = new AuthorMenuFragment_();
            // args is the builder's bundle; the result is this subclass, typed as the base
            // fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
