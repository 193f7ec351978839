/*
 * Starts the MIDlet, opens the main menu, picks item 6 with FIRE, then waits until the game thread
 * is cleared and the emulator no longer reports this MIDlet as current.
 */
package com.au.fenrivia.baron;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: Exit closes the menu and ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		Phone.toMenu();
		Phone.select(6);
		Phone.action(Canvas.FIRE);
		Phone.waitFor("the MIDlet to end", () -> Phone.game.gameThread == null
				&& MIDletBridge.getCurrentMIDlet() != Phone.midlet, 10000);
		assertNull(Phone.game.gameThread);
	}
}
