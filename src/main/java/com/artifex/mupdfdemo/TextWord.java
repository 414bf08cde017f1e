package com.artifex.mupdfdemo;

import android.graphics.RectF;

/**
 * A word of a page's text: its characters and the box around them, in page coordinates.
 */
public class TextWord extends RectF {
	public String w;

	public TextWord() {
		super();
		w = new String();
	}

	public void Add(TextChar tc) {
		super.union(tc);
		w = w.concat(new String(new char[]{tc.c}));
	}
}
