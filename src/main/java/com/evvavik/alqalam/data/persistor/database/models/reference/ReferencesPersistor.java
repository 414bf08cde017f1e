/*
 * Public facade that forwards each call unchanged to the protected helpers of ReferenceQuery in
 * the same package, dropping the batch write's success flag.
 */
package com.evvavik.alqalam.data.persistor.database.models.reference;

import com.evvavik.alqalam.data.persistor.database.models.Reference;

import java.util.List;

public class ReferencesPersistor {
    public static void persist(List<Reference> referenceList) {
        ReferenceQuery.update(referenceList);
    }

    public static void persist(Reference reference) {
        ReferenceQuery.update(reference);
    }

    public static Reference getReference(int id) {
        return ReferenceQuery.getReference(id);
    }

    /**
     * The argument is matched against the bookId column, so this removes all references of that
     * book.
     */
    public static void delete(Integer id) {
        ReferenceQuery.delete(id);
    }

    public static List<Reference> getReferencesOfBook(Integer id) {
        return ReferenceQuery.getReferencesOfBook(id);
    }
}
