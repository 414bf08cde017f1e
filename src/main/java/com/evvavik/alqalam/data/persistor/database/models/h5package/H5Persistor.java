/*
 * Public static entry point that passes each call unchanged to the package-level H5Query methods.
 * Failures arrive only as null results or silent no-ops, and the batch update's success flag is
 * dropped.
 */
package com.evvavik.alqalam.data.persistor.database.models.h5package;

import com.evvavik.alqalam.data.persistor.database.models.H5;

import java.util.List;

public class H5Persistor {
    public static void persist(List<H5> h5s) {
        H5Query.update(h5s);
    }

    public static void persist(H5 h5) {
        H5Query.update(h5);
    }

    /**
     * Returns a single H5, matched on webId and H5.TYPE_ID, or null.
     */
    public static H5 getH5List(int h5ListId) {
        return H5Query.getH5list(h5ListId);
    }

    public static List<H5> getH5sOfBook(Integer bookId) {
        return H5Query.getH5OfBook(bookId);
    }

    public static void delete(Integer bookId) {
        H5Query.delete(bookId);
    }
}
