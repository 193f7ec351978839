/*
 * Plays mission 1 once for the class, then works the pause paths in the running game through one
 * shared GameManager and MenuScreen. Each test hands the game back unpaused and out of menu mode,
 * since later tests press keys into live play. The in-game menu is MenuScreen state 0, where item
 * 0 returns to the game, item 1 starts a new game and item 2 opens Options.
 */
package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 7 and 13: pause, the in-game menu (its Options page refuses a difficulty change while the
 * game runs, New Game asks first), and the platform's pause and resume.
 */
public class PauseTest {

	private static GameManager game;
	private static MenuScreen menu;

	@BeforeClass
	public static void start() {
		Phone.play();
		game = Phone.game;
		menu = Phone.midlet.menuScreen;
	}

	/** '#' pauses, '#' again opens the in-game menu. */
	private static void inGameMenu() {
		// The first '#' only pauses; the second, pressed while paused, puts the canvas into menu
		// mode at screen state 0.
		Phone.key('#');
		assertTrue(GameManager.paused);
		Phone.key('#');
		assertTrue(game.menuMode);
		assertEquals(0, menu.screenState);
		Phone.waitFor("the in-game menu", Phone::menuOpen, 5000);
	}

	@Test
	public void poundPausesAndFireResumes() {
		Phone.key('#');
		assertTrue(GameManager.paused);
		// The timer is read after pausing and compared 200 ms later, so any countdown during the
		// pause breaks the equality.
		int timer = GameManager.missionTimer;
		Phone.nap(200);
		assertEquals(timer, GameManager.missionTimer);
		Phone.action(Canvas.FIRE);
		assertFalse(GameManager.paused);
		// Once FIRE resumes play, the timer must fall below the paused value within 3 seconds.
		Phone.waitFor("the mission timer", () -> GameManager.missionTimer < timer, 3000);
	}

	@Test
	public void inGameOptionsRefuseDifficultyAndBackToGameResumes() {
		int mission = GameManager.mission;
		inGameMenu();
		Phone.select(2);
		Phone.action(Canvas.FIRE);
		assertEquals(2, menu.screenState);
		boolean normal = GameSettings.normalDifficulty;
		// FIRE on the difficulty item is refused while a game runs: the setting stays as it was
		// and the popup timer starts above zero.
		Phone.action(Canvas.FIRE);
		assertEquals(normal, GameSettings.normalDifficulty);
		// gameRunningTimer is private: it shows the "Game running!" popup.
		assertTrue((Integer) Phone.get(menu, "gameRunningTimer") > 0);
		Phone.action(Canvas.LEFT);
		assertEquals(0, menu.screenState);

		Phone.select(0);
		Phone.action(Canvas.FIRE);
		Phone.waitFor("the game", () -> !game.menuMode, 5000);
		assertEquals(mission, GameManager.mission);
		// FIRE after returning from the menu resumes play, leaving the game unpaused for the next
		// test.
		Phone.action(Canvas.FIRE);
		assertFalse(GameManager.paused);
	}

	@Test
	public void inGameNewGameAsksFirstAndHardGives12Hits() {
		GameManager.score = 700;
		// Hard difficulty is chosen before restarting, so the new game gets 12 hit points instead
		// of the 20 seen in normal play; the flag is set back to normal at the end.
		GameSettings.normalDifficulty = false;
		inGameMenu();
		Phone.select(1);
		Phone.action(Canvas.FIRE);
		// confirmRestart is private: it shows "Restart ?".
		assertEquals(Boolean.TRUE, Phone.get(menu, "confirmRestart"));
		assertTrue(game.menuMode);
		// The second FIRE answers the question and starts the new game, which also clears the
		// score of 700.
		Phone.action(Canvas.FIRE);
		Phone.waitFor("a new game", () -> !game.menuMode, 5000);
		assertEquals(0, GameManager.score);
		assertEquals(12, Phone.get(game, "maxHealth"));
		GameSettings.normalDifficulty = true;
	}

	@Test
	public void platformPauseAndResume() {
		// After pauseApp another Displayable is shown, so startApp itself has to bring the game
		// canvas back.
		Phone.midlet.pauseApp();
		assertTrue(GameManager.paused);
		NineteenFortyFive.display.setCurrent(Phone.midlet.highScoreForm);
		Phone.waitFor("another screen", () -> NineteenFortyFive.display.getCurrent() != game, 5000);
		Phone.midlet.startApp();
		Phone.waitFor("the game again", () -> NineteenFortyFive.display.getCurrent() == game, 5000);
		Phone.action(Canvas.FIRE);
		assertFalse(GameManager.paused);
	}
}
