package com.evvavik.alqalam.ui.modules.activities.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.SoundService;

import org.robolectric.android.controller.ServiceController;

/**
 * The app's application (BaseApplication_ is final: this does what it does), with the services it binds (RoboSpice for the start-up sync and the
 * book download, the reader's SoundService) handed to Robolectric before onCreate binds them.
 */
public class ReaderTestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // MyRequestListenerNotifier calls onRequestSuccess only on a thread named "main"
        Thread.currentThread().setName("main");
        AppSpiceService spice = new AppSpiceService();
        SoundService sound = new SoundService();
        bindable(spice);
        bindable(sound);
        sMyPrefs = new MyPrefs_(this);
        super.onCreate();
        ServiceController.of(spice, null).create();
        ServiceController.of(sound, null).create();
    }

    private void bindable(Service service) {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, service.getClass()),
                new ComponentName(this, service.getClass()), service.onBind(null));
    }
}
