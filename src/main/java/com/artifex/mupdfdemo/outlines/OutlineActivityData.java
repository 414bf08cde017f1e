/*
 * Shared holder of a document outline. setItems takes a flat item list and builds a tree whose
 * roots are the items at the shallowest level. The saved list scroll position is kept alongside
 * it. get creates an empty instance on first use, so getHierarichalItems returns null until
 * setItems runs.
 */
package com.artifex.mupdfdemo.outlines;

import com.artifex.mupdfdemo.OutlineItem;

import java.util.ArrayList;
import java.util.List;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    private OutlineItem[] items;
    private List<OutlineItem> hierarchicalItems;

    public int position;

    public static void set(OutlineActivityData data) {
        singleton = data;
    }

    public static OutlineActivityData get() {
        if (singleton == null) {
            singleton = new OutlineActivityData();
        }
        return singleton;
    }

    public List<OutlineItem> getHierarichalItems() {
        return hierarchicalItems;
    }

    public void setItems(OutlineItem[] items) {
        this.items = items;
        prepareHierarchicalItems();
    }

    /**
     * Returns Integer.MAX_VALUE for an empty array, and the items must have been set beforehand.
     */
    private int getMinimumLevel() {
        int min = Integer.MAX_VALUE;
        for (OutlineItem item : items) {
            if (item.level < min) {
                min = item.level;
            }
        }
        return min;
    }

    private void prepareHierarchicalItems() {
        int minLevel = getMinimumLevel();
        hierarchicalItems = new ArrayList<>();
        for (OutlineItem item : items) {
            if (item.level == minLevel) {
                hierarchicalItems.add(item);
            } else if (hierarchicalItems.size() > 0) {
                int index = hierarchicalItems.size() - 1;
                // Walk down the last branch until a leaf or a node not above the item's level
                OutlineItem cl = hierarchicalItems.get(index);
                OutlineItem last = cl.getLastChild();
                while (cl.hasChild() && cl.level < item.level) {
                    last = cl;
                    cl = cl.getLastChild();
                }
                // If the walk stopped on a node at or below the item's depth, the item becomes
                // that node's sibling under the previous node. For example, with levels 0,1,2,1
                // the second level-1 item stops on the first level-1 node and is added to the
                // root.
                if (cl.level >= item.level) {
                    last.addChild(item);
                } else {
                    cl.addChild(item);
                }
            }
        }
    }
}
