package com.au.fenrivia.baron;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in-process in MicroEmulator's Headless, as a phone would, and drives it through
 * the game's own key handlers. Game classes are touched only once the MIDlet is up, because their
 * static Commands need the emulator's device.
 */
public class Phone {

	static NineteenFortyFive midlet;
	static GameManager game;

	/** Starts the game with records kept in memory and waits for the activation screen. */
	static void start() {
		launch("memory");
		awaitActivation();
	}

	/** Starts the MIDlet in Headless, keeping records in "memory" or in "file"s under user.home. */
	static void launch(final String rms) {
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
						"com.au.fenrivia.baron.NineteenFortyFive"});
			}
		});
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null, 20000);
		midlet = (NineteenFortyFive) MIDletBridge.getCurrentMIDlet();
	}

	static void awaitActivation() {
		waitFor("the activation screen", () -> (game = NineteenFortyFive.gameCanvas) != null
				&& game.gameThread != null && NineteenFortyFive.display.getCurrent() == game, 20000);
	}

	/**
	 * One start in a JVM of its own, with records in files under user.home; prints what the game
	 * read back. With the argument "options" it first switches difficulty and visual detail on
	 * the Options page.
	 */
	public static void main(String[] args) throws Exception {
		launch("file");
		awaitActivation();
		if (args.length > 0) {
			toMenu();
			select(2);
			action(Canvas.FIRE);
			action(Canvas.FIRE);
			action(Canvas.DOWN);
			action(Canvas.FIRE);
		}
		RecordStore registration = RecordStore.openRecordStore("aiDB", false);
		RecordStore settings = RecordStore.openRecordStore("optionsDB", false);
		System.out.println("REPORT trials=" + ActivationScreen.trialsLeft + " flagB=" + midlet.flagB
				+ " normal=" + GameSettings.normalDifficulty + " effects=" + GameManager.showEffects
				+ " code=" + ActivationScreen.activationCode
				+ " record=" + new String(registration.getRecord(1))
				+ " kept=" + new String(settings.getRecord(1)) + " end");
		System.exit(0);
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			nap(20);
		}
	}

	static void nap(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void key(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	static void action(int gameAction) {
		key(game.getKeyCode(gameAction));
	}

	/** Private state, read or set where the game offers no public way. */
	static Object get(Object owner, String name) {
		try {
			Field f = field(owner, name);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static boolean menuOpen() {
		return (Integer) get(MenuScreen.class, "menuAnim") == 18;
	}

	/** FIRE on the activation screen, then waits for the menu to finish opening. */
	static void toMenu() {
		action(Canvas.FIRE);
		waitFor("the menu", () -> !MenuScreen.showSplash && menuOpen(), 10000);
	}

	/** Moves the red selection with UP and DOWN to the given item. */
	static void select(int item) {
		MenuScreen menu = midlet.menuScreen;
		for (int i = 0; i < 8 && (Integer) get(menu, "selected") != item; i++) {
			action((Integer) get(menu, "selected") < item ? Canvas.DOWN : Canvas.UP);
		}
	}

	/** From the start to mission 1 in play. */
	static void play() {
		start();
		toMenu();
		newGame();
	}

	/** New Game from the main menu; waits until the mission intro is over. */
	static void newGame() {
		select(1);
		action(Canvas.FIRE);
		waitFor("mission 1 in play", () -> !game.menuMode && !game.missionIntro, 15000);
	}
}
