package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 8: GAME OVER with score, accuracy and total; FIRE offers the high-score form only when the
 * total beats the lowest stored score; '#' offers it once, then opens the menu (run last, as it
 * leaves the game in the menu).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

	private static GameManager game;

	@BeforeClass
	public static void start() {
		Phone.play();
		game = Phone.game;
	}

	/** Ends the game with the given score; no shot was fired, so the total doubles it. */
	private static void gameOver(int score) {
		Phone.waitFor("the game", () -> NineteenFortyFive.display.getCurrent() == game && !game.menuMode, 5000);
		GameManager.score = score;
		GameManager.gameOver = true;
		Phone.waitFor("the total", () -> GameManager.finalScore == 2 * score, 5000);
		assertEquals(100, GameManager.accuracyPercent);
	}

	@Test
	public void fireOffersTheFormOnlyWhenTheTotalQualifies() {
		HighScores.resetHighScores();
		gameOver(5);
		Phone.action(Canvas.FIRE);
		assertFalse(GameManager.gameOver);
		assertEquals(0, GameManager.score);
		assertTrue(NineteenFortyFive.display.getCurrent() == game);

		gameOver(3000);
		Phone.action(Canvas.FIRE);
		Phone.waitFor("the high-score form", () -> NineteenFortyFive.display.getCurrent() == Phone.midlet.highScoreForm, 5000);
		Phone.midlet.nameField.setString("Ace");
		game.commandAction(NineteenFortyFive.saveCommand, Phone.midlet.highScoreForm);
		assertEquals("6000  Ace (100%)", HighScores.allHighScoreNames()[5]);
		assertFalse(GameManager.gameOver);
	}

	@Test
	public void poundOffersTheFormOnceThenOpensHighScores() {
		HighScores.resetHighScores();
		gameOver(4000);
		Phone.key('#');
		Phone.waitFor("the high-score form", () -> NineteenFortyFive.display.getCurrent() == Phone.midlet.highScoreForm, 5000);
		Phone.midlet.nameField.setString("Bo");
		Phone.midlet.commandAction(NineteenFortyFive.saveCommand, Phone.midlet.highScoreForm);
		assertEquals("8000  Bo (100%)", HighScores.allHighScoreNames()[5]);
		Phone.waitFor("the game over screen", () -> NineteenFortyFive.display.getCurrent() == game, 5000);
		Phone.key('#');
		assertTrue(game.menuMode);
		assertEquals(3, Phone.midlet.menuScreen.screenState);
		Phone.waitFor("the High Scores page", Phone::menuOpen, 5000);
	}
}
