package com.evvavik.alqalam.business.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * BaseApplication_ as the tests run it. Robolectric binds no service by itself, and the start-up
 * sync's request managers bind the app's request service at once (from their own threads), so
 * the service is handed to them before the app starts; it is created once the app has copied
 * its database.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        Intent intent = new Intent(this, AppSpiceService.class);
        AppSpiceService service = Robolectric.buildService(AppSpiceService.class, intent).get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AppSpiceService.class), service.onBind(intent));
        sMyPrefs = new MyPrefs_(this);
        super.onCreate();
        service.onCreate();
    }
}
