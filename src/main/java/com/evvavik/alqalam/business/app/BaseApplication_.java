package com.evvavik.alqalam.business.app;

/**
 * The generated subclass of BaseApplication: it injects the preferences before the base set-up
 * reads them.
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
        sMyPrefs = new MyPrefs_(this);
    }
}
