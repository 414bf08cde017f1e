package com.evvavik.alqalam.data.persistor.database.models.book;

import java.util.List;

public class BookPersonPersistor {
    /**
     * Inserts new book–person links and overwrites existing ones. Failures are only logged.
     */
    public static void persist(List<BookPerson> bookPersons){
        BookPersonQuery.update(bookPersons);
    }

    /**
     * returns the first stored person entry of the given book, or null
     */
    public static BookPerson getBookPerson(Integer bookId){
        return BookPersonQuery.getBookPerson(bookId);
    }
}
