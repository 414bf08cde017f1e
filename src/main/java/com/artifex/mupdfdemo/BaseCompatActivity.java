package com.artifex.mupdfdemo;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the PDF screens.
 */
public class BaseCompatActivity extends AppCompatActivity {
}
