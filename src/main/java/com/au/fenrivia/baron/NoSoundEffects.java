/*
 * Implements ScreenCallback with methods that do nothing; only the constructor has an effect,
 * printing a message to standard output.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Display;

public class NoSoundEffects implements ScreenCallback {

	public NoSoundEffects() {
		System.out.println("Initialising NoSoundEffects");
	}

	public void update() {
	}

	public void refresh() {
	}

	public void show() {
	}

	public void dismiss() {
	}

	public void attach(Display display, int audioIdx) {
	}

}
