package com.evvavik.alqalam.ui.modules.activities;

import android.support.v4.app.Fragment;

/**
 * What the menu and list fragments ask of the screen that hosts them.
 */
public interface ICallBack {
    void closeMenu(boolean closeValue);

    void searchFor(String text, String type);

    void changeTitle(String title);

    void updateData(int id, String title);

    void showFragment(Fragment fragment);

    void returnFocusToSearch();
}
