package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 3 and 4: the activation screen, its trials and its code form, and the settings record that
 * keeps them. No valid code is made here: the activation check stays in force.
 */
public class ActivationTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void fireStaysOnTheActivationScreenWithNoTrialsLeft() {
		int trials = ActivationScreen.trialsLeft;
		ActivationScreen.trialsLeft = 0;
		Phone.action(Canvas.FIRE);
		assertTrue(MenuScreen.showSplash);
		ActivationScreen.trialsLeft = trials;
	}

	@Test
	public void wrongCodeIsRefused() {
		Phone.key(Canvas.KEY_STAR);
		Phone.waitFor("the code form", () -> NineteenFortyFive.display.getCurrent() == Phone.midlet.activationForm, 5000);
		Phone.midlet.codeField.setString("abcdefghijk");
		Phone.game.commandAction(NineteenFortyFive.doneCommand, Phone.midlet.activationForm);
		Phone.waitFor("the activation screen", () -> NineteenFortyFive.display.getCurrent() == Phone.game, 5000);
		// codeIncorrect is private; it is what makes the screen say "Sorry, code is incorrect".
		assertEquals(Boolean.TRUE, Phone.get(NineteenFortyFive.activation, "codeIncorrect"));
		assertFalse(ActivationScreen.isActivated());
		assertTrue(MenuScreen.showSplash);
	}

	@Test
	public void settingsComeBackAfterSaveAndLoad() {
		GameSettings.normalDifficulty = false;
		GameManager.showEffects = false;
		ActivationScreen.trialsLeft = 2;
		ActivationScreen.activationCode = "NFqbrstuvwxyz";
		GameSettings.save();

		GameSettings.normalDifficulty = true;
		GameManager.showEffects = true;
		ActivationScreen.activated = 1;
		ActivationScreen.trialsLeft = 5;
		ActivationScreen.activationCode = "";
		GameSettings.load();

		assertFalse(GameSettings.normalDifficulty);
		assertFalse(GameManager.showEffects);
		assertFalse(ActivationScreen.isActivated());
		assertEquals(2, ActivationScreen.trialsLeft);
		assertEquals("NFqbrstuvwxyz", ActivationScreen.activationCode);
	}
}
