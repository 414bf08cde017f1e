package com.evvavik.alqalam.data.persistor.database;

import java.util.Collection;

/**
 * Gives the collection of a response that holds elements of the given class.
 *
 */
public interface IResponseClass {


    /**
     * Returns the elements of the response whose type is classOfRequest.
     */
    public <E> Collection<E> getCollectionByClass(Class<E> classOfRequest);

}
