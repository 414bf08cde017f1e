/*
 * Public static entry points for Index rows, each passing its argument unchanged to the matching
 * IndexQuery method, which logs failures instead of throwing. getIndex matches its argument
 * against the webId column, not against a row key.
 */
package com.evvavik.alqalam.data.persistor.database.models.index;

import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.util.List;

public class IndexPersistor {

    public static void persist(final List<Index> indexes) {
        IndexQuery.update(indexes);
    }

    public static void persist(final Index search) {
        IndexQuery.update(search);
    }

    public static Index getIndex(final int indexId) {
        return IndexQuery.getIndex(indexId);
    }

    public static List<Index> getIndexesOfBook(final Integer bookId) {
        return IndexQuery.getIndexesOfBook(bookId);
    }

    public static void delete(final Integer bookId) {
        IndexQuery.delete(bookId);
    }
}
