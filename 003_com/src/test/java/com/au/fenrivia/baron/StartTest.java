package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 and the first run: loading, logo, activation screen, menu, mission 1. */
public class StartTest {

	@Test
	public void reachesActivationThenMenuThenMission1() {
		Phone.start();
		assertTrue(MenuScreen.showSplash);
		assertEquals(4, ActivationScreen.trialsLeft);
		assertTrue(ActivationScreen.activationCode.startsWith("NF"));
		Phone.toMenu();
		assertEquals(1, Phone.midlet.soundManager.screenState);
		Phone.newGame();
		assertEquals(1, GameManager.mission);
		Phone.waitFor("mission 1 on screen", () -> GameManager.wasVisible, 5000);
	}
}
