package com.evvavik.alqalam.business.app;

import android.content.res.Resources;

import com.evvavik.alqalam.R;

/**
 * The generated subclass of BaseApplication: it injects the preferences and resources before the
 * base set-up reads them.
 */
public final class BaseApplication_
    extends BaseApplication
{

    private static BaseApplication INSTANCE_;

    public static BaseApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        Resources resources_ = this.getResources();
        sMyPrefs = new MyPrefs_(this);
        google_analytic_tracker_id = resources_.getString(R.string.google_analytic_tracker_id);
    }
}
