package com.evvavik.alqalam.ui.modules.activities;

import java.util.HashMap;

import my.smart.reader.models.Page;

/**
 * A screen that hosts a book's index: it hands the index the book's pages and closes when a page
 * is chosen.
 */
public interface IHolderActivity {
    HashMap<Integer, Page> getPages();

    void finishActivity();
}
