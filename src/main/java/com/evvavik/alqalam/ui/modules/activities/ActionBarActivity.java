package com.evvavik.alqalam.ui.modules.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvavik.alqalam.business.app.BaseApplication;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The root of the app's screens. A screen that has onEvent methods is registered on the EventBus
 * while it exists (EventBus refuses a class that has none), and the resumed screen is the
 * application's current activity.
 */
public abstract class ActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasEventMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (BaseApplication.getCurrentActivity() == this) {
            BaseApplication.setCurrentActivity(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs once the views are bound; screens that bind through @AfterViews override it.
     */
    protected void afterInitialize() {
    }

    private boolean hasEventMethods() {
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent")) {
                return true;
            }
        }
        return false;
    }
}
