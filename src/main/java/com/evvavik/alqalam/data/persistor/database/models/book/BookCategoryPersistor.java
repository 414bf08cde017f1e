package com.evvavik.alqalam.data.persistor.database.models.book;

import java.util.List;

public class BookCategoryPersistor {
    /**
     * Inserts new book–category pairs and overwrites existing ones. Failures are only logged.
     */
    public static void persist(List<BookCategory> categories){
        BookCategoryQuery.update(categories);
    }

    /**
     * returns the first stored category entry of the given book, or null
     */
    public static BookCategory getBookCategory(int bookId){
        return BookCategoryQuery.getBookCategory(bookId);
    }
}
