package com.evvavik.alqalam.ui.modules.activities;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment_;

import java.util.HashMap;

import my.smart.reader.models.Page;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts one fragment chosen by mType for the book mBookId; INDEX shows the book's index.
 */
@EActivity(R.layout.activity_fragment_holder)
public class FragmentHolderActivity extends BaseActivity implements IHolderActivity {

    public enum Type {
        INDEX
    }

    @Extra
    protected int mBookId;
    @Extra
    protected String mType;

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        if (Type.INDEX.name().equals(mType)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, BookIndexFragment_.builder().mBookId(mBookId).build())
                    .commit();
        }
    }

    /**
     * The book's pages stored by the reader for the current orientation and font; empty when the
     * book was never paginated.
     */
    @Override
    public HashMap<Integer, Page> getPages() {
        HashMap<Integer, Page> pages = new HashMap<>();
        for (Page page : Page.getAll(mBookId, ConfigurationOrientation.isPortrait(this),
                BaseApplication.sMyPrefs.fontName().get(), BaseApplication.sMyPrefs.fontSizeDp().get())) {
            pages.put(page.getPageNumber(), page);
        }
        return pages;
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
