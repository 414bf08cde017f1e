/*
 * Declares a hook for receiving a collection of untyped elements.
 */
package com.mellevia.robo.robospice.interfaces;

import java.util.Collection;

public interface SetCollection {
	public abstract void setCollection(Collection<?> data);
}
