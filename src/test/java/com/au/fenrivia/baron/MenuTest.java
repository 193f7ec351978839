/*
 * Drives the main menu through Phone's key helpers and checks each page by reading private
 * MenuScreen fields. The class setup starts the MIDlet once and opens the menu, and before every
 * test LEFT returns to screen state 1, so no test depends on the page an earlier one left open.
 * Screen states match menu items: open moves the red selection to an item, presses FIRE and
 * expects screenState to equal that item. High scores are read through allHighScoreNames, whose
 * entries 1 to 5 run from lowest to highest.
 */
package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5, 9, 10 and 11: the main menu, its pages, and the high-score rules under them. */
public class MenuTest {

	private static MenuScreen menu;

	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.toMenu();
		menu = Phone.midlet.menuScreen;
	}

	/** Every test begins on the main menu: LEFT leaves a page. */
	@Before
	public void back() {
		// The assertion also covers the first test, when no page is open yet, so LEFT on the main
		// menu itself must leave it at state 1.
		Phone.action(Canvas.LEFT);
		assertEquals(1, menu.screenState);
	}

	// selected is private: it is the item drawn in red.
	private static int selected() {
		return (Integer) Phone.get(menu, "selected");
	}

	private static void open(int item) {
		Phone.select(item);
		Phone.action(Canvas.FIRE);
		assertEquals(item, menu.screenState);
	}

	@Test
	public void upAndDownMoveTheSelectionWithinTheMenu() {
		assertTrue(Phone.menuOpen());
		Phone.select(1);
		Phone.action(Canvas.DOWN);
		assertEquals(2, selected());
		// Two UPs from item 2 end on 1, not 0, so the selection stops at the top item instead of
		// going past it.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.UP);
		assertEquals(1, selected());
		// Item 6 is the last entry, so DOWN there leaves the selection on 6.
		Phone.select(6);
		Phone.action(Canvas.DOWN);
		assertEquals(6, selected());
	}

	@Test
	public void optionsSwitchDifficultyAndDetailAndLeftReturns() {
		// The expected values are the opposites of whatever is set now, so the test holds however
		// earlier tests left the two settings.
		boolean normal = GameSettings.normalDifficulty;
		boolean effects = GameManager.showEffects;
		open(2);
		assertEquals(1, selected());
		Phone.action(Canvas.FIRE);
		assertEquals(!normal, GameSettings.normalDifficulty);
		// Two DOWNs from item 1 end on item 2, so the Options page stops at item 2 and the second
		// press changes nothing.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertEquals(2, selected());
		Phone.action(Canvas.FIRE);
		assertEquals(!effects, GameManager.showEffects);
		// LEFT returns to the main menu with the selection still on Options, item 2.
		Phone.action(Canvas.LEFT);
		assertEquals(1, menu.screenState);
		assertEquals(2, selected());
	}

	@Test
	public void resetScoresAsksThenRestoresThePlaceholders() {
		HighScores.addHighScore("Ace", 900, 80);
		open(3);
		// The first FIRE only raises the question; the table is checked after it to show that the
		// score of 900 is still on top.
		Phone.action(Canvas.FIRE);
		// confirmReset is private: it is the "Are you sure?" question.
		assertEquals(Boolean.TRUE, Phone.get(menu, "confirmReset"));
		assertEquals("900  Ace (80%)", HighScores.allHighScoreNames()[5]);
		// The second FIRE confirms, after which slot i holds the placeholder score i times 10 with
		// no name and 0%, for example slot 3 reads "30  ----- (0%)".
		Phone.action(Canvas.FIRE);
		String[] names = HighScores.allHighScoreNames();
		for (int i = 1; i <= 5; i++) {
			assertEquals(i * 10 + "  ----- (0%)", names[i]);
		}
	}

	@Test
	public void instructionsAreWrappedAndScroll() {
		open(4);
		// showInstructions, scrollY, the texts and their wrapped lines are private.
		Phone.waitFor("the Instructions page", () -> (Boolean) Phone.get(MenuScreen.class, "showInstructions"), 5000);
		String[] lines = (String[]) Phone.get(menu, "helpLines");
		int count = (Integer) Phone.get(menu, "helpCount");
		assertTrue(count > 20);
		for (int i = 0; i < count; i++) {
			assertTrue(lines[i], menu.smallFont.stringWidth(lines[i].trim()) < 118);
		}
		// Wrapping drops only the newlines: no character is lost or carried into another line.
		String[][] pages = {{"helpText", "helpLines", "helpCount"}, {"creditsText", "creditsLines", "creditsCount"}};
		for (String[] page : pages) {
			String[] wrapped = (String[]) Phone.get(menu, page[1]);
			StringBuffer joined = new StringBuffer();
			for (int i = 0; i < (Integer) Phone.get(menu, page[2]); i++) {
				joined.append(wrapped[i]);
			}
			// The test adds one trailing space before dropping the newlines, so for a text
			// "ab\ncd" the wrapped lines must join to "abcd ".
			assertEquals((Phone.get(menu, page[0]) + " ").replace("\n", ""), joined.toString());
		}
		// One DOWN scrolls up by exactly one small-font line; two UPs then stop at 0, so scrolling
		// never goes above the top.
		Phone.action(Canvas.DOWN);
		assertEquals(-menu.smallFont.getHeight(), Phone.get(menu, "scrollY"));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.UP);
		assertEquals(0, Phone.get(menu, "scrollY"));
	}

	@Test
	public void newScoreGoesInItsPlaceAndTheLowestDropsOut() {
		HighScores.resetHighScores();
		// After a reset the slots hold 10 to 50, so 35 goes in between 30 and 40, 10 drops out,
		// and 20 and 30 move down to slots 1 and 2.
		HighScores.addHighScore("Bo", 35, 70);
		String[] names = HighScores.allHighScoreNames();
		assertEquals("50  ----- (0%)", names[5]);
		assertEquals("40  ----- (0%)", names[4]);
		assertEquals("35  Bo (70%)", names[3]);
		assertEquals("30  ----- (0%)", names[2]);
		assertEquals("20  ----- (0%)", names[1]);
	}

	@Test
	public void hasRoomForWantsMoreThanTheLowest() {
		HighScores.resetHighScores();
		// After a reset the lowest score is 10: an equal score does not qualify, one point more
		// does.
		assertFalse(Phone.midlet.highScores.hasRoomFor(10));
		assertTrue(Phone.midlet.highScores.hasRoomFor(11));
	}
}
