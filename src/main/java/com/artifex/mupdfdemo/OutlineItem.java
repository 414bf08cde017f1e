/*
 * A node of a document outline tree, holding a depth, a title and a zero-based page. Children keep
 * insertion order, and addChildFirst puts one in front. Equality and hashCode use only the level,
 * title and page, so two entries with equal fields but different children count as equal.
 */
package com.artifex.mupdfdemo;

import java.util.ArrayList;
import java.util.List;

/**
 * One outline entry: its depth, title and zero-based page, with the entries nested under it.
 */
public class OutlineItem {
	public final int level;
	public final String title;
	public final int page;
	private final List<OutlineItem> childs = new ArrayList<>();

	public OutlineItem(int _level, String _title, int _page) {
		level = _level;
		title = _title;
		page = _page;
	}

	public boolean hasChild() {
		return !childs.isEmpty();
	}

	public void addChild(OutlineItem item) {
		childs.add(item);
	}

	public void addChildFirst(OutlineItem item) {
		childs.add(0, item);
	}

	/**
	 * Returns the live list, so changes to it change this item.
	 */
	public List<OutlineItem> getChilds() {
		return childs;
	}

	public OutlineItem getFirstChild() {
		// Both ends return null when there are no children.
		return childs.isEmpty() ? null : childs.get(0);
	}

	public OutlineItem getLastChild() {
		return childs.isEmpty() ? null : childs.get(childs.size() - 1);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OutlineItem)) return false;
		OutlineItem other = (OutlineItem) obj;
		return level == other.level && page == other.page
				&& (title == null ? other.title == null : title.equals(other.title));
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal items hash alike.
		return (title == null ? 0 : title.hashCode()) * 31 + level * 7 + page;
	}
}
