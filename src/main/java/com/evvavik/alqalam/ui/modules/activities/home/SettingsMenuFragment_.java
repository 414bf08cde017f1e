/*
 * Subclass that performs the view and click wiring that SettingsMenuFragment declares with
 * annotations. onCreate registers the fragment on its own notifier, and onCreateView supplies the
 * screen_menu_settings layout. onViewCreated fires the notifier, and onViewChanged then looks up
 * each view field, attaches click listeners that call the matching handlers, and finally runs
 * afterView. onDestroyView drops the content view and every view field. builder() creates
 * instances that carry fragment arguments.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsMenuFragment_
        extends SettingsMenuFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each instance has its own notifier, so listeners registered during this fragment's onCreate
     * land here and not in whichever notifier was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so init_ registers on it, and the previous
        // notifier is restored afterwards. Other components that use the static notifier are
        // therefore unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, so the lookups in
        // onViewChanged can yield null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view. Inflation happens here only when
        // it returns null, and it does not attach to the container because the fragment manager
        // adds the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_menu_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared after the view hierarchy is destroyed, so a retained instance
        // does not keep old views across rebuilds.
        contentView_ = null;
        mCategories = null;
        mNews = null;
        mDelete = null;
        mSearchAllContent = null;
        tvLangauge = null;
        tvAbout = null;
        tvAboutorgainzation = null;
        viewSeperator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires once for each created view, which reruns onViewChanged and so
        // afterView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if its id is not in the layout. Listeners are attached only to
        // non-null views.
        mCategories = (TextView) hasViews.internalFindViewById(R.id.categories);
        mNews = (TextView) hasViews.internalFindViewById(R.id.news);
        mDelete = (TextView) hasViews.internalFindViewById(R.id.delete);
        mSearchAllContent = (TextView) hasViews.internalFindViewById(R.id.search_allContent);
        tvLangauge = (TextView) hasViews.internalFindViewById(R.id.TV_Langauge);
        tvAbout = (TextView) hasViews.internalFindViewById(R.id.TV_About);
        tvAboutorgainzation = (TextView) hasViews.internalFindViewById(R.id.TV_About_orgainzation);
        viewSeperator = (View) hasViews.internalFindViewById(R.id.menu_seperator);
        // Each listener forwards to the handler marked with the same id in the @Click annotation
        // on the superclass.
        if (mCategories != null) {
            mCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.categoryClick();
                }
            });
        }
        if (mSearchAllContent != null) {
            mSearchAllContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.SearchClick();
                }
            });
        }
        if (tvAbout != null) {
            tvAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.AboutClick();
                }
            });
        }
        if (tvAboutorgainzation != null) {
            tvAboutorgainzation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.AboutOrganizationClick();
                }
            });
        }
        if (tvLangauge != null) {
            tvLangauge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.LangaugeClick();
                }
            });
        }
        if (mNews != null) {
            mNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.newsClick();
                }
            });
        }
        if (mDelete != null) {
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMenuFragment_.this.deleteClick();
                }
            });
        }
        // afterView runs last, so every field and listener is set before it reads them.
        afterView();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SettingsMenuFragment> {

        @Override
        public SettingsMenuFragment build() {
            SettingsMenuFragment_ fragment_ = new SettingsMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
