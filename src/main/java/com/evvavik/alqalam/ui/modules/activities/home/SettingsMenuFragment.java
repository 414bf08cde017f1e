/*
 * Side menu with navigation and settings entries. When the views are bound, afterView shows or
 * hides entries from boolean resource flags and from whether more than one language is supported,
 * and in LTR sets left-side icons. Each click closes the side menu through SideMenuCallback when
 * one is held, then opens the matching screen; the language entry builds a dialog and passes it to
 * LanguagesDialog. Between onAttach and onDetach the fragment is registered on EventBus and reruns
 * checkType on UpdateListType events. Fields and clicks are bound by SettingsMenuFragment_, so
 * instances must be that subclass.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.evvavik.alqalam.ui.modules.activities.about.AboutActivity_;
import com.evvavik.alqalam.ui.modules.activities.about.AboutOrganizationActivity;
import com.evvavik.alqalam.ui.modules.activities.about.AlternativeAboutActivity;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.categories.CategoryActivity_;
import com.evvavik.alqalam.ui.modules.activities.news.NewsActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.search.SearchAllContentActivity_;

import de.greenrobot.event.EventBus;

import nl.v.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_menu_settings)
public class SettingsMenuFragment extends Fragment {

    /**
     * Set in onAttach by casting the host activity, so the host must implement SideMenuCallback.
     */
    SideMenuCallback mSideMenuCallback;

    @ViewById(R.id.categories)
    TextView mCategories;

    @ViewById(R.id.news)
    TextView mNews;

    @ViewById(R.id.delete)
    TextView mDelete;

    @ViewById(R.id.search_allContent)
    TextView mSearchAllContent;

    @ViewById(R.id.TV_Langauge)
    TextView tvLangauge;

    @ViewById(R.id.TV_About)
    TextView tvAbout;

    @ViewById(R.id.TV_About_orgainzation)
    TextView tvAboutorgainzation;

    protected ICallBack mActivityCallBack;

    /**
     * A new dialog is stored here on every tap of the language entry, replacing the previous one.
     */
    AlertDialog mLanguageAlert;

    @ViewById(R.id.menu_seperator)
    View viewSeperator;

    @AfterViews
    protected void afterView() {
        // A retained instance survives configuration changes, but its view is still rebuilt, so
        // this method runs again on each rebuild.
        setRetainInstance(true);
        handleIcons();
        // The language entry is hidden when Locale reports only one supported language for this
        // context.
        if (Locale.supportOnlyOneLanguage(getContext())) {
            tvLangauge.setVisibility(View.GONE);
        }
        // Search is only ever hidden here, never made visible, so otherwise it keeps the layout's
        // own visibility.
        if (getResources().getBoolean(R.bool.PDF_LIBRARY_ONLY)) {
            mSearchAllContent.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.CAN_DELETE_BOOK)) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_NEWS)) {
            mNews.setVisibility(View.VISIBLE);
        } else {
            mNews.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.HAS_CATEGORIES)) {
            mCategories.setVisibility(View.VISIBLE);
        } else {
            mCategories.setVisibility(View.GONE);
        }

        // The separator is hidden only when delete, news and categories are all disabled. If any
        // one of them is shown, it keeps its layout visibility.
        if (!getResources().getBoolean(R.bool.CAN_DELETE_BOOK) && !getResources().getBoolean(R.bool.HAS_NEWS)
                && !getResources().getBoolean(R.bool.HAS_CATEGORIES))
            viewSeperator.setVisibility(View.GONE);

        if (getResources().getBoolean(R.bool.HAS_ABOUT_ELMABARRAH)) {
            tvAboutorgainzation.setVisibility(View.VISIBLE);
        } else {
            tvAboutorgainzation.setVisibility(View.GONE);
        }
        checkType();
    }

    /**
     * Icons go in the left drawable slot and only in LTR. In RTL the layout's own drawables
     * remain.
     */
    private void handleIcons() {
        if (Locale.isLTR()) {
            mCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cat, 0, 0, 0);
            mNews.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_news, 0, 0, 0);
            mDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lib_admin, 0, 0, 0);
            mSearchAllContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            tvLangauge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lang, 0, 0, 0);
            tvAbout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_ic_about, 0, 0, 0);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);


            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param2.addRule(RelativeLayout.CENTER_VERTICAL);

        }
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread. It
     * is invoked only through reflection, hence the unused-warning suppression.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Events.UpdateListType updateListType) {
        checkType();
    }

    private void checkType() {
        boolean isShelfList = BaseApplication.sMyPrefs.isShelfList().get();
    }

    /**
     * Each click handler first closes the menu at Gravity.START, skipping that step when no
     * callback is held, and then starts its screen from the host activity.
     */
    @Click(R.id.categories)
    protected void categoryClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        CategoryActivity_.intent(getActivity()).start();

    }

    @Click(R.id.search_allContent)
    protected void SearchClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        SearchAllContentActivity_.intent(getActivity()).start();

    }

    @Click(R.id.TV_About)
    protected void AboutClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        // This resource flag chooses between the alternative about screen and the standard one.
        if (getResources().getBoolean(R.bool.HAS_ALTERNATIVE_ABOUT_ACTIVITY))
            startActivity(new Intent(getContext(), AlternativeAboutActivity.class));
        else
            AboutActivity_.intent(getActivity()).start();

    }

    @Click(R.id.TV_About_orgainzation)
    protected void AboutOrganizationClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        // The same flag as in afterView is checked again, so the click does nothing when the
        // organization entry is disabled.
        if (getResources().getBoolean(R.bool.HAS_ABOUT_ELMABARRAH))
            startActivity(new Intent(getContext(), AboutOrganizationActivity.class));

    }

    @Click(R.id.TV_Langauge)
    protected void LangaugeClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        // A cancelable dialog with the view_language layout is built on each tap. Passing false
        // keeps its cancel view visible.
        mLanguageAlert = new AlertDialog.Builder(getActivity()).setView(R.layout.view_language).setCancelable(true).create();
        LanguagesDialog.show(getActivity(), mLanguageAlert, false);
    }

    @Click(R.id.news)
    protected void newsClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        NewsActivity_.intent(getActivity()).start();

    }

    @Click(R.id.delete)
    protected void deleteClick() {
        if (mSideMenuCallback != null) {
            mSideMenuCallback.closeMenu(Gravity.START);
        }
        // The book list is opened with mIsDeleteToolBar set to true.
        BookListActivity_.intent(getActivity()).mIsDeleteToolBar(true).start();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // During onAttach, getActivity() is the same activity as the parameter. The cast throws
        // ClassCastException if the host lacks SideMenuCallback.
        mSideMenuCallback = (SideMenuCallback) getActivity();
        // Registration is paired with onDetach's unregister. Registering the same subscriber twice
        // would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the EventBus registration and mActivityCallBack are cleared here; mSideMenuCallback
        // keeps its reference.
        EventBus.getDefault().unregister(this);
        mActivityCallBack = null;
    }
}
