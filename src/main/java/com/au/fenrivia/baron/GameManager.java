/*
 * Runs the in-game canvas of a vertical-scrolling shooter. A worker thread started by startThread
 * loops at a fixed 40 ms frame, calling updateGame to move sprites, movePlayer to apply the
 * direction flags that keyPressed and keyReleased set, and updateTimers to count down the mission
 * schedule, power-ups and HUD messages, then asks for a repaint. paint both draws and enforces the
 * rules: it tests every collision, applies damage and pickups, declares game over or mission
 * complete, and animates the score tally. Mission setup flows from resetGame through startMission
 * into advanceBoss and setStage, which together pick the boss, the enemy count, enemy hit points
 * and the terrain layer. Most state is static and is shared with Sprite and Bullet, and while
 * menuMode is true, ticks, painting and keys go to app.menuScreen instead.
 */
package com.au.fenrivia.baron;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The frame loop in run and the key and command callbacks all read and write the same fields
 * without any locking, so a change to one path must keep the others' view of the state consistent.
 */
public final class GameManager extends Canvas implements Runnable, CommandListener {

    /**
     * While true, run only ticks app.menuScreen, paint delegates to it, and keyPressed routes
     * keys to the splash or the menu instead of the game.
     */
    public boolean menuMode = true;

    private static final int FRAME_LIMIT = 25;
    /**
     * Target length of one loop pass in milliseconds, giving 25 frames per second; every frame
     * counter below is measured in these passes, so 400 frames is 16 seconds.
     */
    private final long frameTime = 40;

    /**
     * Gates the boost flames, smoke trails, hit ripple and the cloud layer in paint; the clouds
     * are also moved only inside this block.
     */
    public static boolean showEffects = true;

    /**
     * Size of the player bullet pool; fireBullet takes the first free slot out of these five.
     */
    public static final int MAX_BULLETS = 5;
    /**
     * Size of the enemy bullet pool.
     */
    public static final int MAX_BOMBS = 6;
    public static final int MAX_PLAYERS = 2;

    /**
     * Set on any damage and cleared the next time the health bar is drawn, so the bar turns red
     * for exactly one painted frame.
     */
    private boolean hitFlash = false;
    private boolean autoFire = false;
    /**
     * Set by resetGame to 20 on Normal difficulty or 12 on Hard; the health bar width and the smoke
     * thresholds are scaled against it.
     */
    private int maxHealth;
    private int health = 0;
    /**
     * Set by updateGame once the canvas has been shown; the auto-pause in updateTimers and paint
     * only fires after this, so a canvas that is hidden before its first showing does not start
     * paused.
     */
    public static boolean wasVisible = false;
    /**
     * score is the raw points; finalScore adds the accuracy bonus on the game-over screen and is
     * what the high-score check and save use.
     */
    public static int score = 0;
    public static int finalScore = 0;
    /**
     * True when screenHeight is over 180; chooses the six-slot enemy layout in the constructor and
     * the larger enemy counts in startMission.
     */
    private boolean highResScreen = false;
    public static final int STATE_RUNNING = 2;
    /**
     * Pixels moved per frame by movePlayer; the speed-up bonus raises both up to 8, and the boost
     * bonus and the intro launch raise only the vertical one for a while.
     */
    private static int playerSpeedX = 4;
    private static int playerSpeedY = 4;
    /**
     * Missions 1 to 6 are played; startMission treats 7 as the won state.
     */
    public static int mission = 1;

    // Power flags.
    private boolean shieldActive = false;
    /**
     * Frames of shield left; it is put back to 400 when it runs out, so the next shield pickup
     * always lasts the full 16 seconds.
     */
    private int shieldTimer = 400;
    /**
     * Chooses which shield arc paint draws; updateTimers cycles it through 4, 3 and 2.
     */
    private int shieldFrame = 4;
    private boolean speedBoostActive = false;
    /**
     * Frames of boost left; the default 250 is 10 seconds, while the intro launch sets it to 25.
     */
    private int speedBoostTimer = 250;
    /**
     * Vertical speed to restore when the boost ends; copied from playerSpeedY at the moment a
     * boost starts.
     */
    private int savedSpeed = 4;

    /**
     * Playfield size used by every layout and bounds test; it is copied into the static sizes of
     * Sprite (and of Bullet in resetGame).
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    private Font bigFont = null;
    private Font defaultFont = null;
    public Font hudFont = null;
    private final int whiteColor = 0xffffff;
    private final int blackColor = 0x000000;
    /**
     * Colour for the HUD text and outlines; setStage switches it to white for the dark backdrop of
     * missions 5 and 6.
     */
    public int textColor = 0x000000;

    /**
     * Top-left of the player plane; movePlayer writes player.posX and posY in step with these, and
     * paint copies them once per frame.
     */
    public static int playerX = 0;
    public static int playerY = 0;

    public Background background = null;
    private Display display = null;
    private NineteenFortyFive app = null;
    public List menuList = null;

    /**
     * run keeps looping only while this still refers to its own thread, so assigning null or a new
     * thread ends the old loop after its current pass.
     */
    public Thread gameThread = null;
    public static boolean paused = false;

    private final static int ORIGIN = 0;
    private static int heldKeys = 0;
    private boolean movingLeft;
    private boolean movingRight;
    private boolean movingUp;
    private boolean movingDown;
    /**
     * These hold the characters '0' to '9', '*' and '#', which MIDP defines as the KEY_NUM,
     * KEY_STAR and KEY_POUND key codes, so raw keypad codes compare against them directly.
     */
    private static int keyFour = '4';
    private static int keySix = '6';
    private static int keyTwo = '2';
    private static int keyEight = '8';
    private static int keyOne = '1';
    private static int keyThree = '3';
    private static int keySeven = '7';
    private static int keyNine = '9';
    private static int keyStar = '*';
    private static int keyPound = '#';
    private static int keyFive = '5';
    private static int keyZero = '0';

    /**
     * Each bullet pool has a parallel int array in which 1 marks a slot in use; the loops test
     * these flags rather than the Bullet objects.
     */
    public static Bullet[] playerBullets = new Bullet[MAX_BULLETS];
    public static int[] playerBulletActive = new int[MAX_BULLETS];
    public static Bullet[] enemyBullets = new Bullet[MAX_BOMBS];
    public static int[] enemyBulletActive = new int[MAX_BOMBS];
    /**
     * Two slots are built, but paint only tests, moves and draws slot 0.
     */
    public static Bullet[] specialBullets = new Bullet[2];
    public static int[] specialBulletActive = new int[2];

    private Sprite player = null;

    // Enemy planes and tanks.
    private static int enemyCount = 6;
    public static Sprite[] enemies = new Sprite[enemyCount];
    public static int[] enemyActive = new int[enemyCount];

    // Side planes, from mission 2 on.
    private static final int SIDE_ENEMY_COUNT = 2;
    /**
     * Built only when the app is not activated; every update, draw and collision use is guarded by
     * the same test and by mission being above 1.
     */
    private Sprite[] sideEnemies = new Sprite[SIDE_ENEMY_COUNT];
    public static int[] sideEnemyActive = new int[SIDE_ENEMY_COUNT];

    // Bosses.
    private static final int BOSS_COUNT = 6;
    /**
     * One boss per mission, chosen by bossIndex.
     */
    private static Sprite[] bosses = new Sprite[BOSS_COUNT];
    public static int[] bossActive = new int[BOSS_COUNT];

    // Bonuses.
    private final int bonusCount = 7;
    /**
     * Slots 0 to 2 are ammo, 3 repair, 4 speed-up, 5 shield and 6 boost; updateTimers relies on
     * these index ranges when it drops a random bonus.
     */
    private Sprite[] bonuses = new Sprite[bonusCount];
    public int[] bonusActive = new int[bonusCount];

    // Detail.
    private int cloudCount = 3;
    /**
     * The cloud, tile, space and river arrays are only allocated under the flag tests in the
     * constructor, and every use is behind the same tests; at most one of the three terrain modes
     * is on, as chosen by setStage.
     */
    private Sprite[] clouds = null;
    private boolean showClouds = false;
    private final int tileCount = 3;
    private Sprite[] tiles = null;
    private boolean tilesMode = false;
    private final int spaceCount = 3;
    private Sprite[] spaceSprites = null;
    private boolean spaceMode = false;
    private static final int RIVER_LANES = 3;
    public static Sprite[] rivers = null;
    private static boolean riverMode = false;

    public static final Command pauseCommand = new Command("Pause", Command.BACK, 1);
    public static boolean gameOver = false;
    /**
     * While true, updateGame and updateTimers skip all play and keyPressed ignores movement and
     * fire; updateTimers clears it when introTimer reaches 0.
     */
    public boolean missionIntro = true;
    private boolean missionComplete = false;
    public static boolean gameWon = false;
    private static int introTimer = 1;
    /**
     * Frame countdown that schedules the mission; it starts at 1500 and keeps going below zero
     * through the boss fight.
     */
    public static int missionTimer = 1500;
    /**
     * Three HUD message countdowns; updateTimers drains only one of them per frame, in the order
     * declared here.
     */
    private static int pickupMessageTimer = 0;
    private static int autoFireTimer = 0;
    private static int bonusMessageTimer = 0;
    private static int bonusMessageValue = 0;
    private static int bonusMessageIndex = 0;
    /**
     * Stops the '#' key from reopening the high-score form once it has been shown for this game.
     */
    private static boolean highScoreShown = false;
    public static GameSettings settings = null;
    private int bossIndex = 0;
    /**
     * True from the moment missionTimer reaches 0 until the boss falls; it enables boss updates,
     * the boss health bar and hides the tile layer.
     */
    public static boolean bossReady = false;
    private static int bossHealthBarY;
    private static int healthBarWidth;
    /**
     * Shared generator; Math.abs(random.nextInt() % n) is used throughout to get a value from 0 to
     * n-1 for positive n.
     */
    public static Random random = new Random();
    private static int randomIndex;
    /**
     * shotsFired counts every fire attempt and shotsHit every bullet contact with an enemy, side
     * plane or boss; their ratio is the accuracy shown at the end.
     */
    private int shotsFired = 0;
    private int shotsHit = 0;
    /**
     * These counters climb a little on each paint toward their targets, animating the accuracy and
     * score tallies.
     */
    private int displayedAccuracy = 0;
    private int displayedScore = 0;
    private int totalScore = 0;
    private Sprite shieldIcon = null;
    private Sprite powerIcon = null;
    /**
     * Toggled 0 and 1 on each paint while boosting to alternate the two flame shapes.
     */
    private static int flashPhase = 0;
    /**
     * -1 means no ripple; any damage starts it at 0 only if it is idle, and paint advances it
     * through 0 to 3 and then back to -1.
     */
    private static int rippleRadius = -1;

    // More effects.
    private static final int SPARKLE_COUNT = 3;
    /**
     * Per-sparkle phase for the victory screen; -6 is inert because paint only advances phases of
     * -5 or more, so sparkles stay idle until startMission for mission 7 sets them.
     */
    private static int[] sparkleStates = {-6, -6, -6};
    private static int[] sparkleX = new int[SPARKLE_COUNT];
    private static int[] sparkleY = new int[SPARKLE_COUNT];

    boolean gameUpdated = false;
    private boolean startScreenShown = true;
    public static int accuracyPercent = 0;

    /**
     * Builds every sprite up front and sizes the playfield, reporting load progress and memory to
     * the app between groups; the screen size is fixed and copied into Sprite before any Sprite is
     * created.
     */
    public GameManager(Display display, NineteenFortyFive appParam, GameSettings gameSettings) {
        try {
            // LayerManager exists only in the MIDP 2.0 game package, so a failed lookup throws and
            // skips setFullScreenMode, which is also MIDP 2.0 only.
            Class.forName("javax.microedition.lcdui.game.LayerManager");
            setFullScreenMode(true);
            NineteenFortyFive.pausedFlag = true;
        } catch (Exception e) {
            System.out.println("GameManager/const - Device is not MIDP2 compliant");
        }

        // Activated apps get the reported height plus 24; otherwise heights over 265 are set to
        // 300. Example: a reported 208 gives 208, or 232 when activated; a reported 290 gives 300.
        if (appParam.isActivated()) {
            screenHeight = getHeight() + 24;
        } else {
            if (getHeight() > 265) {
                screenHeight = 300;
            } else {
                screenHeight = getHeight();
            }
        }
        screenWidth = getWidth();

        Sprite.screenHeight = screenHeight;
        Sprite.screenWidth = screenWidth;

        // Tall screens get six enemy slots and short ones four; an activated app is then cut to
        // three further down.
        if (screenHeight > 180) {
            highResScreen = true;
            enemyCount = 6;
        } else {
            enemyCount = 4;
        }

        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        defaultFont = Font.getDefaultFont();
        hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The plane starts centred horizontally and 29 pixels above the bottom, the same 29 that
        // movePlayer uses as the plane's height.
        playerX = screenWidth / 2;
        playerY = screenHeight - 29;
        settings = gameSettings;
        app = appParam;
        this.display = display;
        background = new Background(screenWidth, screenHeight);

        shieldIcon = new Sprite("shieldIcon", 0);
        powerIcon = new Sprite("powerIcon", 0);

        // With flagB or newRecord, three clouds and all terrain arrays are allocated; otherwise a
        // non-activated app gets a single cloud; an activated app with neither flag allocates
        // none.
        if (appParam.isFlagB() || appParam.isNewRecord()) {
            cloudCount = 3;
            clouds = new Sprite[cloudCount];
            tiles = new Sprite[3];
            spaceSprites = new Sprite[3];
            rivers = new Sprite[3];
        } else if (!appParam.isActivated()) {
            cloudCount = 1;
            clouds = new Sprite[cloudCount];
        }
        if (appParam.isActivated()) {
            enemyCount = 3;
        }

        // Player bullets pass true as the third argument and special and enemy bullets pass false.
        for (int i = 0; i < MAX_BULLETS; i++) {
            playerBullets[i] = new Bullet(screenWidth, screenHeight, true);
            playerBulletActive[i] = 0;
        }

        for (int i = 0; i < 2; i++) {
            specialBullets[i] = new Bullet(screenWidth, screenHeight, false);
            specialBulletActive[i] = 0;
        }

        Bullet.setEnemyType(3);

        // Places both power icons at the top right under the score line: the shield icon 5 pixels
        // from the right edge and the power icon to its left, leaving a 3 pixel gap between them.
        shieldIcon.posX = screenWidth - 5 - shieldIcon.width;
        shieldIcon.posY = 8 + hudFont.getHeight() + 2;
        powerIcon.posX = screenWidth - 8 - shieldIcon.width - powerIcon.width;
        powerIcon.posY = 8 + hudFont.getHeight() + 2;

        player = new Sprite("player", "bigExplosion", 3, 6);
        player.posX = playerX - (player.width / 2);
        player.posY = playerY;

        if (!appParam.isActivated()) {
            appParam.setLoadProgress(40);
        }

        // Slots 0 to 2 are the same in every layout; x is random from 0 to screenWidth-1 and each
        // gets its own velocityY and type.
        enemies[0] = new Sprite("greenStraight", "smallExplosion", 6, 0, 2);
        enemies[0].posX = Math.abs(random.nextInt() % screenWidth);
        enemies[0].velocityY = 2;
        enemies[0].type = Sprite.TYPE_PLANE;
        enemyActive[0] = 1;

        enemies[1] = new Sprite("whiteStraight", "smallExplosion", 6, 1, 2);
        enemies[1].posX = Math.abs(random.nextInt() % screenWidth);
        enemies[1].velocityY = 2;
        enemies[1].type = Sprite.TYPE_PLANE;
        enemyActive[1] = 1;

        enemies[2] = new Sprite("blueStraight", "smallExplosion", 6, 2, 2);
        enemies[2].posX = Math.abs(random.nextInt() % screenWidth);
        enemies[2].velocityY = 3;
        enemies[2].type = Sprite.TYPE_GUNNER;
        enemyActive[2] = 1;

        // Short screens put a tank in slot 3 at x 12 with y in the upper half, since (rand % H) /
        // 2 lies from 0 to (H-1)/2; tall non-activated screens fill slots 3 to 5 with the tank in
        // slot 5; tall activated screens leave slots 3 to 5 empty, matching enemyCount 3.
        if (!highResScreen) {
            enemies[3] = new Sprite("tank", "smallExplosion", 6, 3, 2);
            enemies[3].altFrameCount = 6;
            enemies[3].posY = Math.abs(random.nextInt() % screenHeight / 2);
            enemies[3].posX = 12;
            enemies[3].velocityY = 1;
            enemies[3].type = Sprite.TYPE_TANK;
            enemies[3].maxHitPoints = 5;
            enemies[3].hitPoints = 5;
            enemyActive[3] = 1;
        } else if (!appParam.isActivated()) {
            enemies[3] = new Sprite("greenStraight", "smallExplosion", 6, 3, 2);
            enemies[3].posX = Math.abs(random.nextInt() % screenWidth);
            enemies[3].velocityY = 3;
            enemies[3].type = Sprite.TYPE_PLANE;
            enemyActive[3] = 1;

            enemies[4] = new Sprite("whiteStraight", "smallExplosion", 6, 4, 2);
            enemies[4].posX = Math.abs(random.nextInt() % screenWidth);
            enemies[4].velocityY = 2;
            enemies[4].type = Sprite.TYPE_GUNNER;
            enemyActive[4] = 1;

            enemies[5] = new Sprite("tank", "smallExplosion", 6, 5, 2);
            enemies[5].altFrameCount = 6;
            enemies[5].posY = Math.abs(random.nextInt() % screenHeight / 2);
            enemies[5].posX = 12;
            enemies[5].velocityY = 1;
            enemies[5].type = Sprite.TYPE_TANK;
            enemies[5].maxHitPoints = 5;
            enemies[5].hitPoints = 5;
            enemyActive[5] = 1;
        }

        // One side plane starts just off the left edge at the top moving right, the other at the
        // right edge halfway down moving left.
        if (!appParam.isActivated()) {
            sideEnemies[0] = new Sprite("sideways1", "smallExplosion", 6, 0, 2);
            sideEnemies[0].altFrameCount = 6;

            sideEnemies[0].posY = 0;
            sideEnemies[0].posX = -sideEnemies[0].width;
            sideEnemies[0].velocityX = 1;
            sideEnemies[0].velocityY = 2;
            sideEnemies[0].type = Sprite.TYPE_SIDE_PLANE;
            sideEnemyActive[0] = 1;

            sideEnemies[1] = new Sprite("sideways2", "smallExplosion", 6, 1, 2);
            sideEnemies[1].altFrameCount = 6;
            sideEnemies[1].posY = screenHeight / 2;
            sideEnemies[1].posX = screenWidth;
            sideEnemies[1].velocityX = -1;
            sideEnemies[1].velocityY = 2;
            sideEnemies[1].type = Sprite.TYPE_SIDE_PLANE;
            sideEnemyActive[1] = 1;

        }

        for (int i = 0; i < MAX_BOMBS; i++) {
            enemyBullets[i] = new Bullet(screenWidth, screenHeight, false);
            enemyBulletActive[i] = 0;
        }

        // Boss c.
        bosses[0] = new Sprite("bossc", "bossc1w", "bossAExplosion", 1, 6);
        bosses[0].posY = 30;
        bosses[0].velocityX = 1;
        bosses[0].velocityY = 1;
        bosses[0].type = Sprite.TYPE_BOSS;
        bosses[0].hitPoints = 100;
        bosses[0].maxHitPoints = 100;
        bosses[0].points = 2500;
        bosses[0].active = false;
        bossActive[0] = 0;


        if (!appParam.isActivated()) {
            appParam.setLoadProgress(50);
        }

        // Boss b.
        bosses[1] = new Sprite("bossb", "bossb1w", "bossAExplosion", 1, 6);
        bosses[1].posY = 30;
        bosses[1].velocityX = 1;
        bosses[1].velocityY = 1;
        bosses[1].type = Sprite.TYPE_BOSS;
        bosses[1].hitPoints = 115;
        bosses[1].maxHitPoints = 115;
        bosses[1].points = 2500;
        bosses[1].active = false;
        bossActive[1] = 0;

        // Boss a.
        bosses[2] = new Sprite("bossa", "bossa1w", "bossAExplosion", 3, 6);
        bosses[2].velocityX = 1;
        bosses[2].velocityY = 1;
        bosses[2].type = Sprite.TYPE_BOSS;
        bosses[2].hitPoints = 130;
        bosses[2].maxHitPoints = 130;
        bosses[2].points = 2500;
        bosses[2].active = false;
        bossActive[2] = 0;

        // Boss d.
        bosses[3] = new Sprite("bossd", "bossd1w", "bossAExplosion", 3, 6);
        bosses[3].posY = 30;
        bosses[3].velocityX = 1;
        bosses[3].velocityY = 1;
        bosses[3].type = Sprite.TYPE_BOSS;
        bosses[3].hitPoints = 140;
        bosses[3].maxHitPoints = 140;
        bosses[3].points = 2500;
        bosses[3].active = false;
        bossActive[3] = 0;

        appParam.reportUsedMemory(3);
        // Boss e.
        bosses[4] = new Sprite("bosse", "bosse1w", "bossAExplosion", 1, 6);
        bosses[4].posY = 30;
        bosses[4].velocityX = 1;
        bosses[4].velocityY = 1;
        bosses[4].type = Sprite.TYPE_BOSS;
        bosses[4].hitPoints = 155;
        bosses[4].maxHitPoints = 155;
        bosses[4].points = 5000;
        bosses[4].active = false;
        bossActive[4] = 0;


        appParam.reportFreeMemory();
        // Boss f.
        bosses[5] = new Sprite("bossf", "bossf1w", "bossAExplosion", 1, 6);
        bosses[5].posY = 30;
        bosses[5].velocityX = 1;
        bosses[5].velocityY = 1;
        bosses[5].type = Sprite.TYPE_BOSS;
        bosses[5].hitPoints = 185;
        bosses[5].maxHitPoints = 185;
        bosses[5].points = 7500;
        bosses[5].active = false;
        bossActive[5] = 0;

        // Bonuses. Start with the bullet upgrades and then the speed up and the shield.
        bonuses[0] = new Sprite("bonus1", 0);
        bonuses[0].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[0].velocityY = 1;
        bonuses[0].type = Sprite.TYPE_AMMO; // Ammo upgrade.
        bonuses[0].weapon = 1;
        bonuses[0].ammo = 20;
        bonuses[0].active = false;
        bonusActive[0] = 0;

        bonuses[1] = new Sprite("bonus2", 1);
        bonuses[1].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[1].velocityY = 1;
        bonuses[1].type = Sprite.TYPE_AMMO; // Ammo upgrade.
        bonuses[1].weapon = 2;
        bonuses[1].ammo = 20;
        bonuses[1].active = false;
        bonusActive[1] = 0;

        bonuses[2] = new Sprite("bonus3", 2);
        bonuses[2].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[2].velocityY = 1;
        bonuses[2].type = Sprite.TYPE_AMMO; // Ammo upgrade.
        bonuses[2].weapon = 3;
        bonuses[2].ammo = 20;
        bonuses[2].active = false;
        bonusActive[2] = 0;

        bonuses[3] = new Sprite("bonus4", 3);
        bonuses[3].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[3].velocityY = 1;
        bonuses[3].type = Sprite.TYPE_REPAIR; // Health boost.
        bonuses[3].active = false;
        bonusActive[3] = 0;

        appParam.reportUsedMemory(4);

        appParam.reportFreeMemory();

        bonuses[4] = new Sprite("bonusSpeedUp", 4);
        bonuses[4].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[4].velocityY = 1;
        bonuses[4].type = Sprite.TYPE_SPEED_UP; // Speed up.
        bonuses[4].active = false;
        bonusActive[4] = 0;

        if (!appParam.isActivated()) {
            appParam.setLoadProgress(60);
        }

        bonuses[5] = new Sprite("bonus5", 5);
        bonuses[5].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[5].velocityY = 1;
        bonuses[5].type = Sprite.TYPE_SHIELD; // Shield.
        bonuses[5].active = false;
        bonusActive[5] = 0;

        bonuses[6] = new Sprite("bonus6", 6);
        bonuses[6].posX = Math.abs(random.nextInt() % screenWidth / 2);
        bonuses[6].velocityY = 1;
        bonuses[6].type = Sprite.TYPE_BOOST; // Turbo.
        bonuses[6].active = false;
        bonusActive[6] = 0;

        appParam.reportUsedMemory(5);

        appParam.reportFreeMemory();

        if (!appParam.isActivated() || appParam.isFlagB() || appParam.isNewRecord()) {
            // Keeps the first cloud fully inside the screen by taking the random offset modulo the
            // screen size minus the cloud size.
            clouds[0] = new Sprite("clouds", 0);
            clouds[0].posX = Math.abs(random.nextInt() % (screenWidth - clouds[0].width));
            clouds[0].posY = Math.abs(random.nextInt() % (screenHeight - clouds[0].height));
            clouds[0].velocityY = 1;
            clouds[0].type = Sprite.TYPE_CLOUD;
        }

        if (appParam.isFlagB() || appParam.isNewRecord()) {
            // Other clouds.
            clouds[1] = new Sprite("clouds2", 1);
            clouds[1].posX = Math.abs(random.nextInt() % (screenWidth - clouds[1].width));
            // The second cloud sits half a screen below the first so the layers do not bunch
            // together.
            clouds[1].posY = clouds[0].posY + (screenHeight / 2);
            clouds[1].velocityY = 2;
            clouds[1].type = Sprite.TYPE_CLOUD;

            clouds[2] = new Sprite("clouds3", 2);
            clouds[2].posX = Math.abs(random.nextInt() % (screenWidth - clouds[2].width));
            clouds[2].posY = Math.abs(random.nextInt() % (screenHeight - clouds[2].height));
            clouds[2].velocityY = 2;
            clouds[2].type = Sprite.TYPE_CLOUD;

            // The three tiles get one horizontal band each. Precedence makes the offset (rand % (H
            // - h)) / 3, so with H 208 and tile height 30 the bands are 0 to 59, 69 to 128 and 138
            // to 197.
            tiles[0] = new Sprite("tiles2", 0);
            tiles[0].posX = Math.abs(random.nextInt() % screenWidth);
            tiles[0].posY = Math.abs(random.nextInt() % (screenHeight - tiles[0].height) / 3);
            tiles[0].velocityY = 1;
            tiles[0].type = Sprite.TYPE_TILE;

            tiles[1] = new Sprite("tiles3", 1);
            tiles[1].posX = Math.abs(random.nextInt() % screenWidth);
            tiles[1].posY = (screenHeight / 3) + Math.abs(random.nextInt() % ((screenHeight - tiles[1].height) / 3));
            tiles[1].velocityY = 1;
            tiles[1].type = Sprite.TYPE_TILE;

            tiles[2] = new Sprite("tiles4", 2);
            tiles[2].posX = Math.abs(random.nextInt() % screenWidth);
            tiles[2].posY = ((2 * screenHeight) / 3) + Math.abs(random.nextInt() % ((screenHeight - tiles[2].height) / 3));
            tiles[2].velocityY = 1;
            tiles[2].type = Sprite.TYPE_TILE;

            spaceSprites[0] = new Sprite("space2", 0);
            spaceSprites[0].posX = Math.abs(random.nextInt() % screenWidth);
            spaceSprites[0].posY = Math.abs(random.nextInt() % screenHeight);
            spaceSprites[0].velocityY = 1;
            spaceSprites[0].type = Sprite.TYPE_SPACE;

            spaceSprites[1] = new Sprite("space3", 1);
            spaceSprites[1].posX = Math.abs(random.nextInt() % screenWidth);
            spaceSprites[1].posY = Math.abs(random.nextInt() % screenHeight);
            spaceSprites[1].velocityY = 1;
            spaceSprites[1].type = Sprite.TYPE_SPACE;

            spaceSprites[2] = new Sprite("space4", 2);
            spaceSprites[2].posX = Math.abs(random.nextInt() % screenWidth);
            spaceSprites[2].posY = Math.abs(random.nextInt() % screenHeight);
            spaceSprites[2].velocityY = 1;
            spaceSprites[2].type = Sprite.TYPE_SPACE;

            // Three copies of the same river image are stacked at -height, 0 and +height, centred
            // horizontally, so the strip starts one image above the top.
            rivers[0] = new Sprite("river1", 0);
            rivers[0].posX = (screenWidth / 2) - (rivers[0].width / 2);
            rivers[0].posY = -rivers[0].height;
            rivers[0].velocityY = 1;
            rivers[0].type = Sprite.TYPE_RIVER;

            rivers[1] = new Sprite("river1", 1);
            rivers[1].posX = (screenWidth / 2) - (rivers[1].width / 2);
            rivers[1].posY = 0;
            rivers[1].velocityY = 1;
            rivers[1].type = Sprite.TYPE_RIVER;

            rivers[2] = new Sprite("river1", 2);
            rivers[2].posX = (screenWidth / 2) - (rivers[2].width / 2);
            rivers[2].posY = rivers[2].height;
            rivers[2].velocityY = 1;
            rivers[2].type = Sprite.TYPE_RIVER;
        }

        if (!appParam.isActivated()) {
            appParam.setLoadProgress(70);
        }

        appParam.reportUsedMemory(6);
        appParam.reportFreeMemory();

        // Registered last, once every sprite exists, so command callbacks never see a half-built
        // game.
        setCommandListener(this);

    }

    /**
     * Fixed-rate frame loop; the rules in paint only advance as often as the platform actually
     * paints after each repaint request.
     */
    public final void run() {
        long startTime = 0;
        long runTime = 0;
        long idleTime = 0;
        Thread thisThread = Thread.currentThread();
        // Uses the gameThread field, so the thread must be started through startThread, which
        // assigns that field before calling start.
        gameThread.setPriority(Thread.MAX_PRIORITY);
        while (thisThread == gameThread) {
            startTime = System.currentTimeMillis();
            // Order matters: sprites move first, then the player, then the timers, so the schedule
            // in updateTimers sees positions already updated this frame.
            if (!menuMode) {
                updateGame();
                movePlayer();
                updateTimers();
            } else {
                app.menuScreen.tick();
            }
            // repaint only queues a paint on the UI thread; collisions, damage and mission results
            // are worked out there, not in this loop.
            repaint();

            runTime = System.currentTimeMillis() - startTime;

            // Sleeps out the rest of the 40 ms frame: a pass that took 15 ms sleeps 25. A pass of
            // 40 ms or more starts the next one at once, so the game slows rather than skipping
            // frames.
            if (runTime < frameTime) {
                try {

                    Thread.sleep(frameTime - runTime);
                } catch (Exception e) {
                    System.out.println("GameManager/run() - FPS upkeep sleep interruption");
                    e.printStackTrace();
                }
            }
        } // End while.
    }

    /**
     * Shows the activation form with a done command; commandAction checks the entered code and
     * returns to this canvas.
     */
    public void showNameForm() {
        app.activationForm.addCommand(NineteenFortyFive.doneCommand);
        app.activationForm.setCommandListener(this);
        display.setCurrent(app.activationForm);
    }

    /**
     * Moves every live sprite one step: the background, the current terrain layer, the enemies,
     * side planes from mission 2, the boss once it is ready, falling bonuses and player bullets.
     */
    public final void updateGame() {
        gameUpdated = true;
        // Records that the game has been seen, which arms the auto-pause in updateTimers and
        // paint.
        if (isShown()) {
            wasVisible = true;
        }
        // A pause, the mission intro or the victory screen freezes everything, bullets included.
        if (paused || missionIntro || gameWon) {
            return;
        }

        // After the boss falls the world stops moving, but player bullets below still fly until
        // they leave.
        if (!missionComplete) {
            background.update();
            player.advanceOnce();
            // Only the layer setStage switched on moves, and the arrays exist only under these
            // same flags.
            if (app.isFlagB() || app.isNewRecord()) {
                if (tilesMode) {
                    for (int i = 0; i < tileCount; i++) {
                        tiles[i].update();
                    }
                } else if (riverMode) {
                    for (int i = 0; i < RIVER_LANES; i++) {
                        rivers[i].update();
                    }
                } else if (spaceMode) {
                    for (int i = 0; i < spaceCount; i++) {
                        spaceSprites[i].update();
                    }
                }
            }

            // Mission 1 moves only the regular enemies; from mission 2 on the side planes also
            // move when the app is not activated.
            switch (mission) {
                case 1:
                    for (int i = 0; i < enemyCount; i++) {
                        enemies[i].update();
                    }
                    break;
                case 2:
                    for (int i = 0; i < enemyCount; i++) {
                        enemies[i].update();
                    }
                    if (!app.isActivated()) {
                        for (int i = 0; i < SIDE_ENEMY_COUNT; i++) {
                            sideEnemies[i].update();
                        }
                    }
                    break;
                default:
                    for (int i = 0; i < enemyCount; i++) {
                        enemies[i].update();
                    }
                    if (!app.isActivated()) {
                        for (int i = 0; i < SIDE_ENEMY_COUNT; i++) {
                            sideEnemies[i].update();
                        }
                    }
                    break;
            }
            // The boss moves only after bossReady is set at missionTimer 0 and its slot is flagged
            // at -80, so it sits still for the 80 frames in between.
            if (bossReady && (bossActive[bossIndex] == 1)) {
                bosses[bossIndex].update();
            }
            for (int i = 0; i < bonusCount; i++) {
                if (bonuses[i].active) {
                    bonuses[i].update();
                }
            }
        } // End of 'missionComplete'.
        if (Bullet.activeCount != 0) {
            for (int i = 0; i < MAX_BULLETS; i++) {
                if (playerBulletActive[i] == 1) {
                    playerBullets[i].update();
                }
            }
        }
    }

    /**
     * The field is assigned before start so the new thread's loop test in run already matches its
     * own thread.
     */
    public void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * The running loop notices at its next test, after finishing its current pass and sleep, and
     * then ends.
     */
    public void stopThread() {
        gameThread = null;
    }

    /**
     * Counts down the intro, power-ups, HUD messages and the mission schedule once per frame, and
     * fires on auto-fire.
     */
    public final void updateTimers() {
        // While hidden or paused nothing counts down; hiding only sets paused once wasVisible is
        // true.
        if (paused || !isShown()) {
            if (wasVisible) {
                paused = true;
            }
            return;
        }

        // Auto-fire.
        if (!missionIntro && !missionComplete && !gameOver && !gameWon && autoFire && (missionTimer % 5 == 0)) {
            fireBullet();
        }

        // The intro lasts 50 frames, 2 seconds; when it ends the plane gets a 25-frame boost, with
        // the current vertical speed saved so the boost can restore it.
        if (missionIntro) {
            if (introTimer > 0) {
                introTimer--;
            }
            if (introTimer == 0) {
                missionIntro = false;
                speedBoostActive = true;
                speedBoostTimer = 25;
                savedSpeed = playerSpeedY;
                playerSpeedY = 8;
            }
        }

        // Check if any active powerups need timing down.
        if (!missionIntro && !missionComplete) {
            // shieldFrame is decremented and, on reaching 1, reset to 4 in the same call, so paint
            // sees the values 4, 3 and 2 in turn.
            if (shieldActive) {
                shieldTimer--;
                shieldFrame--;
                if (shieldFrame == 1) {
                    shieldFrame = 4;
                }
                if (shieldTimer == 0) {
                    shieldActive = false;
                    shieldTimer = 400;
                }
            }
            if (speedBoostActive) {
                speedBoostTimer--;
                if (speedBoostTimer == 0) {
                    speedBoostActive = false;
                    speedBoostTimer = 250;
                    playerSpeedY = savedSpeed;
                }
            }

            // Run down any HUD timers.
            if (pickupMessageTimer > 0) {
                pickupMessageTimer--;
            } else if (autoFireTimer > 0) {
                autoFireTimer--;
            } else if (bonusMessageTimer > 0) {
                bonusMessageTimer--;
            }

            // Schedule from 1500: at 875, 25 seconds in, a random ammo bonus; at 375 a random
            // bonus from slots 3 to 6; at 150 a repair from mission 3 on; at 0, after 60 seconds,
            // bossReady; at -80 the boss is switched on.
            missionTimer--;
            if (missionTimer == 875) {

                // Math.abs of the remainder gives 0 to 2, one of the three ammo bonuses.
                randomIndex = Math.abs(random.nextInt() % 3);
                bonusActive[randomIndex] = 1;
                bonuses[randomIndex].active = true;
                bonuses[randomIndex].posY = 5;
            }
            if (missionTimer == 375) {

                // A value from 0 to 3, plus 3, picks slots 3 to 6: repair, speed-up, shield or
                // boost.
                randomIndex = Math.abs(random.nextInt() % 4) + 3;
                bonuses[randomIndex].active = true;
                bonusActive[randomIndex] = 1;
                bonuses[randomIndex].posY = 5;
            }
            if ((missionTimer == 150) && (mission >= 3)) {
                bonuses[3].active = true;
                bonusActive[3] = 1;
                bonuses[3].posY = 5;
            }

            if (missionTimer == 0) {
                bossReady = true;
            }
            // The boss becomes live 80 frames, 3.2 seconds, after bossReady, which gives its
            // health bar time to show first.
            if (missionTimer == (-80)) {
                Bullet.setEnemyType(3);
                bosses[bossIndex].active = true;
                bossActive[bossIndex] = 1;
            }
        }
    }

    /**
     * Puts every counter, power-up, bonus and player field back to its start value and re-enters
     * mission 1; called after a game over and after saving a high score.
     */
    public final void resetGame() { // Restarts the game from the first mission.
        if (app.isNewRecord() || app.isFlagB()) {
            app.splashCanvas = null;
            app.reportFreeMemory();
        }

        // Heights over 265 are set to 320 here; the new size is pushed into both Sprite and
        // Bullet.
        if (getHeight() > 265) {
            screenHeight = 320;
        } else {
            screenHeight = getHeight();
        }
        screenWidth = getWidth();

        Sprite.screenHeight = screenHeight;
        Sprite.screenWidth = screenWidth;
        Bullet.screenWidth = screenWidth;
        Bullet.screenHeight = screenHeight;

        app.reportFreeMemory();

        // The background is only resized for non-activated apps and when more than 360000 bytes
        // are free.
        long freeMemory = Runtime.getRuntime().freeMemory();
        if (!app.isActivated()) {
            if (freeMemory > 360000) {
                background.resize(screenWidth, screenHeight);
            }
        }

        for (int i = 0; i < bonusCount; i++) {
            bonusActive[i] = 0;
            bonuses[i].active = false;
        }

        shieldActive = false;
        shieldTimer = 400;
        speedBoostActive = false;
        speedBoostTimer = 250;
        pickupMessageTimer = 0;
        autoFireTimer = 0;
        bonusMessageTimer = 0;
        bonusMessageValue = 0;
        bonusMessageIndex = 0;

        // Normal difficulty gives 20 hits of health and hard 12.
        if (GameSettings.normalDifficulty) {
            maxHealth = 20;
        } else {
            maxHealth = 12;
        }
        health = maxHealth;
        rippleRadius = -1;
        Sprite.resetTimers();
        shotsFired = 0;
        shotsHit = 0;
        displayedScore = 0;
        totalScore = 0;

        // Resets the Bullet statics and selects weapon 0 before the mission starts, so the HUD and
        // fireBullet begin on the first weapon.
        Bullet.resetBullets();
        Bullet.weapon = 0;
        autoFire = false;
        // startMission runs advanceBoss, which moves bossIndex on by one, so bossIndex is set to 0
        // only afterwards to make mission 1 use the first boss.
        mission = 1;
        startMission(mission);
        bossIndex = 0;
        missionComplete = false;
        health = maxHealth;
        score = 0;
        finalScore = 0;

        // Puts the plane back at the bottom centre and swaps its crash frames, set at game over,
        // back to the normal ones.
        playerX = screenWidth / 2 - (player.width / 2);
        playerY = screenHeight - 29;
        playerSpeedX = 4;
        playerSpeedY = 4;
        player.posX = playerX;
        player.posY = playerY;
        player.currentFrames = player.frameImages;
        player.frameCount = player.frameLimit;
        player.frame = 1;
        wasVisible = false;
        paused = false;
        gameOver = false;
        highScoreShown = false;
        gameWon = false;
        player.active = true;
        NineteenFortyFive.gameStarted = true;
        repaint();

        // Spreads the three sparkles across the lower third of the screen before any victory
        // screen.
        sparkleX[0] = screenWidth / 3;
        sparkleY[0] = (2 * screenHeight) / 3;
        sparkleX[1] = screenWidth / 2;
        sparkleY[1] = ((2 * screenHeight) / 3) + 5;
        sparkleX[2] = (3 * screenWidth) / 4;
        sparkleY[2] = ((2 * screenHeight) / 3) - 3;

    }

    /**
     * Restores the current boss for reuse: normal frames back, hitPoints refilled from maxHitPoints,
     * bossReady and active cleared. Then moves to the next boss, wrapping from 5 to 0, and parks
     * every boss at (0, 5) with its slot flag cleared.
     */
    private final void advanceBoss() {
        bosses[bossIndex].currentFrames = bosses[bossIndex].frameImages;
        bosses[bossIndex].frameCount = bosses[bossIndex].frameLimit;
        bosses[bossIndex].frame = 1;
        bosses[bossIndex].hitPoints = bosses[bossIndex].maxHitPoints;
        bossReady = false;
        bosses[bossIndex].active = false;
        bossIndex = (bossIndex + 1) % BOSS_COUNT;
        for (int i = 0; i < BOSS_COUNT; i++) {
            bosses[i].posX = 0;
            bosses[i].posY = 5;
            bossActive[i] = 0;
        }
    }

    /**
     * Draws a frame and also applies the game rules: collisions, damage, pickups, game over,
     * mission complete and the end-screen tallies all change state here.
     */
    public final void paint(Graphics gc) {
        if (menuMode) {
            app.menuScreen.paint(gc);
        } else {
            // Snapshots the player position so every test and drawing in this pass uses one
            // position even if movePlayer runs meanwhile.
            int localPlayerX = playerX;
            int localPlayerY = playerY;
            // Hiding the canvas pauses play, but not on the game-over, mission-complete or victory
            // screens.
            if (!isShown() && wasVisible && !missionComplete && !gameOver && !gameWon) {
                paused = true;
            }

            // Layers go back to front: white fill, background, terrain, bonuses, enemies, side
            // planes, then the player, effects and HUD.
            gc.setColor(whiteColor);
            gc.fillRect(ORIGIN, ORIGIN, screenWidth, screenHeight);
            background.draw(gc);

            if (app.isFlagB() || app.isNewRecord()) {
                // Tiles disappear once the boss is ready; the river and space layers stay through
                // the boss fight.
                if (tilesMode && !bossReady) {
                    for (int i = 0; i < tileCount; i++) {
                        tiles[i].drawBase(gc);
                    }
                } else if (riverMode) {
                    for (int i = 0; i < RIVER_LANES; i++) {
                        rivers[i].drawBase(gc);
                    }
                } else if (spaceMode) {
                    for (int i = 0; i < spaceCount; i++) {
                        spaceSprites[i].drawBase(gc);
                    }
                }
            }

            for (int i = 0; i < bonusCount; i++) {
                if (bonusActive[i] == 1) {
                    bonuses[i].drawBase(gc);
                }
            }

            // Enemies are drawn from the last slot to the first; a slot that is flagged but not
            // active plays its explosion frames, one step per paint.
            for (int i = enemyCount - 1; i >= 0; i--) {
                if (enemyActive[i] == 1) {
                    if (enemies[i].active) {
                        enemies[i].drawBase(gc);
                    } else {
                        enemies[i].drawFrame(gc);
                        enemies[i].nextFrame();
                    }
                }
            }

            if ((mission > 1) && !app.isActivated()) {
                for (int i = 0; i < SIDE_ENEMY_COUNT; i++) {
                    if (sideEnemyActive[i] == 1) {
                        if (sideEnemies[i].active) {
                            sideEnemies[i].drawBase(gc);
                        } else {
                            sideEnemies[i].drawFrame(gc);
                            sideEnemies[i].nextFrame();
                        }
                    }
                }
            }

            // The special bullet only hits when its whole width lies inside the plane
            // horizontally, so x must be from playerX to playerX + plane width - bullet width, and
            // its y inside the plane's height.
            if (specialBulletActive[0] == 1) {
                if (specialBullets[0].x >= localPlayerX) {
                    if ((specialBullets[0].x + Bullet.spriteWidths[0]) <= (localPlayerX + player.width)) {
                        if ((specialBullets[0].y >= localPlayerY) && (specialBullets[0].y <= (localPlayerY + player.height))) {
                            specialBullets[0].removeBullet();
                            if (!shieldActive) {
                                health--;
                                hitFlash = true;
                                if (rippleRadius < 0) {
                                    rippleRadius = 0;
                                }
                            }
                        }
                    }
                }
            }
            gc.setClip(0, 0, screenWidth, screenHeight);

            // Draw health bar.
            if (health >= 1) {
                gc.setColor(textColor);
                gc.drawRect(7, (screenHeight - 9), (screenWidth / 2) + 1, 7);

                if (hitFlash) {
                    gc.setColor(0xff0000); // Red.
                    hitFlash = false;
                } else {
                    gc.setColor(0xffcd8d);
                }

                healthBarWidth = (100 - (((100 * health) / maxHealth))) * (screenWidth) / 200;
                gc.fillRect(8, (screenHeight - 8), (screenWidth / 2) - healthBarWidth, 6);

            } else {
                // Player crashes if health drops below one.
                player.currentFrames = player.altFrameImages;
                player.frameCount = player.altFrameCount;
                gameOver = true;
            }
            // The wave branch runs while the current boss is not yet live; game over, mission
            // complete or a live boss route to the boss branch instead.
            if (!gameOver && !missionComplete && !bosses[bossIndex].active) {
                for (int i = 0; i < enemyCount; i++) {

                    // Check for collision of player bullets with enemies.
                    if (Bullet.activeCount != 0) {
                        for (int j = 0; j < MAX_BULLETS; j++) {
                            if (playerBulletActive[j] == 1) {
                                if (enemyActive[i] == 1) {
                                    // Hit when the bullet's span from x to x + sprite width
                                    // reaches the enemy's left edge, its left edge is not past the
                                    // enemy's right edge, and its y lies within the enemy's
                                    // height. Example: enemy at x 40, width 24, bullet at x 36,
                                    // width 6: 42 >= 40 and 36 <= 64.
                                    if ((playerBullets[j].x >= enemies[i].posX) || (playerBullets[j].x + Bullet.spriteWidths[Bullet.weapon]) >= enemies[i].posX) {
                                        if (playerBullets[j].x <= enemies[i].posX + (enemies[i].width)) {
                                            if ((playerBullets[j].y <= enemies[i].posY + enemies[i].height) && (playerBullets[j].y >= enemies[i].posY)) { // Check for collision.
                                                if (enemies[i].active) {
                                                    // At 1 hit point or less any hit destroys an enemy;
                                                    // otherwise a hit removes 1 plus the weapon index.
                                                    // 2 hit by weapon 0 drops to 1 and survives until
                                                    // the next hit; weapon 1 drops it to 0 at once.
                                                    // hitPoints is refilled from maxHitPoints on death.
                                                    if (enemies[i].hitPoints <= 1) {
                                                        score += 100;
                                                        shotsHit++;
                                                        enemies[i].active = false;
                                                        if (enemies[i].type == Sprite.TYPE_TANK) { // Adjust tank bounding box.
                                                            enemies[i].width = 20;
                                                            enemies[i].height = 19;
                                                        }
                                                        playerBullets[j].removeBullet();
                                                        enemies[i].hitPoints = enemies[i].maxHitPoints;
                                                    } else {
                                                        enemies[i].hitPoints -= 1 + Bullet.weapon;
                                                        if (enemies[i].hitPoints < 1) {
                                                            score += 100;
                                                            enemies[i].active = false;
                                                            if (enemies[i].type == Sprite.TYPE_TANK) { // Adjust tank bounding box.
                                                                enemies[i].width = 20;
                                                                enemies[i].height = 19;
                                                            }
                                                            enemies[i].hitPoints = enemies[i].maxHitPoints;
                                                        }
                                                        playerBullets[j].removeBullet();
                                                        shotsHit++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                playerBullets[j].draw(gc);
                            }
                        }
                    }

                    // Ramming a live enemy destroys it without points and costs one health unless
                    // the shield is up.
                    if (enemies[i].active) {
                        if (enemyActive[i] == 1) {
                            // Check for collision of player's plane with enemies.
                            if ((localPlayerX + player.width) >= enemies[i].posX) {
                                if (localPlayerX <= enemies[i].posX + (enemies[i].width)) {
                                    if ((localPlayerY + player.height) >= (enemies[i].posY)) {
                                        if (localPlayerY <= enemies[i].posY + enemies[i].height) {
                                            enemies[i].active = false;
                                            if (enemies[i].type == Sprite.TYPE_TANK) { // Adjust tank bounding box.
                                                enemies[i].width = 20;
                                                enemies[i].height = 19;
                                            }
                                            if (!shieldActive) {
                                                health--;
                                                hitFlash = true;
                                                if (rippleRadius < 0) {
                                                    rippleRadius = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Side planes.
                if ((mission > 1) && !app.isActivated()) {

                    for (int i = 0; i < SIDE_ENEMY_COUNT; i++) {

                        if (Bullet.activeCount != 0) {
                            for (int j = 0; j < MAX_BULLETS; j++) {
                                if (playerBulletActive[j] == 1) {
                                    if (sideEnemyActive[i] == 1) {
                                        if ((playerBullets[j].x >= sideEnemies[i].posX) || (playerBullets[j].x + Bullet.spriteWidths[Bullet.weapon]) >= sideEnemies[i].posX) {
                                            if (playerBullets[j].x <= sideEnemies[i].posX + (sideEnemies[i].width)) {
                                                if ((playerBullets[j].y <= sideEnemies[i].posY + sideEnemies[i].height) && (playerBullets[j].y >= sideEnemies[i].posY)) { // Check for collision.
                                                    if (sideEnemies[i].active) {
                                                        score += 100;
                                                        shotsHit++;
                                                        sideEnemies[i].active = false;
                                                        playerBullets[j].removeBullet();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (sideEnemies[i].active) {
                            if (sideEnemyActive[i] == 1) {
                                // Check for collision of player's plane with enemies.
                                if ((localPlayerX + player.width) >= sideEnemies[i].posX) {
                                    if (localPlayerX <= sideEnemies[i].posX + (sideEnemies[i].width)) {
                                        if ((localPlayerY + player.height) >= (sideEnemies[i].posY)) {
                                            if (localPlayerY <= sideEnemies[i].posY + sideEnemies[i].height) {
                                                sideEnemies[i].active = false;

                                                if (!shieldActive) {
                                                    health--;
                                                    hitFlash = true;
                                                    if (rippleRadius < 0) {
                                                        rippleRadius = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Bonuses.
                for (int i = 0; i < bonusCount; i++) {
                    if (bonuses[i].active) {

                        if (((localPlayerX + player.width) >= bonuses[i].posX)) {
                            if ((localPlayerX <= bonuses[i].posX + bonuses[i].width)) {
                                if ((localPlayerY + player.height) >= (bonuses[i].posY)) {
                                    if ((localPlayerY <= bonuses[i].posY + bonuses[i].height)) {
                                        switch (bonuses[i].type) {
                                            // Adds the bonus's ammo, 20, to the ammo of its
                                            // weapon (1 to 3) in Bullet.ammo, and shows that
                                            // weapon's icon with "+20" for 15 frames.
                                            case Sprite.TYPE_AMMO: // Ammo boost.
                                                Bullet.ammo[bonuses[i].weapon] += bonuses[i].ammo;
                                                bonusMessageTimer = 15;
                                                bonusMessageValue = bonuses[i].ammo;
                                                bonusMessageIndex = bonuses[i].weapon;
                                                break;
                                            case Sprite.TYPE_REPAIR: // Repair.
                                                health = maxHealth;
                                                break;
                                            case Sprite.TYPE_SPEED_UP: // Speed up.
                                                // Raises both speeds by one up to 8, so from the
                                                // start speed of 4 four pickups reach the cap.
                                                if (playerSpeedX < 8) {
                                                    playerSpeedX++;
                                                    playerSpeedY++;
                                                }
                                                break;
                                            case Sprite.TYPE_BOOST: // Boost.
                                                // Sets vertical speed to 8 until updateTimers runs
                                                // speedBoostTimer down and puts savedSpeed back.
                                                speedBoostActive = true;
                                                savedSpeed = playerSpeedY;
                                                playerSpeedY = 8;
                                                break;
                                            case Sprite.TYPE_SHIELD: // Shield.
                                                shieldActive = true;
                                                break;
                                        } // End switch.
                                        bonuses[i].active = false;
                                        bonusActive[i] = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                // The special bullet only moves and draws in the wave branch, so it freezes during
                // the boss phase.
                if (specialBullets[0].active) {
                    specialBullets[0].update();
                    specialBullets[0].draw(gc);
                }

            } else { // Game boss.
                if (bosses[bossIndex].active) {
                    bosses[bossIndex].drawFrame(gc);
                    bosses[bossIndex].advanceOnce();

                }

                // Check for collision of player bullets with the boss.
                if (Bullet.activeCount != 0) {
                    for (int j = 0; j < MAX_BULLETS; j++) {
                        if (playerBulletActive[j] == 1) {

                            // Boss hits need horizontal overlap as for enemies, but only test that
                            // the bullet's y is above the boss's bottom edge. The wreck takes no
                            // hits.
                            if ((playerBullets[j].x >= bosses[bossIndex].posX)
                                    || (playerBullets[j].x + Bullet.spriteWidths[Bullet.weapon]) >= bosses[bossIndex].posX) {

                                if (playerBullets[j].x <= bosses[bossIndex].posX + (bosses[bossIndex].width)) {
                                    if (!missionComplete && (playerBullets[j].y <= bosses[bossIndex].posY + bosses[bossIndex].height)) { // Check for collision.

                                        // Each hit takes 1 + 2 * weapon index from the boss's
                                        // hitPoints: 1 for weapon 0, 7 for weapon 3. Boss c at 100
                                        // needs 100 weapon-0 hits to reach 0 and one more to fall.
                                        // The fall adds the boss's points to the score, switches
                                        // it to explosion frames with a 45 by 35 box, ends the
                                        // mission and moves the plane to the bottom centre for its
                                        // exit climb.
                                        if (bosses[bossIndex].hitPoints <= 0) {
                                            bosses[bossIndex].currentFrames = bosses[bossIndex].altFrameImages;
                                            bosses[bossIndex].frameCount = bosses[bossIndex].altFrameCount;
                                            bosses[bossIndex].width = 45;
                                            bosses[bossIndex].height = 35;
                                            score += bosses[bossIndex].points;
                                            shotsHit++;
                                            bossReady = false;
                                            missionComplete = true;
                                            playerX = localPlayerX = screenWidth / 2 - (player.width / 2);
                                            playerY = localPlayerY = screenHeight;
                                            player.posX = localPlayerX;
                                            player.posY = localPlayerY;

                                        } else {
                                            bosses[bossIndex].flashing = true;
                                            bosses[bossIndex].hitPoints -= 1 + 2 * Bullet.weapon;
                                            shotsHit++;
                                        }
                                        playerBullets[j].removeBullet();

                                    }
                                }
                            }
                            playerBullets[j].draw(gc);
                        }
                    }
                }
                // Check for collision of boss with player.
                if (((localPlayerX + player.width) >= bosses[bossIndex].posX)) {
                    if ((localPlayerX <= bosses[bossIndex].posX + bosses[bossIndex].width)) {
                        if ((localPlayerY + player.height) >= (bosses[bossIndex].posY)) {
                            if ((localPlayerY <= bosses[bossIndex].posY + bosses[bossIndex].height)) {
                                if (!shieldActive) {
                                    health--;
                                    hitFlash = true;
                                    if (rippleRadius < 0) {
                                        rippleRadius = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                // Check for collision of boss bullets with player.
                for (int i = 0; i < MAX_BOMBS; i++) {
                    if (enemyBulletActive[i] == 1) {
                        // Draw and update boss bullet.
                        enemyBullets[i].draw(gc);
                        enemyBullets[i].update();

                        if (enemyBullets[i].x >= localPlayerX) {
                            if ((enemyBullets[i].x + Bullet.spriteWidths[0]) <= (localPlayerX + player.width)) {
                                if ((enemyBullets[i].y >= localPlayerY) && (enemyBullets[i].y <= (localPlayerY + player.height))) {
                                    enemyBullets[i].removeBullet();
                                    if (!shieldActive && !missionComplete) {
                                        health--;
                                        hitFlash = true;
                                        if (rippleRadius < 0) {
                                            rippleRadius = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // While Sprite.phaseActive, a 2-pixel beam runs 200 pixels down from 34 and 55 pixels
            // into the boss, blue and white on alternate missionTimer values. A plane spanning
            // that column below the beam's start is destroyed at once, shield or not.
            if (Sprite.phaseActive) {
                if (missionTimer % 2 == 0) {
                    gc.setColor(0x0000ff); // Blue.
                } else {
                    gc.setColor(whiteColor);
                }
                gc.setClip(bosses[bossIndex].posX, bosses[bossIndex].posY, bosses[bossIndex].width, screenHeight);
                gc.fillRect(bosses[bossIndex].posX + 34, bosses[bossIndex].posY + 55, 2, 200);
                if (localPlayerX + player.width > bosses[bossIndex].posX + 35 && localPlayerX < bosses[bossIndex].posX + 34) {
                    if (localPlayerY > bosses[bossIndex].posY + 55) {
                        // Laser hit.
                        health = 0;
                        gameOver = true;
                    }
                }
            }

            if (player.active) {
                player.drawFrame(gc);

                // Draw shield.
                if (shieldActive) {
                    gc.setClip(0, 0, screenWidth, screenHeight);
                    if (missionTimer % 2 == 0) {
                        gc.setColor(255, 255, 0); // Yellow.
                    } else {
                        gc.setColor(0xffffff);
                    }

                    // Each shieldFrame draws two concentric ellipses, 42 by 34 and 40 by 32,
                    // around the plane: 4 draws 0 to 90 degrees, 3 draws 90 to 270 and 2 draws 180
                    // round by 270, so the arcs turn as the counter cycles.
                    switch (shieldFrame) {
                        case 1:
                            gc.drawArc(localPlayerX - 5, localPlayerY - 5, 42, 34, 270, 0);
                            gc.drawArc(localPlayerX - 4, localPlayerY - 4, 40, 32, 270, 0);
                            break;
                        case 2:
                            gc.drawArc(localPlayerX - 5, localPlayerY - 5, 42, 34, 180, 270);
                            gc.drawArc(localPlayerX - 4, localPlayerY - 4, 40, 32, 180, 270);
                            break;
                        case 3:
                            gc.drawArc(localPlayerX - 5, localPlayerY - 5, 42, 34, 90, 180);
                            gc.drawArc(localPlayerX - 4, localPlayerY - 4, 40, 32, 90, 180);
                            break;
                        case 4:
                            gc.drawArc(localPlayerX - 5, localPlayerY - 5, 42, 34, 0, 90);
                            gc.drawArc(localPlayerX - 4, localPlayerY - 4, 40, 32, 0, 90);
                            break;
                    }
                }
                // Draw effects.
                if (showEffects) {

                    // Draw the boost flames.
                    if (speedBoostActive) {
                        gc.setClip(0, 0, screenWidth, screenHeight);
                        // The flame flips between a single short arc and a pair of longer arcs on
                        // alternate paints.
                        flashPhase = (flashPhase + 1) % 2;
                        if (flashPhase == 0) {
                            gc.setColor(255, 255, 0);
                            gc.drawArc(localPlayerX + 9, localPlayerY + 28, 15, 26, 55, 67);
                        } else {
                            gc.setColor(0xffffff);
                            gc.drawArc(localPlayerX + 9, localPlayerY + 26, 15, 26, 45, 90);
                            gc.drawArc(localPlayerX + 9, localPlayerY + 30, 15, 26, 65, 45);

                        }
                    }

                    // Smoke trail at low health.
                    if (health < maxHealth) {
                        drawSmoke(gc, localPlayerX, localPlayerY + 9, true);
                    }
                    if (health < (maxHealth / 2)) {
                        drawSmoke(gc, localPlayerX + 30, localPlayerY + 9, true);
                    }
                    if (!missionIntro) {
                        // Draw ripple.
                        if (rippleRadius >= 0) {
                            drawRipple(gc, localPlayerX + 16, localPlayerY + 6);
                        }
                        if (rippleRadius >= 0) {
                            rippleRadius++;
                            if (rippleRadius == 4) {
                                rippleRadius = -1;
                            }
                        }

                        // Clouds.
                        if (!app.isActivated()) {
                            // Clouds move here rather than in updateGame, so they only drift while
                            // effects are on and the intro is over.
                            if (showClouds) {
                                for (int i = 0; i < cloudCount; i++) {
                                    clouds[i].update();
                                    clouds[i].drawBase(gc);
                                }
                            }
                        }

                    }
                } // End show effects.
            }

            if (shieldActive) {
                shieldIcon.drawBase(gc);
            }
            if (speedBoostActive) {
                powerIcon.drawBase(gc);
            }
            gc.setClip(0, 0, screenWidth, screenHeight);
            gc.setColor(textColor);
            gc.setFont(hudFont);

            gc.drawString("Score: " + score, screenWidth - 5, 10, Graphics.TOP | Graphics.RIGHT);

            // Current bullet.
            if (pickupMessageTimer > 0) {
                int height = 9;
                int offsetX = 10;
                for (int i = 0; i < Bullet.WEAPON_COUNT; i++) {
                    if (i == Bullet.weapon) {
                        gc.setColor(0xffffff);
                        gc.fillRect(offsetX - 1, height, Bullet.spriteWidths[i] + 2, 16);
                    }

                    // Weapons without ammo are drawn as grey shapes.
                    if (Bullet.ammo[i] == 0) {
                        gc.setColor(0xa9a9a9);

                        switch (i) {
                            case 1:
                                gc.fillArc(18, height, (Bullet.spriteWidths[2] / 2) - 1,
                                        Bullet.spriteHeights[2] + 6, 15, 360);
                                break;
                            case 2:
                                gc.fillArc(24, height, (Bullet.spriteWidths[2] / 2) - 1,
                                        Bullet.spriteHeights[2] + 3, 15, 360);
                                gc.fillArc(29, height, (Bullet.spriteWidths[2] / 2) - 1,
                                        Bullet.spriteHeights[2] + 3, 15, 360);

                                break;
                            case 3:
                                gc.fillRoundRect(36, 10,
                                        Bullet.spriteWidths[3], Bullet.spriteHeights[3], 8, 8);
                                break;
                        }
                    } else {
                        gc.drawImage(Bullet.sprites[i], offsetX, 10, Graphics.TOP | Graphics.LEFT);
                    }
                    offsetX += Bullet.spriteWidths[i] + 2;
                }
            } else {
                // Otherwise only the current weapon is shown, with its ammo count beside it or
                // "--" when it is -1.
                gc.drawImage(Bullet.sprites[Bullet.weapon], 10, 10, Graphics.TOP | Graphics.LEFT);
                gc.setFont(hudFont);
                gc.setColor(textColor);
                if (Bullet.ammo[Bullet.weapon] != Bullet.UNLIMITED) {
                    gc.drawString(String.valueOf(Bullet.ammo[Bullet.weapon]), 23, 10, Graphics.TOP | Graphics.LEFT);

                } else {
                    gc.drawString("--", 23, 17, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

            // Autofire.
            gc.setColor(textColor);
            // Shows the auto-fire state for the 15 frames after '0' was pressed.
            if (autoFireTimer > 0) {
                if (autoFire) {
                    gc.drawString("AF: On", 10, 10 + 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    gc.drawString("AF: Off", 10, 10 + 15, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Bonus message.
            if (bonusMessageTimer > 0) {
                gc.drawImage(Bullet.sprites[bonusMessageIndex], 10, 10 + 15, Graphics.TOP | Graphics.LEFT);
                gc.setFont(hudFont);
                gc.drawString("+" + bonusMessageValue, 10 + 13, 10 + 15, Graphics.TOP | Graphics.LEFT);
            }

            if (bossReady) {
                gc.drawRect(7, 30, 7, (screenHeight / 2));
                gc.setColor(0xff0000); // Red.
                // Bar fill is (100 - 100*hitPoints/maxHitPoints) * screenHeight / 200 down from the top.
                // Example: maxHitPoints 100, hitPoints 50, height 208 gives 52, so the red fill starts at
                // y 83 and is 104 - 52 - 1 = 51 pixels tall within a 104 pixel outline.
                bossHealthBarY = (100 - (((100 * bosses[bossIndex].hitPoints) / bosses[bossIndex].maxHitPoints))) * (screenHeight) / 200;
                gc.fillRect(8, 31 + bossHealthBarY, 6, (screenHeight / 2) - bossHealthBarY - 1);
            }
            if (gameOver) {
                gc.setClip(0, 0, screenWidth, screenHeight);
                gc.setColor(0xff6c6c);
                gc.setFont(bigFont);
                gc.drawString("GAME OVER", (screenWidth / 2), screenHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
                gc.setFont(hudFont);
                gc.drawString("Try again? (Press FIRE)", (screenWidth / 2), screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
                gc.drawString("(or press # for menu)", (screenWidth / 2), screenHeight / 3 + hudFont.getHeight(), Graphics.TOP | Graphics.HCENTER);

                // Show hit ratio bonus.
                if (shotsFired != 0) {
                    accuracyPercent = shotsHit * 100 / shotsFired;
                } else {
                    accuracyPercent = 100;
                }
                finalScore = score + (score * accuracyPercent) / 100;
                if (displayedScore < score) {
                    displayedScore += 1000;
                } else {
                    displayedScore = score;
                }
                gc.drawString("Score: " + displayedScore, (screenWidth / 2), screenHeight / 3 + (hudFont.getHeight() * 3), Graphics.TOP | Graphics.HCENTER);
                // The shown accuracy climbs by one percent per paint toward the real value.
                if (displayedAccuracy < accuracyPercent) {
                    displayedAccuracy++;
                }
                gc.drawString("+ Accuracy: " + displayedAccuracy + "%", (screenWidth / 2), screenHeight / 3 + (hudFont.getHeight() * 4), Graphics.TOP | Graphics.HCENTER);
                gc.drawLine((screenWidth / 2) - 40, (screenHeight / 3 + (hudFont.getHeight() * 5)), (screenWidth / 2) + 40, (screenHeight / 3 + (hudFont.getHeight() * 5)));
                // The total only appears once both counters have caught up, then climbs 1000 per
                // paint and stops exactly at finalScore: 8750 shows 1000 up to 8000, then 8750.
                if (displayedAccuracy == accuracyPercent && displayedScore == score) { // Make sure the score bar has finished.
                    if (totalScore < finalScore) {
                        if ((totalScore + 1000) >= finalScore) {
                            totalScore = finalScore;
                        } else {
                            totalScore = totalScore + 1000;
                        }
                    }

                    gc.drawString("TOTAL: " + totalScore, (screenWidth / 2), screenHeight / 3 + 4 + (hudFont.getHeight() * 5), Graphics.TOP | Graphics.HCENTER);
                }
            }

            if (paused) {
                gc.setColor(255, 255, 0);
                gc.setFont(hudFont);
                gc.drawString("Press FIRE to resume", (screenWidth / 2), screenHeight / 2 + bigFont.getHeight() + (2 * hudFont.getHeight()), Graphics.BOTTOM | Graphics.HCENTER);
                gc.drawString("(or # for menu)", (screenWidth / 2), screenHeight / 2 + (2 * bigFont.getHeight()) + (2 * hudFont.getHeight()), Graphics.BOTTOM | Graphics.HCENTER);
            }

            // Mission intro.
            if (missionIntro && !gameOver) {
                gc.setColor(255, 255, 0);
                gc.setFont(bigFont);
                gc.drawString("Mission " + mission + ":", (screenWidth / 2), screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);
                gc.setFont(hudFont);
                switch (mission) {
                    case 1:
                        gc.drawString("Attack The Enemy!", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 2:
                        gc.drawString("Penetrating Lines", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 3:
                        gc.drawString("Behind The Lines.", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 4:
                        gc.drawString("Deeper, Danger.", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 5:
                        gc.drawString("Enemy's Retreat", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 6:
                        gc.drawString("Final Showdown", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                }
                gc.setFont(bigFont);
                gc.drawString(String.valueOf((introTimer / 10) + 1), (screenWidth / 2), screenHeight / 2 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }

            // The plane climbs 4 pixels per paint while playerY, read at the top of paint, is
            // above -30, and the accuracy counts up beside the result.
            if (missionComplete && !gameOver) {
                player.drawFrame(gc);
                gc.setClip(0, 0, screenWidth, screenHeight);

                if (localPlayerY > -30) {
                    player.posY -= 4;
                }

                gc.setColor(whiteColor);
                gc.setFont(bigFont);
                gc.drawString("MISSION", (screenWidth / 2), screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);
                gc.drawString("COMPLETE", (screenWidth / 2), screenHeight / 3 + bigFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                if (shotsFired != 0) {
                    accuracyPercent = shotsHit * 100 / shotsFired;
                } else {
                    accuracyPercent = 100;
                }

                if (displayedAccuracy < accuracyPercent) {
                    displayedAccuracy++;
                }
                gc.setFont(hudFont);
                gc.drawString("Accuracy: " + displayedAccuracy + "%", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3), Graphics.BOTTOM | Graphics.HCENTER);

                // The rating appears once the count has caught up: 100 is ACE, then 90, 75 and 50
                // are the thresholds, so 75 reads "Great job!".
                if (accuracyPercent == displayedAccuracy) {
                    if (accuracyPercent == 100) {
                        gc.drawString("- ACE -", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (accuracyPercent >= 90) {
                        gc.drawString("- Excellent! -", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (accuracyPercent >= 75) {
                        gc.drawString("- Great job! -", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (accuracyPercent >= 50) {
                        gc.drawString("- Nice work! -", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        gc.drawString("- Trigger happy?! -", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    gc.drawString("Press FIRE to continue", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight() * 3) + (hudFont.getHeight() * 2), Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else if (gameWon) {
                gc.setColor(0);
                gc.fillRect(0, 0, screenWidth, screenHeight);
                gc.setColor(whiteColor);
                gc.setFont(bigFont);
                gc.drawString("Congratulations!", (screenWidth / 2), screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);
                gc.setFont(hudFont);
                gc.drawString("The war is over.", (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight()), Graphics.BOTTOM | Graphics.HCENTER);

                gc.drawString("Score: " + score, (screenWidth / 2), screenHeight / 3 + (bigFont.getHeight()) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                gc.drawString("(Press # for menu)", (screenWidth / 2), screenHeight / 3 + (2 * bigFont.getHeight()) + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

                // Sparkles.
                for (int i = 0; i < SPARKLE_COUNT; i++) {
                    if (sparkleStates[i] >= -5) {
                        sparkleStates[i]++;
                        if (sparkleStates[i] == 10) {
                            sparkleStates[i] = -5;
                            sparkleX[i] = Math.abs(random.nextInt() % (screenWidth - 10)) + 30;
                            sparkleY[i] = Math.abs(random.nextInt() % (screenHeight - 10)) + 30;
                        }
                    }
                }

                gc.setColor(255, 255, 0); // Yellow.
                drawSparkle(gc, 0, sparkleX[0], sparkleY[0]);

                gc.setColor(255, 0, 0); // Red.
                drawSparkle(gc, 1, sparkleX[1], sparkleY[1]);

                gc.setColor(0, 0, 255); // Blue.
                drawSparkle(gc, 2, sparkleX[2], sparkleY[2]);
            }
        }
    }

    /**
     * Draws the hit ripple for the current rippleRadius: one dot at radius 0, otherwise four
     * diagonal dots at plus and minus the radius and a single pixel on each side. A drawRect of
     * width 1 covers 2 by 2 pixels, one of width 0 a single pixel.
     */
    private final void drawRipple(Graphics gc, int rippleXLocal, int rippleYLocal) {
        gc.setClip(0, 0, screenWidth, screenHeight);
        gc.setColor(0);

        switch (rippleRadius) {
            case 0:
                gc.drawRect(rippleXLocal, rippleYLocal, 1, 1);
                break;
            default:
                gc.drawRect(rippleXLocal + rippleRadius, rippleYLocal + rippleRadius, 1, 1);
                gc.drawRect(rippleXLocal - rippleRadius, rippleYLocal + rippleRadius, 1, 1);

                gc.drawRect(rippleXLocal + rippleRadius, rippleYLocal - rippleRadius, 1, 1);
                gc.drawRect(rippleXLocal - rippleRadius, rippleYLocal - rippleRadius, 1, 1);

                gc.drawRect(rippleXLocal + rippleRadius, rippleYLocal, 0, 0);
                gc.drawRect(rippleXLocal - rippleRadius, rippleYLocal, 0, 0);
                break;
        }
    }

    /**
     * The cases have no break, so phase n draws its own ring and every larger ring through 5:
     * phase 0 is the full burst and phase 5 only the outer specks. Phases outside 0 to 5 draw
     * nothing.
     */
    private final void drawSparkle(Graphics gc, int sparkleId, int sparkleXLocal, int sparkleYLocal) {
        switch (sparkleStates[sparkleId]) {
            case 0:
                gc.drawRect(sparkleXLocal, sparkleYLocal, 2, 2);
            case 1:
                gc.drawRect(sparkleXLocal - 2, sparkleYLocal - 2, 1, 1);
                gc.drawRect(sparkleXLocal - 2, sparkleYLocal + 2, 1, 1);
                gc.drawRect(sparkleXLocal - 2, sparkleYLocal + 4, 1, 1);
                gc.drawRect(sparkleXLocal, sparkleYLocal + 2, 1, 1);
                gc.drawRect(sparkleXLocal + 4, sparkleYLocal - 2, 1, 1);
                gc.drawRect(sparkleXLocal + 4, sparkleYLocal + 4, 1, 1);
            case 2:
                gc.drawRect(sparkleXLocal - 4, sparkleYLocal - 2, 1, 1);
                gc.drawRect(sparkleXLocal - 4, sparkleYLocal + 2, 1, 1);
                gc.drawRect(sparkleXLocal - 4, sparkleYLocal + 6, 1, 1);
                gc.drawRect(sparkleXLocal, sparkleYLocal + 6, 1, 1);
                gc.drawRect(sparkleXLocal + 6, sparkleYLocal + 6, 1, 1);
                gc.drawRect(sparkleXLocal + 6, sparkleYLocal + 2, 1, 1);
                gc.drawRect(sparkleXLocal + 6, sparkleYLocal - 4, 1, 1);
            case 3:
                gc.drawRect(sparkleXLocal - 6, sparkleYLocal - 2, 1, 1);
                gc.drawRect(sparkleXLocal - 6, sparkleYLocal + 4, 1, 1);
                gc.drawRect(sparkleXLocal - 6, sparkleYLocal + 8, 1, 1);
                gc.drawRect(sparkleXLocal, sparkleYLocal + 8, 1, 1);
                gc.drawRect(sparkleXLocal + 8, sparkleYLocal + 8, 1, 1);
                gc.drawRect(sparkleXLocal + 8, sparkleYLocal + 4, 1, 1);
                gc.drawRect(sparkleXLocal + 8, sparkleYLocal - 6, 1, 1);
            case 4:
                gc.drawRect(sparkleXLocal - 8, sparkleYLocal, 1, 1);
                gc.drawRect(sparkleXLocal - 8, sparkleYLocal + 4, 1, 1);
                gc.drawRect(sparkleXLocal - 8, sparkleYLocal + 10, 1, 1);
                gc.drawRect(sparkleXLocal - 2, sparkleYLocal + 10, 1, 1);
                gc.drawRect(sparkleXLocal + 8, sparkleYLocal + 10, 1, 1);
                gc.drawRect(sparkleXLocal + 10, sparkleYLocal + 4, 1, 1);
                gc.drawRect(sparkleXLocal + 10, sparkleYLocal - 4, 1, 1);
            case 5:
                gc.drawRect(sparkleXLocal - 10, sparkleYLocal + 6, 1, 1);
                gc.drawRect(sparkleXLocal - 10, sparkleYLocal + 8, 1, 1);
                gc.drawRect(sparkleXLocal - 10, sparkleYLocal + 12, 1, 1);
                gc.drawRect(sparkleXLocal - 2, sparkleYLocal + 12, 1, 1);
                gc.drawRect(sparkleXLocal + 12, sparkleYLocal + 6, 1, 1);
                break;
        }
    }

    /**
     * Draws a 20-pixel smoke trail one pixel at a time, below the point when wingSmoke is true and
     * above it otherwise. The first two pixels sit at x offset 2; rows 2 to 9 jitter 0 to 2 pixels
     * right of offset 1, and from row 10 the jitter widens to 0 to 4 and the offset drops to 0, so
     * the trail spreads out.
     */
    private final void drawSmoke(Graphics gc, int localSmokeX, int localSmokeY, boolean wingSmoke) {
        gc.setColor(blackColor);
        final int TRAIL = 20;
        int offsetX = 2;
        int offsetY;
        int randomX = 3;

        if (wingSmoke) {

            gc.drawRect(localSmokeX + offsetX, localSmokeY, 0, 0);
            gc.drawRect(localSmokeX + offsetX, localSmokeY + 1, 0, 0);
            offsetX--;

            for (int j = 2; j < TRAIL; j++) {
                offsetY = Math.abs(random.nextInt() % (randomX));
                if (j == (TRAIL / 2)) {
                    randomX += 2;
                    offsetX--;
                }
                gc.drawRect(localSmokeX + offsetY + offsetX, localSmokeY + j, 0, 0);
            }

        } else {
            gc.drawRect(localSmokeX + offsetX, localSmokeY, 0, 0);
            gc.drawRect(localSmokeX + offsetX, localSmokeY - 1, 0, 0);
            offsetX--;

            for (int j = 2; j < TRAIL; j++) {
                offsetY = Math.abs(random.nextInt() % (randomX));
                if (j == (TRAIL / 2)) {
                    randomX += 2;
                    offsetX--;
                }
                gc.drawRect(localSmokeX + offsetY + offsetX, localSmokeY - j, 0, 0);
            }
        }
    }

    /**
     * Sets enemy hit points, the text colour, the background style, clouds and the terrain layer
     * for a pair of missions; it reads enemyCount, so it must run after startMission has set the
     * new count.
     */
    public final void setStage(int currentMission) {
        switch (currentMission) {
            case 1:
            case 2:
                // Missions 1 and 2 make every enemy a one-hit kill.
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i].hitPoints = 1;
                    enemies[i].maxHitPoints = 1;
                }
                textColor = 0x000000;
                background.setStyle(1);
                showClouds = true;
                if (app.isFlagB() || app.isNewRecord()) {
                    tilesMode = true;
                    spaceMode = false;
                    riverMode = false;
                }
                break;

            case 3:
            case 4:
                // Only slot 2 and the last active slot change here; the other slots keep their
                // values from earlier missions. For a tall non-activated screen in mission 3 the
                // last slot is 5, the tank, which gets 5 hit points.
                enemies[2].hitPoints = 2;
                enemies[2].maxHitPoints = 2;
                if (highResScreen) {
                    enemies[enemyCount - 1].hitPoints = 5;
                    enemies[enemyCount - 1].maxHitPoints = 5;
                } else {
                    enemies[enemyCount - 1].hitPoints = 5;
                    enemies[enemyCount - 1].maxHitPoints = 5;
                }

                textColor = 0x000000;
                background.setStyle(3);
                showClouds = true;
                if (app.isFlagB() || app.isNewRecord()) {
                    tilesMode = false;
                    spaceMode = false;
                    riverMode = true;
                }
                break;

            case 5:
            case 6:
                // Missions 5 and 6 give every enemy 2 hit points, so weapon 0 needs two hits and
                // stronger weapons one.
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i].hitPoints = 2;
                    enemies[i].maxHitPoints = 2;
                }
                textColor = 0xffffff;
                background.setStyle(2);
                showClouds = false;
                if (app.isFlagB() || app.isNewRecord()) {
                    tilesMode = false;
                    spaceMode = true;
                    riverMode = false;
                }
                break;
        }
        // Asks the VM to collect garbage after the layer and style switch, before play resumes.
        System.gc();
    }

    /**
     * Sets up a mission: parks the enemies, restores the current boss's box from its frame image
     * (undoing the 45 by 35 explosion box), resets the player and timers, moves to the next boss,
     * then sets the per-mission enemy count, the Sprite.volleyInterval and the stage.
     */
    private final void startMission(int currentMission) {

        // First reset the enemies.
        for (int i = 0; i < enemyCount - 1; i++) {
            enemies[i].posY = 0;
            enemies[i].posX = (i + 1) * 30;
        }
        // Slot 3 then moves to x 12, or slot 2 when the app is activated.
        if (!app.isActivated()) {
            enemies[3].posX = 12;
        } else {
            enemies[2].posX = 12;
        }

        if (!app.isActivated()) {
            for (int i = 0; i < SIDE_ENEMY_COUNT; i++) {
                sideEnemies[i].posY = 0;
            }
        }

        Sprite.resetTimers();
        bosses[bossIndex].height = bosses[bossIndex].frameImages[1].getHeight();
        bosses[bossIndex].width = bosses[bossIndex].frameImages[1].getWidth();
        displayedAccuracy = 0;
        rippleRadius = -1;
        shieldActive = false;
        shieldTimer = 400;
        if (speedBoostActive) {
            playerSpeedY = savedSpeed;
        }
        playerX = (screenWidth / 2) - (player.width / 2);
        playerY = screenHeight - 29;
        player.posX = playerX;
        player.posY = playerY;
        missionIntro = true;
        introTimer = 50;
        missionTimer = 1500;
        // advanceBoss runs before the switch, so every call, mission 7 included, also moves
        // bossIndex on.
        advanceBoss();
        // Missions 2, 4 and 6 keep the enemy count of the mission before them, and
        // Sprite.volleyInterval falls by 5 each mission, from 35 down to 10.
        switch (currentMission) {
            case 1:
                specialBullets[0].velocityY = 5;
                specialBullets[0].velocityX = 0;
                if (highResScreen) {
                    if (!app.isActivated()) {
                        enemyCount = 5;
                    } else {
                        enemyCount = 3;
                    }
                } else {
                    enemyCount = 3;
                }
                Sprite.volleyInterval = 35;
                setStage(currentMission);
                break;

            case 2:
                Sprite.volleyInterval = 30;
                setStage(currentMission);
                break;

            case 3:
                if (highResScreen) {
                    if (!app.isActivated()) {
                        enemyCount = 6;
                    } else {
                        enemyCount = 3;
                    }
                } else {
                    enemyCount = 4;
                }
                Sprite.volleyInterval = 25;
                setStage(currentMission);
                break;

            case 4:
                Sprite.volleyInterval = 20;
                setStage(currentMission);
                break;

            case 5:
                Bullet.setEnemyType(0);
                specialBullets[0].velocityX = 0;
                specialBullets[0].velocityY = 5;
                if (highResScreen) {
                    if (!app.isActivated()) {
                        enemyCount = 5;
                    } else {
                        enemyCount = 3;
                    }
                } else {
                    enemyCount = 3;
                }
                Sprite.volleyInterval = 15;
                setStage(currentMission);
                break;

            case 6:
                Sprite.volleyInterval = 10;
                setStage(currentMission);
                break;

            // Mission 7 follows the sixth boss: the sparkles start at phases 0, -3 and 2 so they
            // burst at different times, and the victory screen takes over.
            case 7:
                sparkleStates[0] = 0;
                sparkleStates[1] = -3;
                sparkleStates[2] = 2;

                gameWon = true;
                break;

        }

    }

    /**
     * Every call counts as a shot, even when no bullet leaves because the weapon is empty or all
     * five slots are busy, and that lowers the accuracy. An empty weapon switches back to weapon 0
     * and shows the weapon strip for 10 frames.
     */
    private void fireBullet() { // Fire a bullet from our plane.
        shotsFired++;
        if (Bullet.ammo[Bullet.weapon] == 0) {
            Bullet.weapon = 0;
            pickupMessageTimer = 10;
        } else {
            if (Bullet.activeCount < MAX_BULLETS) { // At most five bullets in flight.
                for (int i = 0; i < MAX_BULLETS; i++) {
                    if (playerBulletActive[i] == 0) {
                        // Player plane width is 36.
                        playerBullets[i].fire(playerX + 15, playerY, i);
                        playerBulletActive[i] = 1;
                        if (Bullet.ammo[Bullet.weapon] != Bullet.UNLIMITED) {

                            Bullet.ammo[Bullet.weapon] = Bullet.ammo[Bullet.weapon] - 1;
                        }

                        return;
                    }
                }
            }
        }
    }

    /**
     * In menu mode keys go to the activation screen while the splash shows and to the menu
     * otherwise; in game the keys steer, fire, switch weapons, toggle auto-fire and pause.
     */
    public final void keyPressed(int keyCode) {
        if (menuMode) {
            if (app.menuScreen.showSplash) {
                app.activation.handleKey(keyCode);
            } else {
                app.menuScreen.handleKey(this, keyCode);
            }
        } else { // Game on.
            // A fire press that clears the pause then also passes the check below, so the same
            // press fires a bullet.
            if (paused && ((keyCode == keyFive) || (getGameAction(keyCode) == FIRE))) {
                paused = false;
            }
            // Movement and firing only work during active play.
            if (!paused && !missionIntro && !missionComplete && !gameOver && !gameWon) {

                // Fire.
                if ((keyCode == keyFive) || (getGameAction(keyCode) == FIRE)) {
                    if (missionComplete && !gameWon && !gameOver) {
                        missionComplete = false;
                        mission++;
                        startMission(mission);
                    } else if (gameOver) {
                        if (app.highScores.hasRoomFor(finalScore)) {
                            highScoreShown = true;
                            app.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                            app.highScoreForm.setCommandListener(this);
                            display.setCurrent(app.highScoreForm);
                        } else {
                            resetGame();
                        }
                    } else {
                        fireBullet();
                    }
                }

                // Player movement.
                if (keyCode == keyOne) {
                    movingUp = true;
                    movingLeft = true;
                } else if (keyCode == keyThree) {
                    movingUp = true;
                    movingRight = true;
                } else if (keyCode == keySeven) {
                    movingDown = true;
                    movingLeft = true;
                } else if (keyCode == keyNine) {
                    movingDown = true;
                    movingRight = true;
                } else if ((keyCode == keyTwo) || (getGameAction(keyCode) == UP)) {
                    movingUp = true;
                } else if ((keyCode == keyEight) || (getGameAction(keyCode) == DOWN)) {
                    movingDown = true;
                } else if ((keyCode == keyFour) || (getGameAction(keyCode) == LEFT)) {
                    movingLeft = true;
                } else if ((keyCode == keySix) || (getGameAction(keyCode) == RIGHT)) {
                    movingRight = true;
                }
            }
            // On the end screens fire moves on: after a mission it starts the next one; after a
            // game over it opens the high-score form when finalScore qualifies, otherwise it
            // restarts.
            if ((keyCode == keyFive) || (getGameAction(keyCode) == FIRE)) {
                if (missionComplete && !gameWon && !gameOver) {
                    missionComplete = false;
                    mission++;
                    startMission(mission);
                } else if (gameOver) {
                    if (app.highScores.hasRoomFor(finalScore)) {
                        highScoreShown = true;
                        app.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                        app.highScoreForm.setCommandListener(this);
                        display.setCurrent(app.highScoreForm);
                    } else {
                        resetGame();
                    }
                }

            }
            // Precondition: at least one of the four Bullet.ammo entries is non-zero, or
            // this loop never ends; weapons with 0 ammo are skipped and the weapon strip is shown
            // for 15 frames.
            if (keyCode == keyStar) {
                if (!gameOver) {
                    Bullet.weapon = (Bullet.weapon + 1) % Bullet.WEAPON_COUNT;
                    while (Bullet.ammo[Bullet.weapon] == 0) {
                        Bullet.weapon = (Bullet.weapon + 1) % Bullet.WEAPON_COUNT;

                    }
                    pickupMessageTimer = 15;
                }
            } else if (keyCode == keyZero) { // 0.
                if (!gameOver) {
                    autoFireTimer = 15;
                    if (autoFire) {
                        autoFire = false;
                    } else {
                        autoFire = true;
                    }
                }
            } else if (keyCode == keyPound) { // '#'.
                // During play '#' pauses; after a game over it offers the high-score form once and
                // otherwise calls menuScreen.openMenu(1); in any other state it resets
                // screenState and calls openMenu(0).
                if (!missionComplete && !gameOver && !gameWon && !paused) { // Pause.
                    paused = true;
                } else if (gameOver) {
                    if (app.highScores.hasRoomFor(finalScore) && !highScoreShown) { // Save high score.
                        highScoreShown = true;
                        app.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                        app.highScoreForm.setCommandListener(app);
                        display.setCurrent(app.highScoreForm);
                    } else {
                        app.menuScreen.openMenu(1);
                    }
                } else {
                    app.menuScreen.screenState = 0;
                    app.menuScreen.openMenu(0);
                }
            }
        }
    }

    /**
     * Releasing any key other than 5 or '*' stops all movement at once, so letting go of one of
     * two held directions halts the plane, while firing or switching weapons does not stop a held
     * move.
     */
    public final void keyReleased(int keyCode) {
        if ((keyCode != keyFive) && (keyCode != keyStar)) {
            heldKeys = ORIGIN;
            movingRight = movingLeft = movingUp = movingDown = false;
        }
    }

    /**
     * Moves the plane by its speed for each set direction, using 36 by 29 as the plane's size. The
     * edge test comes before the step, so the last step can pass an edge by up to the speed minus
     * 1: x 2 at speed 4 ends at -2.
     */
    private final void movePlayer() {
        if (movingLeft) { // Left.
            if (playerX > 0) {
                playerX -= playerSpeedX;
                player.posX = playerX;
            }
        }
        if (movingRight) { // Right.
            if (playerX + 36 < screenWidth) {
                playerX += playerSpeedX;
                player.posX = playerX;
            }
        }
        if (movingUp) { // Up.
            if (playerY > 0) {
                playerY -= playerSpeedY;
                player.posY = playerY;
            }
        }
        if (movingDown) { // Down.
            if (playerY + 29 < screenHeight) {
                playerY += playerSpeedY;
                player.posY = playerY;
            }
        }
    }

    /**
     * Saving a high score stores the name with finalScore and accuracyPercent, restarts the game
     * and brings this canvas back; the done command on the activation form checks the code and
     * returns here.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == NineteenFortyFive.saveCommand && d == app.highScoreForm) {
            app.highScores.addHighScore(app.nameField.getString(), finalScore, accuracyPercent);
            resetGame();
            display.setCurrent(this);

        } else if (c == NineteenFortyFive.doneCommand && d == app.activationForm) {
            String codeText = app.codeField.getString();
            app.activation.checkCode(codeText);
            display.setCurrent(this);
            repaint();
        }
    }

}
