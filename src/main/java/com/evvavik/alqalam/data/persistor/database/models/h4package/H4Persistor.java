/*
 * Public static entry point that passes each call unchanged to the package-level H4Query methods,
 * adding no checks, so failures appear only as null results or silent no-ops.
 */
package com.evvavik.alqalam.data.persistor.database.models.h4package;

import com.evvavik.alqalam.data.persistor.database.models.H4;

import java.util.List;

public class H4Persistor {
    public static void persist(List<H4> h4s) {
        H4Query.update(h4s);
    }

    public static void persist(H4 h4) {
        H4Query.update(h4);
    }

    /**
     * The argument is matched against the webId column, together with H4.TYPE_ID.
     */
    public static H4 getH4(int h4Id) {
        return H4Query.getH4(h4Id);
    }

    public static List<H4> getH4sOfBook(Integer bookId) {
        return H4Query.getH4OfBook(bookId);
    }

    public static void delete(Integer bookId) {
        H4Query.delete(bookId);
    }
}
