/*
 * Declares the lifecycle callbacks a screen attached to a Display implements.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Display;

public interface ScreenCallback {
	public void attach(Display d, int y);
	public void show();
	public void dismiss();
	public void refresh();
	public void update();
}
