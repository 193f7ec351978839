package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 1 and the first run: loading bar, logo (a key shows it whole), activation screen with the
 * trials left and the code, then the menu and mission 1.
 */
public class StartTest {

	@Test
	public void startsThroughLogoAndActivationToMenuAndMission1() {
		Phone.launch("memory");
		Phone.waitFor("the logo", () -> Phone.midlet.splashCanvas != null
				&& NineteenFortyFive.display.getCurrent() == Phone.midlet.splashCanvas, 20000);
		assertEquals(100, NineteenFortyFive.progressWidth);
		Phone.midlet.splashCanvas.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Phone.midlet.splashCanvas.skipped);

		Phone.awaitActivation();
		assertTrue(Phone.game.menuMode);
		assertTrue(MenuScreen.showSplash);
		assertEquals(4, ActivationScreen.trialsLeft);
		assertTrue(ActivationScreen.activationCode.startsWith("NF"));
		Phone.toMenu();
		assertEquals(1, Phone.midlet.menuScreen.screenState);
		Phone.newGame();
		assertEquals(1, GameManager.mission);
		Phone.waitFor("mission 1 on screen", () -> GameManager.wasVisible, 5000);
	}
}
