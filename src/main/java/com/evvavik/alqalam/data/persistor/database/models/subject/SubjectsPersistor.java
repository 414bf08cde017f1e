/*
 * Public entry point that forwards every call to the matching protected method of SubjectQuery,
 * discarding the batch write's result flag.
 */
package com.evvavik.alqalam.data.persistor.database.models.subject;

import com.evvavik.alqalam.data.persistor.database.models.Subject;

import java.util.List;

public class SubjectsPersistor {
    public static void persist(List<Subject> subjects) {
        SubjectQuery.update(subjects);
    }

    public static void persist(Subject subject) {
        SubjectQuery.update(subject);
    }

    public static Subject getSubject(int webId) {
        return SubjectQuery.getSubject(webId);
    }

    public static List<Subject> getSubjectsOfBook(Integer bookId) {
        return SubjectQuery.getSubjectsOfBook(bookId);
    }

    /**
     * Removes all subject rows of the book, whatever their type.
     */
    public static void delete(Integer bookId) {
        SubjectQuery.delete(bookId);
    }
}
