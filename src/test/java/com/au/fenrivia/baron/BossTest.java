package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 6, the end of a mission: the boss and its laser, the boss after the mission timer, MISSION
 * COMPLETE, FIRE on to the next mission, and after mission 6 the victory screen (run last, as it
 * ends the game).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {

	@BeforeClass
	public static void start() {
		Phone.play();
	}

	// bosses, bossIndex and missionComplete are private; the boss and the result are drawn.
	private static Sprite boss() {
		Sprite[] bosses = (Sprite[]) Phone.get(GameManager.class, "bosses");
		return bosses[(Integer) Phone.get(Phone.game, "bossIndex")];
	}

	private static boolean missionComplete() {
		return (Boolean) Phone.get(Phone.game, "missionComplete");
	}

	/** Ends the mission timer, then shoots the boss with weapon 4 until it falls. */
	private static void beatTheBoss() {
		Bullet.ammo[3] = -1;
		Bullet.weapon = 3;
		GameManager.missionTimer = 2;
		Phone.waitFor("the boss", () -> GameManager.bossReady && boss().active, 10000);
		long end = System.currentTimeMillis() + 30000;
		while (!missionComplete() && System.currentTimeMillis() < end) {
			GameManager.playerX = boss().posX + boss().width / 2 - 18;
			Phone.key('5');
			Phone.nap(40);
		}
		assertTrue(missionComplete());
		assertFalse(GameManager.bossReady);
	}

	/** The boss's laser is drawn down the column where it destroys the plane. */
	@Test
	public void bossLaserIsSeenWhereItKills() {
		Sprite boss = boss(); // Parked at the top left until the mission timer runs out.
		Phone.game.paused = true;
		GameManager.missionTimer = 1500; // Even: the beam is blue.
		Sprite.phaseActive = true;
		Image frame = Image.createImage(GameManager.screenWidth, GameManager.screenHeight);
		Phone.game.paint(frame.getGraphics());
		Sprite.phaseActive = false;
		int[] column = new int[100];
		frame.getRGB(column, 0, 1, boss.posX + 34, boss.posY + 56, 1, column.length);
		boolean blue = false;
		for (int i = 0; i < column.length; i++) {
			blue |= (column[i] & 0xffffff) == 0x0000ff;
		}
		assertTrue(blue);
		Phone.game.paused = false;
	}

	@Test
	public void fireAfterABossStartsTheNextMissionAndMission6EndsInVictory() {
		int score = GameManager.score;
		beatTheBoss();
		// Bullets still in flight pass through the wreck and score nothing more.
		Phone.nap(1000);
		assertEquals(score + 2500, GameManager.score);
		// A boost still running when the boss falls ends with its mission. The boost pickup sets
		// these private fields so.
		int speed = (Integer) Phone.get(GameManager.class, "playerSpeedY");
		Phone.set(Phone.game, "speedBoostActive", true);
		Phone.set(Phone.game, "savedSpeed", speed);
		Phone.set(GameManager.class, "playerSpeedY", 8);
		Phone.action(Canvas.FIRE);
		assertEquals(2, GameManager.mission);
		assertTrue(Phone.game.missionIntro);
		assertFalse(missionComplete());

		Phone.waitFor("mission 2 in play", () -> !Phone.game.missionIntro, 10000);
		Phone.waitFor("the launch boost", () -> !(Boolean) Phone.get(Phone.game, "speedBoostActive"), 3000);
		assertEquals(speed, Phone.get(GameManager.class, "playerSpeedY"));
		beatTheBoss();
		GameManager.mission = 6;
		Phone.action(Canvas.FIRE);
		assertTrue(GameManager.gameWon);
	}
}
