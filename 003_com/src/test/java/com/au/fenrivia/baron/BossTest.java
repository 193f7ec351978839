package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 6, the end of a mission: the boss comes after the mission timer, MISSION COMPLETE, FIRE goes
 * on to the next mission, and after mission 6 the victory screen shows.
 */
public class BossTest {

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
		Bullet.spriteTypes[3] = -1;
		Bullet.currentSprite = 3;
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

	@Test
	public void fireAfterABossStartsTheNextMissionAndMission6EndsInVictory() {
		Phone.play();
		int score = GameManager.score;
		beatTheBoss();
		assertTrue(GameManager.score >= score + 2500);
		Phone.action(Canvas.FIRE);
		assertEquals(2, GameManager.mission);
		assertTrue(Phone.game.missionIntro);
		assertFalse(missionComplete());

		Phone.waitFor("mission 2 in play", () -> !Phone.game.missionIntro, 10000);
		beatTheBoss();
		GameManager.mission = 6;
		Phone.action(Canvas.FIRE);
		assertTrue(GameManager.gameWon);
	}
}
