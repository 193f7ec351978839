/*
 * Plays mission 1 once for the class and checks the rules of play against live game state, moving
 * the plane by writing its position fields directly. Before each test the mission timer goes back
 * to 1500 and the plane to the bottom, which keeps the boss and the timed bonuses away. Tests that
 * fire first wait until Bullet.activeCount is zero, so a shot from an earlier test cannot hit or
 * score for them. Loops that wait on an enemy look it up again on every pass, as enemies move
 * between game frames.
 */
package com.au.fenrivia.baron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: playing mission 1, and the rules of weapons, hits, ramming and bonuses. */
public class PlayTest {

	private static GameManager game;

	@BeforeClass
	public static void start() {
		Phone.play();
		game = Phone.game;
	}

	/** Keeps the boss and the timed bonuses away, with the plane at the bottom. */
	@Before
	public void playing() {
		GameManager.missionTimer = 1500;
		GameManager.playerY = GameManager.screenHeight - 29;
		assertFalse(GameManager.gameOver);
	}

	// health, maxHealth and the power-up state are private; the HUD draws them.
	private static int health() {
		return (Integer) Phone.get(game, "health");
	}

	/** An enemy on screen, still high enough to be shot or rammed. */
	private static Sprite liveEnemy() {
		for (int i = 0; i < GameManager.enemies.length; i++) {
			Sprite enemy = GameManager.enemies[i];
			// Only enemies in the top third count; on a screen 320 high that is posY from 0 to
			// 106, which keeps the chosen enemy well above the plane at the bottom.
			if (enemy != null && GameManager.enemyActive[i] == 1 && enemy.active && enemy.posY >= 0
					&& enemy.posY < GameManager.screenHeight / 3) {
				return enemy;
			}
		}
		return null;
	}

	private static void noBulletsInFlight() {
		Phone.waitFor("the bullets to leave", () -> Bullet.activeCount == 0, 5000);
	}

	@Test
	public void planeMovesAndAShotEnemyScores100() {
		// 20 is the hit-point count of normal difficulty; PauseTest's hard game gives 12.
		assertEquals(20, Phone.get(game, "maxHealth"));
		int x = GameManager.playerX;
		// The key is held with keyPressed alone until the plane has moved more than 8 pixels, then
		// released, so movement must go on while the key stays down.
		game.keyPressed('6');
		Phone.waitFor("the plane to move right", () -> GameManager.playerX > x + 8, 3000);
		game.keyReleased('6');
		int y = GameManager.playerY;
		game.keyPressed(game.getKeyCode(Canvas.UP));
		Phone.waitFor("the plane to move up", () -> GameManager.playerY < y - 8, 3000);
		game.keyReleased(game.getKeyCode(Canvas.UP));

		noBulletsInFlight();
		GameManager.playerY = GameManager.screenHeight - 29;
		int score = GameManager.score;
		long end = System.currentTimeMillis() + 20000;
		// Each shot is aimed with the plane lined up on the enemy's middle, and a new shot waits
		// until the last one has gone, so the first rise in score comes from one kill and must be
		// exactly 100.
		while (GameManager.score == score && System.currentTimeMillis() < end) {
			Sprite enemy = liveEnemy();
			if (enemy != null && Bullet.activeCount == 0) {
				GameManager.playerX = enemy.posX + enemy.width / 2 - 18;
				Phone.key('5');
			}
			Phone.nap(40);
		}
		assertEquals(score + 100, GameManager.score);
	}

	@Test
	public void shotsUseAmmoAndStarSkipsEmptyWeapons() {
		noBulletsInFlight();
		Bullet.weapon = 0;
		Bullet.ammo[1] = 2;
		Bullet.ammo[2] = 0;
		Bullet.ammo[3] = 5;
		Phone.key('*');
		assertEquals(1, Bullet.weapon);
		Phone.key('5');
		assertEquals(1, Bullet.ammo[1]);
		Phone.key('5');
		assertEquals(0, Bullet.ammo[1]);
		// With ammo[1] now at 0, FIRE switches back to weapon 0.
		Phone.key('5');
		assertEquals(0, Bullet.weapon);
		// Weapons 1 and 2 are both empty now, so '*' goes from 0 straight to 3, and the next press
		// wraps from 3 round to 0.
		Phone.key('*');
		assertEquals(3, Bullet.weapon);
		Phone.key('*');
		assertEquals(0, Bullet.weapon);
	}

	@Test
	public void autoFireShootsWithoutFire() {
		noBulletsInFlight();
		// The first '0' turns automatic fire on and the second turns it off, leaving autoFire
		// false for later tests.
		Phone.key('0');
		Phone.waitFor("an automatic shot", () -> Bullet.activeCount > 0, 3000);
		Phone.key('0');
		assertEquals(Boolean.FALSE, Phone.get(game, "autoFire"));
	}

	@Test
	public void rammingAnEnemyCostsHealthAndNoPoints() {
		noBulletsInFlight();
		// The shield is turned off first, so a collision has to cost health.
		Phone.set(game, "shieldActive", false);
		int health = health();
		int score = GameManager.score;
		long end = System.currentTimeMillis() + 10000;
		while (health() == health && System.currentTimeMillis() < end) {
			Sprite enemy = liveEnemy();
			if (enemy != null) {
				// Putting the plane on the enemy each pass forces a collision; the unchanged score
				// then shows that ramming earns nothing.
				GameManager.playerX = enemy.posX;
				GameManager.playerY = enemy.posY;
			}
			Phone.nap(10);
		}
		assertTrue(health() < health);
		assertEquals(score, GameManager.score);
	}

	/**
	 * Puts bonus i on the plane and marks it live, then waits until the game clears its
	 * bonusActive slot on pickup.
	 */
	private static void pickUp(Sprite[] bonuses, int i) {
		bonuses[i].posX = GameManager.playerX;
		bonuses[i].posY = GameManager.playerY;
		bonuses[i].active = true;
		game.bonusActive[i] = 1;
		Phone.waitFor("bonus " + i, () -> game.bonusActive[i] == 0, 3000);
	}

	@Test
	public void eachBonusDoesWhatItsPickupSays() {
		Sprite[] bonuses = (Sprite[]) Phone.get(game, "bonuses");
		int ammo = Bullet.ammo[2];
		// Bonus 1 adds 20 rounds to weapon 2.
		pickUp(bonuses, 1);
		assertEquals(ammo + 20, Bullet.ammo[2]);

		// Bonus 3 refills health from 5 to the full 20.
		Phone.set(game, "health", 5);
		pickUp(bonuses, 3);
		assertEquals(20, health());

		int speed = (Integer) Phone.get(GameManager.class, "playerSpeedX");
		// Bonus 4 raises the horizontal speed by one.
		pickUp(bonuses, 4);
		assertEquals(speed + 1, Phone.get(GameManager.class, "playerSpeedX"));

		Phone.set(game, "shieldActive", false);
		pickUp(bonuses, 5);
		assertEquals(Boolean.TRUE, Phone.get(game, "shieldActive"));

		// Bonus 6 starts the speed boost and sets the vertical speed to 8, the same fields
		// BossTest sets to stand in for it.
		pickUp(bonuses, 6);
		assertEquals(Boolean.TRUE, Phone.get(game, "speedBoostActive"));
		assertEquals(8, Phone.get(GameManager.class, "playerSpeedY"));
	}
}
