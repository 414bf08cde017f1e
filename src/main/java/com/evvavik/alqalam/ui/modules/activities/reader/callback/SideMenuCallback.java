/*
 * Lets an implementer open or close a menu, each call taking an integer mode.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.callback;

public interface SideMenuCallback
{
	public void openMenu(int mode);

	public void closeMenu(int mode);
}
