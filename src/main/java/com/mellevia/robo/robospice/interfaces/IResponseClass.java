/*
 * Declares a lookup returning the elements of a requested class as a collection.
 */
package com.mellevia.robo.robospice.interfaces;

import java.util.Collection;

public interface IResponseClass {
	public abstract <E> Collection<E> getCollectionByClass(Class<E> paramClass);

}
