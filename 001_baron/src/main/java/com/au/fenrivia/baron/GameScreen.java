/*
 * Runs the in-game part of a vertically scrolling shooter on a MIDP Canvas. A worker thread
 * started by startThread calls updateGame, moveShip and updateTimers about every 40 ms and then
 * asks for a repaint. paint draws the frame and also runs all the collision tests, damage, kills,
 * scoring and bonus pickups in this class. The constructor builds every sprite and bullet pool
 * once, and resetGame and startMission only reposition and re-arm them for each game and mission,
 * while key callbacks set held-movement flags and drive firing, pausing and screen transitions.
 * Much of the state is kept in static fields that the worker thread, the UI thread's paint and key
 * callbacks, and other classes all read, and while inMenu is set both the loop and paint hand
 * control to midlet.screen.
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
 * Implements Runnable so that this same object is the body of the game-loop thread, and
 * CommandListener so that it receives the save and done commands of the forms it puts on screen.
 */
public final class GameScreen extends Canvas
    implements Runnable, CommandListener
{
    /**
     * While this is true, the start menu owns the canvas: run calls midlet.screen.tick instead of
     * the game updates, paint calls midlet.screen.paint, and keyPressed routes keys to the splash
     * handler or to the menu screen.
     */
    public boolean inMenu = true;
    private static final int ROW_GAP = 25;
    /**
     * Target length of one frame in milliseconds, which is 25 frames per second; run uses the same
     * value written as the literal 40L.
     */
    private final long frameTime = 40L;
    public static boolean soundOn = true;
    public static final int START_AMMO = 5;
    /**
     * Size of the enemy bullet pool. Paint scans all of these slots in the boss branch and acts
     * only on those whose enemyBulletActive flag is 1.
     */
    public static final int MAX_BULLETS = 10;
    /**
     * Size shared by the player and special bullet pools. fireBullet also compares
     * Weapon.activeCount against it before it looks for a free slot.
     */
    public static final int BULLET_POOL_SIZE = 5;
    /**
     * When set, the next paint draws the health bar in red for one frame and then clears the flag.
     */
    private boolean hitFlash = false;
    /**
     * Toggled with key 0. While it is set, updateTimers calls fireBullet on every fifth frame of
     * active play.
     */
    private boolean autoFire = false;
    /**
     * Full health value: resetGame sets it to 60 when Settings.extraHealth is on and to 40
     * otherwise. health is refilled to it, the health bar divides by it, and the smoke trails
     * compare against it.
     */
    private int maxAmmo = 0;
    /**
     * Hits left before the game ends. Each unshielded collision subtracts one, the boss laser
     * subtracts one per frame, and paint sets gameOver once it is below 1.
     */
    private int health = 0;
    /**
     * Set by updateGame once the canvas has been visible. Losing visibility therefore auto-pauses
     * only after the game has actually been on screen, and resetGame clears it again.
     */
    public static boolean wasShown = false;
    /**
     * Points in the current game: 100 per enemy or side enemy killed, plus the boss's points field
     * when a boss is destroyed.
     */
    public static int score = 0;
    /**
     * The score plus an accuracy bonus. It is computed on the game over screen and passed to the
     * high-score table.
     */
    public static int totalScore = 0;
    /**
     * True when the usable height is over 180 pixels. It selects six enemy slots instead of four
     * in the constructor, and the larger enemy counts in startMission.
     */
    private boolean largeScreen = false;
    public static final int STATE_PLAYING = 2;
    // Horizontal ship speed
    private static int shipSpeedX = 4;
    /**
     * Vertical ship speed in pixels per frame. A speed bonus raises it together with shipSpeedX up
     * to 8, and a boost bonus sets it to 8 until powerTimer expires and savedSpeedY is put back.
     */
    private static int shipSpeedY = 4;
    /**
     * Missions 1 to 6 are playable. Incrementing to 7 makes startMission switch to the final
     * congratulations screen.
     */
    public static int missionNumber = 1;
    /**
     * While the shield is active, collisions cost no health. shieldTimer counts its remaining
     * frames, and shieldFrame selects which arc paint draws around the ship.
     */
    private boolean shieldActive = false;
    private int shieldTimer = 500;
    private int shieldFrame = 4;
    /**
     * While the power phase is active, paint draws engine flames. powerTimer counts it down, and
     * on expiry updateTimers restores shipSpeedY from savedSpeedY.
     */
    private boolean powerActive = false;
    private int powerTimer = 500;
    // Holds shipSpeedY during power-up so it can be restored on expiry
    private int savedSpeedY = 4;
    /**
     * Usable drawing size, read in the constructor and again in resetGame and copied into Sprite
     * and Weapon, so all three classes work against the same area.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Title font for large headings; hudFont is the small font used for scores, counters and
     * prompts.
     */
    private Font titleFont;
    private Font defaultFont;
    public Font hudFont;
    private final int COLOR_WHITE = 0xffffff;
    private final int COLOR_BLACK = 0;
    /**
     * Colour of HUD text and outlines. setMission switches it to white or black depending on the
     * mission's background theme.
     */
    public int textColor = 16448213;
    /**
     * Top-left position of the player ship. moveShip changes it and mirrors it into
     * player.posX/posY, and paint copies it into locals at the start of each frame.
     */
    public static int shipX = 0;
    public static int shipY = 0;
    public Background background;
    private Display display;
    private NineteenFortyFive midlet;
    public List menuList;
    /**
     * The loop in run continues only while this field refers to the running thread, so clearing or
     * replacing it ends that loop after its current frame.
     */
    public Thread gameThread;
    /**
     * While set, updateGame and updateTimers do nothing and paint shows the resume prompt. It is
     * set by the pound key or by the canvas being hidden, and cleared by FIRE.
     */
    public static boolean paused = false;
    private static final int STATE_INIT = 0;
    private static int keyState = 0;
    /**
     * Held-movement flags. keyPressed sets them, keyReleased clears all of them together, and
     * moveShip reads them every frame. fireHeld is the flag that moves the ship left.
     */
    private boolean fireHeld;
    private boolean moveRightHeld;
    private boolean moveUpHeld;
    private boolean moveDownHeld;
    /**
     * Numeric keypad codes. keyPressed also accepts the matching Canvas game actions for up, down,
     * left, right and fire.
     */
    private static int KEY_LEFT = Canvas.KEY_NUM4;
    private static int KEY_RIGHT = Canvas.KEY_NUM6;
    private static int KEY_UP = Canvas.KEY_NUM2;
    private static int KEY_DOWN = Canvas.KEY_NUM8;
    private static int KEY_NUM1 = Canvas.KEY_NUM1;
    private static int KEY_NUM3 = Canvas.KEY_NUM3;
    private static int KEY_NUM7 = Canvas.KEY_NUM7;
    private static int KEY_NUM9 = Canvas.KEY_NUM9;
    private static int KEY_STAR = Canvas.KEY_STAR;
    private static int KEY_POUND = Canvas.KEY_POUND;
    private static int KEY_FIRE = Canvas.KEY_NUM5;
    private static int KEY_NUM0 = Canvas.KEY_NUM0;
    /// Player weapons
    public static Weapon playerBullets[] = new Weapon[BULLET_POOL_SIZE];
    /**
     * Parallel to playerBullets: 1 marks a bullet in flight that is moved, drawn and tested, and 0
     * marks a free slot that fireBullet may reuse.
     */
    public static int playerBulletActive[] = new int[BULLET_POOL_SIZE];
    public static Weapon enemyBullets[] = new Weapon[MAX_BULLETS];
    public static int enemyBulletActive[] = new int[MAX_BULLETS];
    /**
     * Special bullet pool. Only slot 0 is moved, drawn and tested against the ship in paint, and
     * startMission resets that slot's timer and speed for missions 1 and 5.
     */
    public static Weapon specialBullets[] = new Weapon[BULLET_POOL_SIZE];
    public static int specialBulletActive[] = new int[BULLET_POOL_SIZE];
    private Sprite player;
    /**
     * Number of enemy slots the loops visit. The enemies and enemyActive arrays are sized from its
     * starting value of 6 when the class loads, and every later assignment (6, 5, 4 or 3) stays
     * within that size.
     */
    private static int enemyCount = 6;
    public static Sprite enemies[] = new Sprite[enemyCount];
    public static int enemyActive[] = new int[enemyCount];
    private static final int SIDE_SPRITES = 2;
    /**
     * Two enemies that cross the screen sideways. They are created only when midlet.isLicensed()
     * is false, and are moved, drawn and collided only from mission 2 on.
     */
    private Sprite sideEnemies[] = new Sprite[SIDE_SPRITES];
    public static int sideEnemyActive[] = new int[SIDE_SPRITES];
    private static final int BOSS_COUNT = 6;
    /**
     * One boss per mission, indexed by currentBoss. bossActive[i] set to 1 lets updateGame move
     * that boss.
     */
    private static Sprite bosses[] = new Sprite[BOSS_COUNT];
    public static int bossActive[] = new int[BOSS_COUNT];
    private final int BONUS_COUNT = 7;
    /**
     * Slots 0 to 2 are weapon ammo pickups; slot 3 is health, 4 speed, 5 shield and 6 boost, as
     * given by the type fields the constructor sets. bonusActive marks which of them paint draws.
     */
    private Sprite bonuses[] = new Sprite[BONUS_COUNT];
    public int bonusActive[] = new int[BONUS_COUNT];
    private int cloudCount = 3;
    /**
     * Moved and drawn by paint only when the midlet is not licensed and the current mission has
     * set hasClouds.
     */
    private Sprite clouds[];
    private boolean hasClouds = false;
    private final int TILE_COUNT = 3;
    /**
     * Background decoration sets. setMission turns on at most one of tilesMode, riverMode and
     * spaceMode, and the arrays exist only when scores are enabled or the trial has expired.
     */
    private Sprite tiles[] = null;
    private boolean tilesMode = false;
    private final int SPACE_COUNT = 3;
    private Sprite spaces[] = null;
    private boolean spaceMode = false;
    private static final int RIVER_COUNT = 3;
    public static Sprite rivers[] = null;
    private static boolean riverMode = false;
    public static final Command pauseCommand = new 
        Command("Pause", Command.BACK, 1);
    /**
     * Set by paint when health runs out. It freezes play, shows the results screen, and makes FIRE
     * or pound handle the high-score flow.
     */
    public static boolean gameOver = false;
    /**
     * While set, updateGame moves nothing and paint shows the mission title and countdown.
     * updateTimers clears it when introCountdown reaches 0.
     */
    public boolean missionIntro = true;
    private boolean missionComplete = false;
    public static boolean allMissionsDone = false;
    /**
     * Frames left in the mission intro. startMission sets it to 50, which is two seconds at 40 ms
     * a frame.
     */
    private static int introCountdown = 1;
    /**
     * Mission clock in frames, counting down from 2250 (90 seconds at 25 frames per second).
     * Bonuses drop at 875, 375 and 150, the boss phase begins at 0, and the boss appears at -80.
     * The clock keeps counting after that and also times autofire and the blinking colours.
     */
    public static int frameCounter = 2250;
    /**
     * Frames left for the weapon bar, the auto-fire message and the bonus message. updateTimers
     * counts down only the first one that is non-zero, in that order, so later messages wait.
     */
    private static int weaponMsgTimer = 0;
    private static int autoMsgTimer = 0;
    private static int bonusMsgTimer = 0;
    /**
     * Ammo amount and weapon index of the last weapon bonus collected, shown as an icon with
     * "+amount" while bonusMsgTimer runs.
     */
    private static int bonusMsgValue = 0;
    private static int bonusMsgIndex = 0;
    /**
     * Set once the high-score form has been opened for the current game, so that a later pound
     * press falls through to the menu instead of opening the form again.
     */
    private static boolean scoreSubmitted = false;
    public static Settings settings = null;
    /**
     * Index into bosses for the current mission. advanceBoss moves it on by one and wraps after 6,
     * and resetGame forces it back to 0.
     */
    private int currentBoss;
    /**
     * True from frameCounter 0 until the boss dies or advanceBoss runs. It shows the boss health
     * bar, hides tiles, and lets updateGame move the boss once it is active.
     */
    public static boolean bossPhase = false;
    /**
     * Scratch results of the bar arithmetic in paint, stored in fields but used only within the
     * frame that computes them.
     */
    private static int bossBarHeight;
    private static int healthBarWidth;
    public static Random random = new Random();
    /**
     * Bonus slot chosen at random by updateTimers when a drop time is reached.
     */
    private static int randomIndex;
    /**
     * Per-game counters behind accuracy. fireBullet counts every call, including ones that fire
     * nothing, and hits counts each player bullet that damages or kills a target.
     */
    private int shotsFired;
    private int hits;
    /**
     * Percentage of hits to shots. The game over and mission complete screens recompute it every
     * frame, and the high-score entry stores it.
     */
    public static int accuracy = 0;
    /**
     * Animated counters for the end screens. Each frame they climb toward accuracy, score and
     * totalScore respectively.
     */
    private int displayedAccuracy;
    private int displayedScore;
    private int totalDisplayed;
    private Sprite shieldIcon;
    private Sprite powerIcon;
    /**
     * Toggles between 0 and 1 on every frame that draws the boost flames, choosing between the two
     * flame shapes.
     */
    private static int blinkPhase = 0;
    /**
     * Hit-marker step. -1 means no marker is shown; a damaging hit sets it to 0 if it was
     * negative, and paint steps it through 0 to 3 before returning it to -1.
     */
    private static int hitFrames = -1;
    private static final int BONUS_TOTAL_UNUSED = 3;
    // Animation step of each victory firework; -6 means not yet started
    private static int[] endingOffsets = {-6, -6, -6};
    // Screen positions for the three victory fireworks
    private static int[] starX = new int[3];
    private static int[] starY = new int[3];
    /**
     * Set to true on every updateGame call.
     */
    boolean updated = false;
    private boolean firstRun = true;

    /**
     * Measures the screen, chooses enemyCount and the decoration arrays, and builds every sprite
     * and bullet pool once. resetGame and startMission later only move and re-arm these objects.
     * When the midlet is not licensed, the load progress is reported in steps of 40 to 70 along
     * the way.
     */
    public GameScreen(Display display, NineteenFortyFive midlet, Settings settings)
    {
        this.autoFire = false;
        this.hitFlash = false;
        this.firstRun = true;
        this.shotsFired = 0;
        this.hits = 0;
        this.displayedAccuracy = 0;
        this.displayedScore = 0;
        this.totalDisplayed = 0;
        try
        {
            // Looking up a MIDP 2 class is a capability test. If the class exists, the canvas
            // switches to full screen and debugMode is set; otherwise the lookup throws, the catch
            // logs it, and the default screen mode stays.
            Class.forName("javax.microedition.lcdui.game.LayerManager");
            setFullScreenMode(true);
            NineteenFortyFive.debugMode = true;
        }
        catch(Exception exception)
        {
            System.out.println("GameManager/const - Device is not MIDP2 compliant");
        }
        // The height gets 25 extra pixels when resourcesLoadedFlag is set, except in the
        // unlicensed case where resourcesDoneFlag is also set. Every other combination uses
        // getHeight() as it is.
        if(!midlet.isLicensed())
        {
            if(NineteenFortyFive.resourcesDoneFlag && NineteenFortyFive.resourcesLoadedFlag)
            {
                screenHeight = getHeight();
                screenWidth = getWidth();
            } else
            if(NineteenFortyFive.resourcesLoadedFlag)
            {
                screenHeight = getHeight() + 25;
                screenWidth = getWidth();
            } else
            {
                screenHeight = getHeight();
                screenWidth = getWidth();
            }
        } else
        if(NineteenFortyFive.resourcesLoadedFlag)
        {
            screenHeight = getHeight() + 25;
            screenWidth = getWidth();
        } else
        {
            screenHeight = getHeight();
            screenWidth = getWidth();
        }
        // Copied into Sprite's static size fields before any of the sprites below are built.
        Sprite.screenHeight = screenHeight;
        Sprite.screenWidth = screenWidth;
        {
            // A height over 180 counts as large. On a large screen the unlicensed build keeps six
            // enemy slots and the licensed build four; small screens always get four.
            if(screenHeight > 180)
            {
                largeScreen = true;
                if(!midlet.isLicensed())
                {
                    enemyCount = 6;
                } else
                {
                    enemyCount = 4;
                }
            } else
            {
                enemyCount = 4;
            }
        }
        // These are MIDP constants: face 64 is proportional and 32 monospace, style 1 is bold, and
        // size 16 is large and 8 small.
        titleFont = Font.getFont(64, 1, 16);
        defaultFont = Font.getDefaultFont();
        hudFont = Font.getFont(32, 1, 8);
        // The ship starts horizontally centred, 29 pixels above the bottom edge, the same ship
        // height that moveShip uses as its lower bound.
        shipX = screenWidth / 2;
        shipY = screenHeight - 29;
        {
            GameScreen.settings = settings;
            this.midlet = midlet;
            this.display = display;
            background = new Background(screenWidth, screenHeight);
            shieldIcon = new Sprite("shieldIcon", 0);
            powerIcon = new Sprite("powerIcon", 0);
            // The decoration arrays exist only when scores are enabled or the trial has expired.
            // Otherwise the unlicensed build gets just two clouds and the licensed build none,
            // which leaves clouds null.
            if(midlet.getScoresEnabled() || midlet.getTrialExpired())
            {
                cloudCount = 3;
                clouds = new Sprite[cloudCount];
                tiles = new Sprite[TILE_COUNT];
                spaces = new Sprite[SPACE_COUNT];
                rivers = new Sprite[RIVER_COUNT];
            } else
            if(!midlet.isLicensed())
            {
                cloudCount = 2;
                clouds = new Sprite[cloudCount];
            }
            // Both pools start with every slot free (flag 0). The third Weapon argument is true
            // for player bullets and false for special and enemy bullets.
            for(int i = 0; i < BULLET_POOL_SIZE; i++)
            {
                playerBullets[i] = new Weapon(screenWidth, screenHeight, true);
                playerBulletActive[i] = 0;
            }

            for(int j = 0; j < BULLET_POOL_SIZE; j++)
            {
                specialBullets[j] = new Weapon(screenWidth, screenHeight, false);
                specialBulletActive[j] = 0;
            }

            // The weapon level starts at 3. startMission lowers it to 0 for missions 1 and 5, and
            // updateTimers raises it back to 3 when the boss appears.
            Weapon.setLevel(3);
            // Both icons sit in a row below the top-right score line: the shield icon 5 pixels
            // from the right edge, and the power icon 3 pixels to its left.
            shieldIcon.posX = (screenWidth - 5) - shieldIcon.width;
            shieldIcon.posY = 10 + hudFont.getHeight();
            powerIcon.posX = (screenWidth - 8 - shieldIcon.width) - powerIcon.width;
            powerIcon.posY = 10 + hudFont.getHeight();
            player = new Sprite("player", "bossAExplosion", 3, 6);
            player.posX = shipX - player.width / 2;
            player.posY = shipY;
            if(!midlet.isLicensed())
            {
                midlet.setLoadProgress(40);
            }
            // Slots 0 to 2 are the same on every screen. Taking the absolute value of a random int
            // modulo the width gives a starting x from 0 to width - 1.
            enemies[0] = new Sprite("greenStraight", "smallExplosion", 6, 0, 2);
            enemies[0].posX = Math.abs(random.nextInt() % screenWidth);
            enemies[0].speed = 2;
            enemies[0].type = 0;
            enemyActive[0] = 1;
            enemies[1] = new Sprite("whiteStraight", "smallExplosion", 6, 1, 2);
            enemies[1].posX = Math.abs(random.nextInt() % screenWidth);
            enemies[1].speed = 3;
            enemies[1].type = 0;
            enemyActive[1] = 1;
            enemies[2] = new Sprite("blueStraight", "smallExplosion", 6, 2, 2);
            enemies[2].posX = Math.abs(random.nextInt() % screenWidth);
            enemies[2].speed = 2;
            enemies[2].type = 14;
            enemyActive[2] = 1;
            // Small screens put a tank with 4 hit points in slot 3. Large screens add two more
            // fliers in slots 3 and 4 and put a 5-point tank in slot 5. The tank's y is (random %
            // height) / 2 made positive, so it starts in the upper half.
            if(!largeScreen)
            {
                enemies[3] = new Sprite("tank", "smallExplosion", 6, 3, 2);
                enemies[3].explosionFrameCount = 6;
                enemies[3].posY = java.lang.Math.abs(random.nextInt() % screenHeight / 2);
                enemies[3].posX = 12;
                enemies[3].speed = 1;
                enemies[3].type = 13;
                enemies[3].maxHealth = 4;
                enemies[3].health = 4;
                enemyActive[3] = 1;
            } else
            {
                enemies[3] = new Sprite("greenStraight", "smallExplosion", 6, 3, 2);
                enemies[3].posX = Math.abs(random.nextInt() % screenWidth);
                enemies[3].speed = 2;
                enemies[3].type = 0;
                enemyActive[3] = 1;
                enemies[4] = new Sprite("whiteStraight", "smallExplosion", 6, 4, 2);
                enemies[4].posX = Math.abs(random.nextInt() % screenWidth);
                enemies[4].speed = 3;
                enemies[4].type = 0;
                enemyActive[4] = 1;
                enemies[5] = new Sprite("tank", "smallExplosion", 6, 5, 2);
                enemies[5].explosionFrameCount = 6;
                enemies[5].posY = java.lang.Math.abs(random.nextInt() % screenHeight / 2);
                enemies[5].posX = 12;
                enemies[5].speed = 1;
                enemies[5].type = 13;
                enemies[5].maxHealth = 5;
                enemies[5].health = 5;
                enemyActive[5] = 1;
            }
            // One side enemy starts just off the left edge at the top, heading right (direction
            // 1). The other starts just off the right edge at mid height, heading left (direction
            // -1).
            if(!midlet.isLicensed())
            {
                sideEnemies[0] = new Sprite("sideways1", "smallExplosion", 6, 0, 2);
                sideEnemies[0].explosionFrameCount = 6;
                sideEnemies[0].posY = 0;
                sideEnemies[0].posX = -sideEnemies[0].width;
                sideEnemies[0].direction = 1;
                sideEnemies[0].speed = 2;
                sideEnemies[0].type = 9;
                sideEnemyActive[0] = 1;
                sideEnemies[1] = new Sprite("sideways2", "smallExplosion", 6, 1, 2);
                sideEnemies[1].explosionFrameCount = 6;
                sideEnemies[1].posY = screenHeight / 2;
                sideEnemies[1].posX = screenWidth;
                sideEnemies[1].direction = -1;
                sideEnemies[1].speed = 2;
                sideEnemies[1].type = 9;
                sideEnemyActive[1] = 1;
            }
            for(int k = 0; k < MAX_BULLETS; k++)
            {
                enemyBullets[k] = new Weapon(screenWidth, screenHeight, false);
                enemyBulletActive[k] = 0;
            }

            // All bosses start not alive and inactive. maxHealth is what advanceBoss restores and
            // what the boss bar divides by. Bosses 0 to 5 have 100, 120, 130, 200, 250 and 150
            // health and are worth 2500, 2500, 2500, 2500, 5000 and 7500 points; startMission
            // later moves them all to (0, 5).
            bosses[0] = new Sprite("bossc", "bossc1w", "bossAExplosion", 1, 6);
            bosses[0].posY = -50;
            bosses[0].direction = 1;
            bosses[0].speed = 1;
            bosses[0].type = 1;
            bosses[0].health = 100;
            bosses[0].maxHealth = 100;
            bosses[0].points = 2500;
            bosses[0].alive = false;
            bossActive[0] = 0;
            if(!midlet.isLicensed())
            {
                midlet.setLoadProgress(50);
            }
            bosses[1] = new Sprite("bossb", "bossb1w", "bossAExplosion", 1, 6);
            bosses[1].posY = 30;
            bosses[1].direction = 1;
            bosses[1].speed = 2;
            bosses[1].type = 1;
            bosses[1].health = 120;
            bosses[1].maxHealth = 120;
            bosses[1].points = 2500;
            bosses[1].alive = false;
            bossActive[1] = 0;
            bosses[2] = new Sprite("bossa", "bossa1w", "bossAExplosion", 3, 6);
            bosses[2].direction = 1;
            bosses[2].speed = 1;
            bosses[2].type = 1;
            bosses[2].health = 130;
            bosses[2].maxHealth = 130;
            bosses[2].points = 2500;
            bosses[2].alive = false;
            bossActive[2] = 0;
            bosses[3] = new Sprite("bossd", "bossd1w", "bossAExplosion", 3, 6);
            bosses[3].posY = 30;
            bosses[3].direction = 1;
            bosses[3].speed = 2;
            bosses[3].type = 1;
            bosses[3].health = 200;
            bosses[3].maxHealth = 200;
            bosses[3].points = 2500;
            bosses[3].alive = false;
            bossActive[3] = 0;
            bosses[4] = new Sprite("bosse", "bosse1w", "bossAExplosion", 1, 6);
            bosses[4].posY = 30;
            bosses[4].direction = 1;
            bosses[4].speed = 1;
            bosses[4].type = 1;
            bosses[4].health = 250;
            bosses[4].maxHealth = 250;
            bosses[4].points = 5000;
            bosses[4].alive = false;
            bossActive[4] = 0;
            bosses[5] = new Sprite("bossf", "bossf1w", "bossAExplosion", 1, 6);
            bosses[5].posY = 30;
            bosses[5].direction = 1;
            bosses[5].speed = 1;
            bosses[5].type = 1;
            bosses[5].health = 150;
            bosses[5].maxHealth = 150;
            bosses[5].points = 7500;
            bosses[5].alive = false;
            bossActive[5] = 0;
            // (random % width) / 2 made positive places every bonus in the left half. Weapon
            // bonuses carry the index of the weapon they refill and the amount: 50 for weapon 1,
            // 40 for weapon 2 and 30 for weapon 3.
            bonuses[0] = new Sprite("bonus1", 0);
            bonuses[0].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[0].speed = 1;
            bonuses[0].type = 3;
            bonuses[0].weaponIndex = 1;
            bonuses[0].amount = 50;
            bonuses[0].alive = false;
            bonusActive[0] = 0;
            bonuses[1] = new Sprite("bonus2", 1);
            bonuses[1].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[1].speed = 1;
            bonuses[1].type = 3;
            bonuses[1].weaponIndex = 2;
            bonuses[1].amount = 40;
            bonuses[1].alive = false;
            bonusActive[1] = 0;
            bonuses[2] = new Sprite("bonus3", 2);
            bonuses[2].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[2].speed = 1;
            bonuses[2].type = 3;
            bonuses[2].weaponIndex = 3;
            bonuses[2].amount = 30;
            bonuses[2].alive = false;
            bonusActive[2] = 0;
            bonuses[3] = new Sprite("bonus4", 3);
            bonuses[3].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[3].speed = 1;
            bonuses[3].type = 5;
            bonuses[3].alive = false;
            bonusActive[3] = 0;
            bonuses[4] = new Sprite("bonusSpeedUp", 4);
            bonuses[4].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[4].speed = 1;
            bonuses[4].type = 6;
            bonuses[4].alive = false;
            bonusActive[4] = 0;
            if(!midlet.isLicensed())
            {
                midlet.setLoadProgress(60);
            }
            bonuses[5] = new Sprite("bonus5", 5);
            bonuses[5].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[5].speed = 1;
            bonuses[5].type = 8;
            bonuses[5].alive = false;
            bonusActive[5] = 0;
            bonuses[6] = new Sprite("bonus6", 6);
            bonuses[6].posX = java.lang.Math.abs(random.nextInt() % screenWidth / 2);
            bonuses[6].speed = 1;
            bonuses[6].type = 7;
            bonuses[6].alive = false;
            bonusActive[6] = 0;
            // The second cloud goes half a screen below the first, so the two start spread apart
            // vertically.
            if(!midlet.isLicensed())
            {
                clouds[0] = new Sprite("clouds", 0);
                clouds[0].posX = java.lang.Math.abs(random.nextInt() % (screenWidth - clouds[0].width));
                clouds[0].posY = java.lang.Math.abs(random.nextInt() % (screenHeight - clouds[0].height));
                clouds[0].speed = 1;
                clouds[0].type = 4;
                clouds[1] = new Sprite("clouds2", 1);
                clouds[1].posX = java.lang.Math.abs(random.nextInt() % (screenWidth - clouds[1].width));
                clouds[1].posY = clouds[0].posY + screenHeight / 2;
                clouds[1].speed = 2;
                clouds[1].type = 4;
            }
            // Each tile gets its own third of the height: tile 0 between 0 and (h - tileHeight) /
            // 3, and tiles 1 and 2 offset by h / 3 and 2h / 3. For example, with h 208 and a tile
            // height of 40, (208 - 40) / 3 is 56, so tile 1 starts between 69 and 124.
            if(midlet.getScoresEnabled() || midlet.getTrialExpired())
            {
                clouds[2] = new Sprite("clouds3", 2);
                clouds[2].posX = java.lang.Math.abs(random.nextInt() % (screenWidth - clouds[2].width));
                clouds[2].posY = Math.abs(random.nextInt() % (screenHeight - clouds[2].height));
                clouds[2].speed = 2;
                clouds[2].type = 4;
                tiles[0] = new Sprite("tiles2", 0);
                tiles[0].posX = Math.abs(random.nextInt() % screenWidth);
                tiles[0].posY = Math.abs(random.nextInt() % (screenHeight - tiles[0].height) / 3);
                tiles[0].speed = 1;
                tiles[0].type = 10;
                tiles[1] = new Sprite("tiles3", 1);
                tiles[1].posX = Math.abs(random.nextInt() % screenWidth);
                tiles[1].posY = screenHeight / 3 + Math.abs(random.nextInt() % ((screenHeight - tiles[1].height) / 3));
                tiles[1].speed = 1;
                tiles[1].type = 10;
                tiles[2] = new Sprite("tiles4", 2);
                tiles[2].posX = Math.abs(random.nextInt() % screenWidth);
                tiles[2].posY = (2 * screenHeight) / 3 + Math.abs(random.nextInt() % ((screenHeight - tiles[2].height) / 3));
                tiles[2].speed = 1;
                tiles[2].type = 10;
                spaces[0] = new Sprite("space2", 0);
                spaces[0].posX = Math.abs(random.nextInt() % screenWidth);
                spaces[0].posY = Math.abs(random.nextInt() % screenHeight);
                spaces[0].speed = 1;
                spaces[0].type = 11;
                spaces[1] = new Sprite("space3", 1);
                spaces[1].posX = Math.abs(random.nextInt() % screenWidth);
                spaces[1].posY = Math.abs(random.nextInt() % screenHeight);
                spaces[1].speed = 1;
                spaces[1].type = 11;
                spaces[2] = new Sprite("space4", 2);
                spaces[2].posX = Math.abs(random.nextInt() % screenWidth);
                spaces[2].posY = Math.abs(random.nextInt() % screenHeight);
                spaces[2].speed = 1;
                spaces[2].type = 11;
                // The three river pieces are centred and stacked directly on top of each other,
                // from -height to 2 × height, so the strip stays continuous as they scroll.
                rivers[0] = new Sprite("river1", 0);
                rivers[0].posX = screenWidth / 2 - rivers[0].width / 2;
                rivers[0].posY = -rivers[0].height;
                rivers[0].speed = 1;
                rivers[0].type = 12;
                rivers[1] = new Sprite("river1", 1);
                rivers[1].posX = screenWidth / 2 - rivers[1].width / 2;
                rivers[1].posY = 0;
                rivers[1].speed = 1;
                rivers[1].type = 12;
                rivers[2] = new Sprite("river1", 2);
                rivers[2].posX = screenWidth / 2 - rivers[2].width / 2;
                rivers[2].posY = rivers[2].height;
                rivers[2].speed = 1;
                rivers[2].type = 12;
            }
            if(!midlet.isLicensed())
            {
                midlet.setLoadProgress(70);
            }
            // The sprites and pools are all built before collectGarbage is called, and the canvas
            // then registers itself to receive its own commands.
            midlet.collectGarbage();
            setCommandListener(this);
            return;
        }
    }

    /**
     * Game loop. Each pass runs either the menu tick or the three game updates, requests a
     * repaint, and sleeps for whatever remains of the 40 ms frame. repaint only queues a paint, so
     * the collision and scoring work in paint runs on the UI thread while this loop continues.
     */
    public final void run()
    {
        long startTime = 0L;
        long elapsed = 0L;
        long sleepTime = 0L;
        Thread runThread = Thread.currentThread();
        // 10 is the value of Thread.MAX_PRIORITY, giving the loop the highest thread priority.
        gameThread.setPriority(10);
        // Because the loop compares the current thread with gameThread, stopThread can end it by
        // clearing the field, and a second startThread call makes the older thread's test fail
        // too.
        while(runThread == gameThread) 
        {
            startTime = System.currentTimeMillis();
            // Menu screen provides its own tick — skip all game update logic while in menu
            if(inMenu)
            {
                midlet.screen.tick();
            } else {
                // Order matters: world objects move first, then the ship follows the held keys,
                // then the timers fire scheduled events such as bonus drops, autofire and the
                // boss's arrival.
                updateGame();
                moveShip();
                updateTimers();
            }
            repaint();
            elapsed = System.currentTimeMillis() - startTime;
            // For example, a pass that takes 15 ms sleeps for 25 ms, while a pass that takes 40 ms
            // or more goes straight on to the next frame.
            if(elapsed < 40L)
            {
                try
                {
                    Thread.currentThread();
                    sleepTime = 40L - elapsed;
                    Thread.sleep(sleepTime);
                }
                catch(Exception exception1)
                {
                    System.out.println("GameManager/run() - FPS upkeep sleep interruption");
                    exception1.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts the activation form on screen with its done command. commandAction handles that command
     * and returns the display to this canvas.
     */
    public void showMenu()
    {
        midlet.activationForm.addCommand(NineteenFortyFive.doneCommand);
        midlet.activationForm.setCommandListener(this);
        display.setCurrent(midlet.activationForm);
    }

    /**
     * Moves everything for one frame except the ship. Nothing moves while paused or during the
     * mission intro, and once missionComplete is set only player bullets keep moving. Every
     * mission moves all enemyCount enemy slots; from mission 2 the unlicensed build also moves the
     * side enemies.
     */
    public final void updateGame()
    {
        updated = true;
        // isShown is true only while this canvas is current on a visible display. This is the
        // first point at which wasShown can become true.
        if(isShown()) {
            wasShown = true;
        }
        if(!paused && !missionIntro)
        {
            if(!missionComplete) {
                background.scroll();
                player.animate();
                {
                    // Only the decoration set that setMission selected is moved.
                    if(midlet.getScoresEnabled() || midlet.getTrialExpired())
                    {
                        if(tilesMode)
                        {
                            for(int idx = 0; idx < TILE_COUNT; idx++) {
                                tiles[idx].move();
                            }

                        } else
                        if(riverMode)
                        {
                            for(int idx = 0; idx < RIVER_COUNT; idx++) {
                                rivers[idx].move();
                            }

                        } else
                        if(spaceMode)
                        {
                            for(int idx = 0; idx < SPACE_COUNT; idx++) {
                                spaces[idx].move();
                            }

                        }
                    }
                    switch(missionNumber)
                    {
                        case 1:
                            for(int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx].move();
                            }
                            break;

                        case 2:
                            for(int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx].move();
                            }
                            if(!midlet.isLicensed())
                            {
                                for(int idx = 0; idx < SIDE_SPRITES; idx++) {
                                    sideEnemies[idx].move();
                                }
                            }
                            break;

                        default:
                            for(int idx = 0; idx < enemyCount; idx++) {
                                enemies[idx].move();
                            }
                            if(!midlet.isLicensed())
                            {
                                for(int idx = 0; idx < SIDE_SPRITES; idx++) {
                                    sideEnemies[idx].move();
                                }

                            }
                            break;
                    }
                    // The boss moves only after updateTimers marks it active at frameCounter -80,
                    // not from the start of bossPhase at 0.
                    if(bossPhase && bossActive[currentBoss] == 1) {
                        bosses[currentBoss].move();
                    }
                    for(int idx = 0; idx < BONUS_COUNT; idx++)
                    {
                        if(bonuses[idx].alive) {
                            bonuses[idx].move();
                        }
                    }

                }
            }
            // When Weapon.activeCount is 0, the scan of the player bullet pool is skipped.
            if(Weapon.activeCount != 0) {
                for(int idx = 0; idx < BULLET_POOL_SIZE; idx++)
                {
                    if(playerBulletActive[idx] == 1) {
                        playerBullets[idx].move();
                    }
                }

            }
        }
    }

    /**
     * The field is assigned before start() because run reads gameThread right away, both to set
     * the priority and for its loop test.
     */
    public void startThread()
    {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clearing the field makes the loop test in run fail on its next check. The thread is not
     * interrupted, so it first finishes the current frame and its sleep.
     */
    public void stopThread()
    {
        gameThread = null;
    }

    /**
     * Advances every frame-counted timer. While paused or hidden nothing counts down, and being
     * hidden after the first show sets paused. Otherwise it fires autofire shots, runs the intro
     * countdown, ages the shield, power and message timers, and runs the mission clock with its
     * scheduled events.
     */
    public final void updateTimers()
    {
        if(paused || !isShown())
        {
            if(wasShown) {
                paused = true;
            }
        } else
        {
            // frameCounter % 5 == 0 fires on every fifth frame, which is five shots a second at 25
            // frames per second.
            if(!missionIntro && !missionComplete && !gameOver && !allMissionsDone
                    && autoFire && frameCounter % 5 == 0) {
                fireBullet();
            }
            if(missionIntro)
            {
                if(introCountdown == 50) {
                }
                if(introCountdown > 0) {
                    introCountdown--;
                }
                // Leaving the intro starts a 25-frame (one second) power phase so that the engine
                // flames show. shipSpeedY is saved here but not raised.
                if(introCountdown == 0)
                {
                    missionIntro = false;
                    powerActive = true;
                    powerTimer = 25;
                    savedSpeedY = shipSpeedY;
                }
            }
            // shieldFrame runs 4, 3, 2 and back to 4, because reaching 1 is replaced at once. The
            // shield lasts for shieldTimer frames, and once it expires the next shield gets 400.
            if(!missionIntro && !missionComplete)
            {
                if(shieldActive)
                {
                    shieldTimer--;
                    shieldFrame--;
                    if(shieldFrame == 1) {
                        shieldFrame = 4;
                    }
                    if(shieldTimer == 0)
                    {
                        shieldActive = false;
                        shieldTimer = 400;
                    }
                }
                // On expiry the saved vertical speed comes back, and the next boost picked up
                // lasts 400 frames.
                if(powerActive)
                {
                    powerTimer--;
                    if(powerTimer == 0)
                    {
                        powerActive = false;
                        powerTimer = 400;
                        shipSpeedY = savedSpeedY;
                    }
                }
                if(weaponMsgTimer > 0) {
                    weaponMsgTimer--;
                } else
                if(autoMsgTimer > 0) {
                    autoMsgTimer--;
                } else
                if(bonusMsgTimer > 0) {
                    bonusMsgTimer--;
                }
                // For example, starting from 2250, the first bonus drops 1375 frames (55 seconds)
                // into the mission, the second 500 frames later, the boss phase starts after 90
                // seconds, and the boss appears 80 frames (3.2 seconds) after that.
                frameCounter--;
                if(frameCounter == 875)
                {
                    // abs(random % 3) chooses one of the weapon bonuses 0 to 2, which is revived
                    // at y 5.
                    randomIndex = Math.abs(random.nextInt() % 3);
                    bonusActive[randomIndex] = 1;
                    bonuses[randomIndex].alive = true;
                    bonuses[randomIndex].posY = 5;
                }
                if(frameCounter == 375)
                {
                    // Here abs(random % 4) + 3 gives slots 3 to 6: health, speed, shield or boost.
                    randomIndex = Math.abs(random.nextInt() % 4) + 3;
                    bonuses[randomIndex].alive = true;
                    bonusActive[randomIndex] = 1;
                    bonuses[randomIndex].posY = 5;
                }
                if(frameCounter == 150)
                {
                    // From mission 3 on, the health bonus is also dropped 150 frames before the
                    // boss phase.
                    if(missionNumber >= 3)
                    {
                        bonuses[3].alive = true;
                        bonusActive[3] = 1;
                        bonuses[3].posY = 5;
                    }
                }
                if(frameCounter == 0) {
                    bossPhase = true;
                }
                // At -80 the weapon level returns to 3 and the current boss becomes alive, which
                // switches paint from the enemy branch to the boss branch.
                if(frameCounter == -80)
                {
                    Weapon.setLevel(3);
                    bosses[currentBoss].alive = true;
                    bossActive[currentBoss] = 1;
                }
            }
        }
    }

    /**
     * Puts everything back to the start of a new game at mission 1: it rereads the screen size,
     * clears bonuses and timers, refills health, and resets the scores, weapons, autofire, flags
     * and the ship. health and maxAmmo start at 0 and get their real values only here.
     */
    public final void resetGame()
    {
        // Both branches read the plain canvas size, without the 25-pixel extra the constructor may
        // have added.
        if(!midlet.isLicensed())
        {
            screenHeight = getHeight();
            screenWidth = getWidth();
        } else
        {
            screenHeight = getHeight();
            screenWidth = getWidth();
        }
        Sprite.screenHeight = screenHeight;
        Sprite.screenWidth = screenWidth;
        Weapon.screenWidth = screenWidth;
        Weapon.screenHeight = screenHeight;
        if(!midlet.isLicensed()) {
            background.resize(screenWidth, screenHeight);
        }
        for(int idx = 0; idx < BONUS_COUNT; idx++)
        {
            bonusActive[idx] = 0;
            bonuses[idx].alive = false;
        }
        shieldActive = false;
        shieldTimer = 400;
        powerActive = false;
        powerTimer = 400;
        weaponMsgTimer = 0;
        autoMsgTimer = 0;
        bonusMsgTimer = 0;
        bonusMsgValue = 0;
        bonusMsgIndex = 0;
        // With extraHealth the ship survives 60 unshielded collisions; otherwise it survives 40.
        if(Settings.extraHealth) {
            maxAmmo = 60;
        } else {
            maxAmmo = 40;
        }
        health = maxAmmo;
        hitFrames = -1;
        // Sprite.resetAll and Weapon.reset clear shared sprite and weapon state before
        // Weapon.current is set back to weapon 0.
        Sprite.resetAll();
        shotsFired = 0;
        hits = 0;
        displayedScore = 0;
        totalDisplayed = 0;
        Weapon.reset();
        Weapon.current = 0;
        autoFire = false;
        missionNumber = 1;
        // startMission calls advanceBoss, which moves currentBoss on. Setting currentBoss to 0
        // afterwards is what makes mission 1 use boss 0.
        startMission(missionNumber);
        currentBoss = 0;
        missionComplete = false;
        health = maxAmmo;
        score = 0;
        totalScore = 0;
        // The ship is centred using its own width, unlike the constructor, which stores the centre
        // column itself in shipX.
        shipX = screenWidth / 2 - player.width / 2;
        shipY = screenHeight - 29;
        shipSpeedX = 4;
        shipSpeedY = 4;
        player.posX = shipX;
        player.posY = shipY;
        player.frames = player.normalFrames;
        player.frameCount = player.normalFrameCount;
        {
            player.frame = 1;
            wasShown = false;
            paused = false;
            gameOver = false;
            scoreSubmitted = false;
            allMissionsDone = false;
            player.alive = true;
            NineteenFortyFive.trialFlag = true;
            repaint();
            // Seeds the three firework positions in the lower third of the screen. They are drawn
            // only on the final screen.
            starX[0] = screenWidth / 3;
            starY[0] = (2 * screenHeight) / 3;
            starX[1] = screenWidth / 2;
            starY[1] = (2 * screenHeight) / 3 + 5;
            starX[2] = (3 * screenWidth) / 4;
            starY[2] = (2 * screenHeight) / 3 - 3;
            return;
        }
    }

    /**
     * Returns the current boss to its normal frames, full health and not alive, ends the boss
     * phase, and moves currentBoss to the next of the 6, wrapping to 0. Every boss is then parked
     * at (0, 5) and marked inactive, so updateGame moves none of them until updateTimers activates
     * the current one.
     */
    private final void advanceBoss()
    {
        bosses[currentBoss].frames = bosses[currentBoss].normalFrames;
        bosses[currentBoss].frameCount = bosses[currentBoss].normalFrameCount;
        bosses[currentBoss].frame = 1;
        bosses[currentBoss].health = bosses[currentBoss].maxHealth;
        bossPhase = false;
        bosses[currentBoss].alive = false;
        currentBoss = (currentBoss + 1) % BOSS_COUNT;
        for(int idx = 0; idx < BOSS_COUNT; idx++)
        {
            bosses[idx].posX = 0;
            bosses[idx].posY = 5;
            bossActive[idx] = 0;
        }

    }

    /**
     * Draws one frame and also applies every rule that depends on overlap: collisions, damage,
     * kills, scoring, bonus pickups, and the switches to game over and mission complete. Layers
     * are drawn as background, decoration, bonuses, enemies, the combat branch, the ship and its
     * effects, the HUD, and finally the overlay for game over, pause, intro, mission complete or
     * the final screen.
     */
    public final void paint(Graphics e)
    {
        // Delegate to menu screen if menu is active
        if(inMenu)
        {
            midlet.screen.paint(e);
        }
        else
        {
            int playerX = shipX; // Cached player X for bullet hit detection
            int playerY = shipY; // Cached player Y for collision detection
        // Losing visibility during active play pauses the game here as well as in updateTimers.
        if(!isShown() && wasShown && !missionComplete && !gameOver && !allMissionsDone)
        {
            paused = true;
        }
        // The frame is cleared to white before the background is drawn over it.
        e.setColor(255, 255, 255);
        e.fillRect(0, 0, screenWidth, screenHeight);
        background.draw(e);
        {
            if(midlet.getScoresEnabled() || midlet.getTrialExpired())
            {
                // Tiles are hidden during the boss phase; the river and space sets keep drawing.
                if(tilesMode && !bossPhase) {
                    for(int i = 0; i < TILE_COUNT; i++) {
                        tiles[i].draw(e);
                    }

                } else
                if(riverMode) {
                    for(int i = 0; i < RIVER_COUNT; i++) {
                        rivers[i].draw(e);
                    }

                } else
                if(spaceMode) {
                    for(int i = 0; i < SPACE_COUNT; i++) {
                        spaces[i].draw(e);
                    }

                }
            }

        }
        for(int idx = 0; idx < BONUS_COUNT; idx++)
        {
            if(bonusActive[idx] == 1) {
                bonuses[idx].draw(e);
            }
        }

        // Enemies are drawn from the last slot to the first. A slot whose enemy is not alive draws
        // its animated frames and calls respawn on every frame it stays that way.
        for(int idx = enemyCount - 1; idx >= 0; idx--)
        {
            if(enemyActive[idx] == 1)
            {
                if(enemies[idx].alive) {
                    enemies[idx].draw(e);
                }
                else
                {
                    enemies[idx].drawAnimated(e);
                    enemies[idx].respawn();
                }
            }
        }
        // From mission 2 on, slots 0 and 1 are set to speeds 3 and 4 on every frame.
        if(missionNumber > 1)
        {
            enemies[1].speed = 4;
            enemies[0].speed = 3;
            if(!midlet.isLicensed())
            {
                for(int idx = 0; idx < SIDE_SPRITES; idx++)
                {
                    if(sideEnemyActive[idx] == 1)
                    {
                        if(sideEnemies[idx].alive) {
                            sideEnemies[idx].draw(e);
                        }
                        else
                        {
                            sideEnemies[idx].drawAnimated(e);
                            sideEnemies[idx].respawn();
                        }
                    }
                }

            }
        }
        // A special bullet counts as a hit only if its whole width lies inside the ship's width
        // and its top edge lies inside the ship's height.
        if
        (
                specialBulletActive[0] == 1 && 
                specialBullets[0].posX >= playerX && 
                specialBullets[0].posX + Weapon.widths[0] <= playerX + player.width && 
                specialBullets[0].posY >= playerY && 
                specialBullets[0].posY <= playerY + player.height
        )
                {
                    specialBullets[0].deactivate();
                    if(!shieldActive)
                    {
                        health--;
                        if(hitFrames < 0) {
                            hitFrames = 0;
                        }
                    }
                } 
                // Earlier draws may have narrowed the clip, so it is reset before the HUD bar is
                // drawn.
                e.setClip(0, 0, screenWidth, screenHeight);
                if(health >= 1)
                {
                    e.setColor(textColor);
                    e.drawRect(7, screenHeight - 9, screenWidth / 2 + 1, 7);
                    if(hitFlash) {
                        hitFlash = false;
                        e.setColor(255, 0, 0);
                    } else {
                        e.setColor(234, 255, 0);
                    }
                    // For example, with maxAmmo 40, health 30 and width 176: 100 × 30 / 40 is 75,
                    // (100 - 75) × 176 / 200 is 22, so the fill is 88 - 22 = 66 pixels inside an
                    // 89-pixel outline.
                    healthBarWidth = ((100 - (100 * health) / maxAmmo) * screenWidth) / 200;
                    e.fillRect(8, screenHeight - 8, screenWidth / 2 - healthBarWidth, 6);
                } else
                {
                    // At 0 health the ship switches to its explosion frames and gameOver is set.
                    // This also catches health that reached 0 earlier in this same frame.
                    player.frames = player.explosionFrames;
                    player.frameCount = player.explosionFrameCount;
                    gameOver = true;
                }
                // The enemy branch runs while the game is in play and the current boss is not
                // alive. The else branch handles the boss and enemy bullets, and it also runs once
                // gameOver or missionComplete is set.
                if(!gameOver && !missionComplete && !bosses[currentBoss].alive)
                {
                    for(int idx = 0; idx < enemyCount; idx++)
                    {
                        /*** COLLISION DETECTION: Player bullets hitting enemies ***/
                        if(Weapon.activeCount != 0) {
                            for(int bidx = 0; bidx < BULLET_POOL_SIZE; bidx++)
                            {
                                if(playerBulletActive[bidx] == 1)
                                {
                                    // The negated pair reduces to the bullet's right edge (x plus
                                    // the current weapon width) reaching the enemy's left edge;
                                    // together with the next test, the bullet overlaps
                                    // horizontally. Vertically only the bullet's top y is tested.
                                    // For example, an enemy at x 50, 20 wide, is hit by a 4-wide
                                    // bullet at any x from 46 to 70.
                                    if(enemyActive[idx] == 1 && 
                                            !(
                                                    (playerBullets[bidx].posX < enemies[idx].posX && 
                                                            playerBullets[bidx].posX + Weapon.widths[Weapon.current]
                                                                    < enemies[idx].posX)
                                            ) &&
                                            playerBullets[bidx].posX <= enemies[idx].posX + enemies[idx].width && 
                                            playerBullets[bidx].posY <= enemies[idx].posY + enemies[idx].height && 
                                            playerBullets[bidx].posY >= enemies[idx].posY && 
                                            enemies[idx].alive)
                                    {
                                        // Enemies at 1 health or less die on this hit. Otherwise
                                        // the hit subtracts 1 + weapon index. For example, a
                                        // 4-point tank hit with weapon 0 drops 4→3→2→1 and dies on
                                        // the fourth hit, while weapon 3 takes it from 4 to 0 in
                                        // one hit.
                                        if(enemies[idx].health <= 1)
                                        {
                                            score += 100;
                                            hits++;
                                            enemies[idx].alive = false;
                                            // Type 13 enemies are given a 40 by 32 box when they
                                            // die.
                                            if(enemies[idx].type == 13)
                                            {
                                                enemies[idx].width = 40;
                                                enemies[idx].height = 32;
                                            }
                                            playerBullets[bidx].deactivate();
                                            // Health is restored right away, so the enemy comes
                                            // back at full strength after respawning.
                                            enemies[idx].health = enemies[idx].maxHealth;
                                        } else
                                        {
                                            enemies[idx].health -= 1 + Weapon.current;
                                            if(enemies[idx].health < 1)
                                            {
                                                score += 100;
                                                enemies[idx].alive = false;
                                                if(enemies[idx].type == 13)
                                                {
                                                    enemies[idx].width = 40;
                                                    enemies[idx].height = 32;
                                                }
                                                enemies[idx].health = enemies[idx].maxHealth;
                                            }
                                            playerBullets[bidx].deactivate();
                                            hits++;
                                        }
                                    }
                                    // Each in-flight bullet is drawn here, after its test against
                                    // the current enemy slot.
                                    playerBullets[bidx].draw(e);
                                }
                            }

                        }

                        /*** COLLISION DETECTION: Enemy ships hitting player ***/
                        if(enemies[idx].alive && enemyActive[idx] == 1 && 
                                playerX + player.width >= enemies[idx].posX && 
                                playerX <= enemies[idx].posX + enemies[idx].width && 
                                playerY + player.height >= enemies[idx].posY && 
                                playerY <= enemies[idx].posY + enemies[idx].height)
                        {
                            // A ramming enemy dies whether or not the shield is up; only the
                            // health loss and the hit marker depend on shieldActive.
                            enemies[idx].alive = false;
                            if(enemies[idx].type == 13)
                            {
                                enemies[idx].width = 40;
                                enemies[idx].height = 32;
                            }
                            if(!shieldActive)
                            {
                                health--;
                                if(hitFrames < 0) {
                                    hitFrames = 0;
                                }
                            }
                        }
                    }

                    // Side enemies have no hit points: any overlapping bullet kills one for 100
                    // points.
                    if(missionNumber > 1 && !midlet.isLicensed())
                    {
                        for(int idx = 0; idx < SIDE_SPRITES; idx++)
                        {
                            /*** COLLISION DETECTION: Player bullets hitting side enemies ***/
                            if(Weapon.activeCount != 0) {
                                for(int bidx = 0; bidx < BULLET_POOL_SIZE; bidx++)
                                {
                                    if(playerBulletActive[bidx] == 1 && 
                                            sideEnemyActive[idx] == 1 && 
                                            !(
                                                    (playerBullets[bidx].posX < sideEnemies[idx].posX && 
                                                            playerBullets[bidx].posX + Weapon.widths[Weapon.current] < sideEnemies[idx].posX)
                                            ))
                                    {
                                        if(playerBullets[bidx].posX <= sideEnemies[idx].posX + sideEnemies[idx].width && 
                                                playerBullets[bidx].posY <= sideEnemies[idx].posY + sideEnemies[idx].height && 
                                                playerBullets[bidx].posY >= sideEnemies[idx].posY && 
                                                sideEnemies[idx].alive)
                                        {
                                            score += 100;
                                            hits++;
                                            sideEnemies[idx].alive = false;
                                            playerBullets[bidx].deactivate();
                                        }
                                    }
                                }

                            }

                            /*** COLLISION DETECTION: Side enemies hitting player ***/
                            if(sideEnemies[idx].alive && sideEnemyActive[idx] == 1 && 
                                    playerX + player.width >= sideEnemies[idx].posX && 
                                    playerX <= sideEnemies[idx].posX + sideEnemies[idx].width && 
                                    playerY + player.height >= sideEnemies[idx].posY && 
                                    playerY <= sideEnemies[idx].posY + sideEnemies[idx].height)
                            {
                                sideEnemies[idx].alive = false;
                                if(!shieldActive)
                                {
                                    health--;
                                    if(hitFrames < 0) {
                                        hitFrames = 0;
                                    }
                                }
                            }
                        }

                    }

                    /*** COLLISION DETECTION: Player hitting bonus items ***/
                    for(int idx = 0; idx < BONUS_COUNT; idx++)
                    {
                        // The bonus is picked up when its box overlaps the ship's box, the edges
                        // counting as touching.
                        if(bonuses[idx].alive && 
                                playerX + player.width >= bonuses[idx].posX && 
                                playerX <= bonuses[idx].posX + bonuses[idx].width && 
                                playerY + player.height >= bonuses[idx].posY && 
                                playerY <= bonuses[idx].posY + bonuses[idx].height)
                        {
                            switch(bonuses[idx].type)
                            {
                                case 3: // TYPE_WEAPON_UP
                                    // Adds the amount to that weapon's ammo and shows the weapon's
                                    // icon with "+amount" for 15 frames.
                                    Weapon.ammo[bonuses[idx].weaponIndex] += 
                                        bonuses[idx].amount;
                                    bonusMsgTimer = 15;
                                    bonusMsgValue = bonuses[idx].amount;
                                    bonusMsgIndex = bonuses[idx].weaponIndex;
                                    break;

                                case 5: // TYPE_HEALTH_UP
                                    health = maxAmmo;
                                    break;

                                case 6: // TYPE_SPEED_UP
                                    // For example, from the reset speed of 4, four speed bonuses
                                    // reach 8 on both axes, and any more have no effect.
                                    if(shipSpeedX < 8)
                                    {
                                        shipSpeedX++;
                                        shipSpeedY++;
                                    }
                                    break;

                                case 7: // TYPE_BOOST
                                    // The boost uses whatever powerTimer holds, which is 400 after
                                    // a reset or after an earlier expiry.
                                    powerActive = true;
                                    savedSpeedY = shipSpeedY;
                                    shipSpeedY = 8;
                                    break;

                                case 8: // TYPE_SHIELD
                                    shieldActive = true;
                                    break;

                                default:
                                    break;
                            }
                            // The bonus is used up and stays hidden until updateTimers drops it
                            // again.
                            bonuses[idx].alive = false;
                            bonusActive[idx] = 0;
                        }
                    }

                    // The special bullet is moved here in paint, not in updateGame.
                    if(specialBullets[0].active)
                    {
                        specialBullets[0].move();
                        specialBullets[0].draw(e);
                    }
                } else
                {
                    // The boss is drawn and advanced one animation step per frame, but only while
                    // it is alive.
                    if(bosses[currentBoss].alive)
                    {
                        bosses[currentBoss].drawAnimated(e);
                        bosses[currentBoss].animate();
                    }
                    if(Weapon.activeCount != 0) {
                        for(int bidx = 0; bidx < BULLET_POOL_SIZE; bidx++)
                        {
                            if(playerBulletActive[bidx] == 1)
                            {
                                // This uses the same horizontal overlap test as for enemies.
                                // Vertically only the boss's bottom edge is tested, so any bullet
                                // at or above that line hits.
                                if(!(
                                        (playerBullets[bidx].posX < bosses[currentBoss].posX && 
                                                playerBullets[bidx].posX + Weapon.widths[Weapon.current] < bosses[currentBoss].posX)
                                ))
                                {
                                    if(!missionComplete && playerBullets[bidx].posX <= bosses[currentBoss].posX + bosses[currentBoss].width && 
                                            playerBullets[bidx].posY <= bosses[currentBoss].posY + bosses[currentBoss].height)
                                    {
                                        // A hit that finds the boss at 0 or below triggers its
                                        // explosion; every other hit subtracts 1 + 2 × weapon
                                        // index. For example, boss 0 with 100 health loses 7 per
                                        // hit with weapon 3, reaches -5 after 15 hits, and the
                                        // 16th hit ends the mission.
                                        if(bosses[currentBoss].health <= 0)
                                        {
                                            bosses[currentBoss].frames = 
                                                bosses[currentBoss].explosionFrames;
                                            bosses[currentBoss].frameCount = 
                                                bosses[currentBoss].explosionFrameCount;
                                            bosses[currentBoss].width = 45;
                                            bosses[currentBoss].height = 35;
                                            score += 
                                                bosses[currentBoss].points;
                                            hits++;
                                            bossPhase = false;
                                            missionComplete = true;
                                            // The ship is moved to the centre, just below the
                                            // bottom edge, to start the mission complete fly-up.
                                            playerX = screenWidth / 2 - player.width / 2;
                                            playerY = screenHeight;
                                            player.posX = playerX;
                                            player.posY = playerY;
                                        } else
                                        {
                                            bosses[currentBoss].hit = 
                                                true;
                                            bosses[currentBoss].health -= 1 + 2 * Weapon.current;
                                            hits++;
                                        }
                                        playerBullets[bidx].deactivate();
                                    }
                                }
                                playerBullets[bidx].draw(e);
                            }
                        }

                    }
                    // Touching the boss costs one health for every frame of overlap unless the
                    // shield is up.
                    if(playerX + player.width >= bosses[currentBoss].posX && 
                            playerX <= bosses[currentBoss].posX + bosses[currentBoss].width && 
                            playerY + player.height >= bosses[currentBoss].posY && 
                            playerY <= bosses[currentBoss].posY + bosses[currentBoss].height)
                    {
                        if(!shieldActive)
                        {
                            health--;
                            if(hitFrames < 0) {
                                hitFrames = 0;
                            }
                        }
                    }
                    // Enemy bullets are drawn and then moved. The hit test is the same as for the
                    // special bullet, and no health is lost once the mission is complete.
                    for(int idx = 0; idx < MAX_BULLETS; idx++)
                    {
                        if(enemyBulletActive[idx] == 1)
                        {
                            enemyBullets[idx].draw(e);
                            enemyBullets[idx].move();
                            if
                            (
                                    enemyBullets[idx].posX >= playerX && 
                                    enemyBullets[idx].posX + Weapon.widths[0] <= playerX + player.width && 
                                    enemyBullets[idx].posY >= playerY && 
                                    enemyBullets[idx].posY <= playerY + player.height
                            )
                            {
                                enemyBullets[idx].deactivate();
                                if(!shieldActive && !missionComplete)
                                {
                                    health--;
                                    if(hitFrames < 0) {
                                        hitFrames = 0;
                                    }
                                }
                            }
                        }
                    }

                }
                // While Sprite.laserActive is set, a 2-pixel beam blinking blue and white is drawn
                // 34 pixels into the boss and 55 below its top, clipped to the boss's column. A
                // ship covering beam columns 34 to 35 below that line loses one health per frame,
                // and gameOver is set at 0.
                if(Sprite.laserActive)
                {
                    if(frameCounter % 2 == 0) {
                        e.setColor(0, 0, 255);
                    } else {
                        e.setColor(255, 255, 255);
                    }
                    e.setClip(
                            bosses[currentBoss].posX, 
                            bosses[currentBoss].posY, 
                            bosses[currentBoss].width, 
                            screenHeight
                    );
                    e.fillRect
                    (
                            bosses[currentBoss].posX + 34, 
                            bosses[currentBoss].posY + 55, 
                            2, 
                            200
                    );
                    if
                    (
                            playerX + player.width > bosses[currentBoss].posX + 35 && 
                            playerX < bosses[currentBoss].posX + 34 && 
                            playerY > bosses[currentBoss].posY + 55
                    )
                    {
                        health--;
                        if(health <= 0) {
                            gameOver = true;
                        }
                    }
                }
                // The ship and all of its effects below are drawn only while player.alive is set.
                if(player.alive)
                {
                    player.drawAnimated(e);
                    if(shieldActive)
                    {
                        e.setClip(0, 0, screenWidth, screenHeight);
                        if(frameCounter % 2 == 0) {
                            e.setColor(255, 255, 0);
                        } else {
                            e.setColor(255, 255, 255);
                        }
                        // Two concentric arcs, one pixel apart. Frame 4 covers 0 to 90 degrees,
                        // frame 3 covers 90 to 270, and frame 2 covers 180 to 450, so the ring
                        // grows as shieldFrame counts down.
                        switch(shieldFrame)
                        {
                            case 1: // '\001'
                                e.drawArc
                                (
                                        playerX - 5, 
                                        playerY - 5, 
                                        42, 
                                        34, 
                                        270, 
                                        0
                                );
                                e.drawArc
                                (
                                        playerX - 4, 
                                        playerY - 4, 
                                        40, 
                                        32, 
                                        270, 
                                        0
                                );
                                break;

                            case 2: // '\002'
                                e.drawArc
                                (
                                        playerX - 5, 
                                        playerY - 5, 
                                        42, 
                                        34, 
                                        180, 
                                        270
                                );
                                e.drawArc
                                (
                                        playerX - 4, 
                                        playerY - 4, 
                                        40, 
                                        32, 
                                        180, 
                                        270
                                );
                                break;

                            case 3: // '\003'
                                e.drawArc
                                (
                                        playerX - 5, 
                                        playerY - 5, 
                                        42, 
                                        34, 
                                        90, 
                                        180
                                );
                                e.drawArc
                                (
                                        playerX - 4, 
                                        playerY - 4, 
                                        40, 
                                        32, 
                                        90, 
                                        180
                                );
                                break;

                            case 4: // '\004'
                                e.drawArc
                                (
                                        playerX - 5, 
                                        playerY - 5, 
                                        42, 
                                        34, 
                                        0, 
                                        90
                                );
                                e.drawArc
                                (
                                        playerX - 4, 
                                        playerY - 4, 
                                        40, 
                                        32, 
                                        0, 
                                        90
                                );
                                break;
                        }
                    }
                    // The flames, smoke trails, hit marker and clouds are drawn only while soundOn
                    // is set.
                    if(soundOn)
                    {
                        if(powerActive)
                        {
                            e.setClip(0, 0, screenWidth, screenHeight);
                            // Alternating yellow/white flames while the boost is active
                            blinkPhase = (blinkPhase + 1) % 2;
                            if(blinkPhase == 0)
                            {
                                e.setColor(255, 255, 0);
                                e.drawArc(playerX + 9, playerY + 28, 15, 26, 55, 67);
                            }
                            else
                            {
                                e.setColor(0xffffff);
                                e.drawArc(playerX + 9, playerY + 26, 15, 26, 45, 90);
                                e.drawArc(playerX + 9, playerY + 30, 15, 26, 65, 45);
                            }
                        }
                        // One smoke trail shows whenever health is below full, and a second one 30
                        // pixels to the right when it is below half. With maxAmmo 40, health 39 to
                        // 20 shows one trail and 19 or less shows two.
                        if(health < maxAmmo) {
                            drawSmokeTrail(e, playerX, playerY + 9, true);
                        }
                        if(health < maxAmmo / 2) {
                            drawSmokeTrail(e, playerX + 30, playerY + 9, true);
                        }
                        if(!missionIntro)
                        {
                            // Hit marker flares on the ship after taking damage
                            if(hitFrames >= 0) {
                                // The marker is centred 16 pixels right of and 6 pixels below the
                                // ship's top-left corner.
                                drawTargetCross(e, playerX + 16, playerY + 6);
                            }
                            // Steps are drawn before they are incremented, so the marker shows
                            // steps 0 to 3 over four frames and then goes back to -1.
                            if(hitFrames >= 0)
                            {
                                hitFrames++;
                                if(hitFrames == 4) {
                                    hitFrames = -1;
                                }
                            }
                            // Clouds are moved here in paint rather than in updateGame, so they
                            // advance only when a frame is actually painted.
                            if(!midlet.isLicensed() && hasClouds)
                            {
                                for(int idx = 0; idx < cloudCount; idx++)
                                {
                                    clouds[idx].move();
                                    clouds[idx].draw(e);
                                }

                            }
                        }
                    }
                }
                if(shieldActive) {
                    shieldIcon.draw(e);
                }
                if(powerActive) {
                    powerIcon.draw(e);
                }
                e.setClip(0, 0, screenWidth, screenHeight);
                e.setColor(textColor);
                e.setFont(hudFont);
                // The score is right-aligned 5 pixels from the right edge, with the shield and
                // power icons placed just below it.
                e.drawString
                (
                        (new StringBuffer()).append("Score: ").append(score).toString(), 
                        screenWidth - 5, 
                        10, 
                        Graphics.TOP | Graphics.RIGHT
                );
                // While weaponMsgTimer runs, all four weapons are shown in a row instead of only
                // the current one.
                if(weaponMsgTimer > 0)
                {
                    int ammoX = 10;
                    // Slots start at x 10, and each next slot begins at the previous icon's width
                    // plus 2. The grey shapes for empty weapons use fixed coordinates instead.
                    for(int widx = 0; widx < 4; widx++)
                    {
                        // Highlight the currently-selected weapon
                        if(widx == Weapon.current)
                        {
                            e.setColor(0xffffff);
                            e.fillRect(ammoX - 1, 9, Weapon.widths[widx] + 2, 16);
                        }
                        // Draw a ghost shape for an empty weapon, else its icon
                        if(Weapon.ammo[widx] == 0)
                        {
                            // Empty — draw ghost icon
                            e.setColor(169, 169, 169);
                            // The grey placeholder shapes take their sizes from Weapon.widths and
                            // Weapon.heights.
                            switch(widx)
                            {
                                case 1: // ghost ellipse
                                    e.fillArc
                                    (
                                            18, 
                                            9, 
                                            Weapon.widths[2] / 2 - 1, 
                                            Weapon.heights[2] + 6, 
                                            15, 
                                            360
                                    );
                                    break;

                                case 2: // two ghost ellipses
                                    e.fillArc
                                    (
                                            24, 
                                            9, 
                                            Weapon.widths[2] / 2 - 1, 
                                            Weapon.heights[2] + 3, 
                                            15, 
                                            360
                                    );
                                    e.fillArc
                                    (
                                            29, 
                                            9, 
                                            Weapon.widths[2] / 2 - 1, 
                                            Weapon.heights[2] + 3, 
                                            15, 
                                            360
                                    );
                                    break;

                                case 3: // ghost rounded rect
                                    e.fillRoundRect
                                    (
                                            36, 
                                            10, 
                                            Weapon.widths[3], 
                                            Weapon.heights[3], 
                                            8, 
                                            8
                                    );
                                    break;
                            }
                        }
                        else
                        {
                            // Draw the weapon image
                            e.drawImage
                            (
                                    Weapon.icons[widx], 
                                    ammoX, 
                                    10, 
                                    Graphics.LEFT | Graphics.TOP
                            );
                        }
                        ammoX += Weapon.widths[widx] + 2;
                    }

                } else
                {
                    // Outside the weapon bar, the HUD shows the current weapon's icon and its
                    // ammo, or "--" when the count is -1.
                    e.drawImage
                    (
                            Weapon.icons[Weapon.current], 
                            10, 
                            10, 
                            Graphics.LEFT | Graphics.TOP
                    );
                    e.setFont(hudFont);
                    e.setColor(textColor);
                    if(Weapon.ammo[Weapon.current] != -1) {
                        e.drawString
                        (
                                String.valueOf(Weapon.ammo[Weapon.current]), 
                                23, 
                                10, 
                                Graphics.LEFT | Graphics.TOP
                        );
                    } else {
                        e.drawString
                        (
                                "--", 
                                23, 
                                17, 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                    }
                } 
                e.setColor(textColor);
                // The auto-fire state is shown on the second HUD line for 15 frames after key 0
                // toggles it.
                if(autoMsgTimer > 0)
                {
                    if(autoFire) {
                        e.drawString("Auto: On", 10, 25, Graphics.LEFT | Graphics.TOP);
                    } else {
                        e.drawString("Auto: Off", 10, 25, Graphics.LEFT | Graphics.TOP);
                    }
                } 

                // Shares the second HUD line with the auto-fire message. Because the timers count
                // down one at a time, the two do not overlap once both are set.
                if(bonusMsgTimer > 0)
                {
                    e.drawImage
                    (
                            Weapon.icons[bonusMsgIndex], 
                            10, 
                            25, 
                            Graphics.LEFT | Graphics.TOP
                    );
                    e.setFont(hudFont);
                    e.drawString
                    (
                            (new StringBuffer()).append("+").append(bonusMsgValue).toString(), 
                            23, 
                            25, 
                            Graphics.LEFT | Graphics.TOP
                    );
                } 

                // The boss bar runs down the left side, half the screen tall, and empties from the
                // top.
                if(bossPhase)
                {
                    e.drawRect(7, 30, 7, screenHeight / 2);
                    e.setColor(255, 0, 0);
                    // For example, a boss at 40 of 100 health on a 208-pixel screen: (100 - 40) ×
                    // 208 / 200 is 62, so the red fill starts at y 93 and is 104 - 62 - 1 = 41
                    // pixels tall.
                    bossBarHeight = ((100 - (100 * bosses[currentBoss].health) / bosses[currentBoss].maxHealth) * screenHeight) / 200;
                    e.fillRect
                    (
                            8, 
                            31 + bossBarHeight, 
                            6, 
                            (screenHeight / 2 - bossBarHeight) - 1
                    );
                } 
                if(gameOver)
                {
                    e.setClip(0, 0, screenWidth, screenHeight);
                    // Missions 3 and 4 use black text and the others white, the same split that
                    // setMission uses for textColor.
                    if(missionNumber == 3 || missionNumber == 4) {
                        e.setColor(0);
                    } else {
                        e.setColor(255, 255, 255);
                    }
                    e.setFont(titleFont);
                    e.drawString
                    (
                            "GAME OVER", 
                            screenWidth / 2, 
                            screenHeight / 4, 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    e.setFont(hudFont);
                    e.drawString
                    (
                            "Try again? (Press FIRE)", 
                            screenWidth / 2, 
                            screenHeight / 3, 
                            Graphics.TOP | Graphics.HCENTER
                    );
                    e.drawString
                    (
                            "(or press # for menu)", 
                            screenWidth / 2, 
                            screenHeight / 3 + hudFont.getHeight(), 
                            Graphics.TOP | Graphics.HCENTER
                    );
                    // Compute accuracy bonus
                    if(shotsFired != 0) {
                        // For example, 30 hits from 40 shots gives 75. With no shots fired at all,
                        // accuracy counts as 100.
                        accuracy = (100 * hits) / shotsFired;
                    } else {
                        accuracy = 100;
                    }
                    // Continuing the example, a score of 12000 at 75% accuracy gives a total of
                    // 12000 + 9000 = 21000.
                    totalScore = score + (score * accuracy) / 100;
                    // Count up the player's score
                    if(displayedScore < score) {
                        // The shown score climbs by 1000 a frame and is set to the score once it
                        // is no longer below it.
                        displayedScore += 1000;
                    } else {
                        displayedScore = score;
                    }
                    e.drawString
                    (
                            (new StringBuffer()).append("Score: ").append(displayedScore).toString(), 
                            screenWidth / 2, 
                            screenHeight / 3 + 3 * hudFont.getHeight(), 
                            Graphics.TOP | Graphics.HCENTER
                    );
                    // Count up the accuracy bonus
                    if(displayedAccuracy < accuracy) {
                        // Accuracy counts up by one per frame, so 75% takes 75 frames, or 3
                        // seconds.
                        displayedAccuracy++;
                    }
                    e.drawString
                    (
                            (new StringBuffer()).append("+ Accuracy: ").append(displayedAccuracy).append("%").toString(), 
                            screenWidth / 2, 
                            screenHeight / 3 + 4 * hudFont.getHeight(), 
                            Graphics.TOP | Graphics.HCENTER
                    );
                    e.drawLine
                    (
                            screenWidth / 2 - 40, 
                            screenHeight / 3 + 5 * hudFont.getHeight(), 
                            screenWidth / 2 + 40, 
                            screenHeight / 3 + 5 * hudFont.getHeight()
                    );
                    // Show total once counting is done
                    if(displayedAccuracy == accuracy && displayedScore == score)
                    {
                        // The total starts counting only after both counters above are finished.
                        // It then climbs in steps of 1000 and lands exactly on totalScore. For
                        // example, 21000 takes 21 frames.
                        if(totalDisplayed < totalScore)
                        {
                            if(totalDisplayed + 1000 >= totalScore) {
                                totalDisplayed = totalScore;
                            } else {
                                totalDisplayed += 1000;
                            }
                        }
                        e.drawString
                        (
                                (new StringBuffer()).append("TOTAL: ").append(totalDisplayed).toString(), 
                                screenWidth / 2, 
                                screenHeight / 3 + 4 + 5 * hudFont.getHeight(), 
                                Graphics.TOP | Graphics.HCENTER
                        );
                    }
		    }
		    // FIRE clears the pause in keyPressed, and pound leaves to the menu.
		    if(paused)
		    {
		        e.setColor(255, 255, 0);
		        e.setFont(hudFont);
		        e.drawString
		        (
		                "Press FIRE to resume", 
		                screenWidth / 2, 
		                screenHeight / 2 + titleFont.getHeight() + 2 * hudFont.getHeight(), 
		                Graphics.BOTTOM | Graphics.HCENTER
		        );
		        e.drawString
		        (
		                "(or # for menu)", 
		                screenWidth / 2, 
		                screenHeight / 2 + 2 * titleFont.getHeight() + 2 * hudFont.getHeight(), 
		                Graphics.BOTTOM | Graphics.HCENTER
		        );
            }
            // The countdown digit is introCountdown / 10 + 1, so 49 to 40 shows 5 and 9 to 0 shows
            // 1.
            if(missionIntro && !gameOver)
            {
                e.setColor(255, 255, 0);
                e.setFont(titleFont);
                e.drawString
                (
                        (new StringBuffer()).append("Mission ").append(missionNumber).append(":").toString(), 
                        screenWidth / 2, 
                        screenHeight / 3, 
                        Graphics.BOTTOM | Graphics.HCENTER
                );
                e.setFont(hudFont);
                switch(missionNumber)
                {
                    case 1: // '\001'
                        e.drawString
                        (
                                "Black Knight", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;

                    case 2: // '\002'
                        e.drawString
                        (
                                "Space Bug", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;

                    case 3: // '\003'
                        e.drawString
                        (
                                "Moon Raider", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;

                    case 4: // '\004'
                        e.drawString
                        (
                                "Bio-Hazard", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;

                    case 5: // '\005'
                        e.drawString
                        (
                                "Abyss of the Moon", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;

                    case 6: // '\006'
                        e.drawString
                        (
                                "Final Showdown", 
                                screenWidth / 2, 
                                screenHeight / 3 + titleFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                        break;
                }
                e.setFont(titleFont);
                e.drawString
                (
                        String.valueOf(introCountdown / 10 + 1), 
                        screenWidth / 2, 
                        screenHeight / 2 + titleFont.getHeight(), 
                        Graphics.BOTTOM | Graphics.HCENTER
                );
            } 
                // After a boss kill, the ship sprite flies up and the mission's accuracy and
                // ranking are shown. FIRE then starts the next mission.
                if(missionComplete && !gameOver)
                {
                    player.drawAnimated(e);
                    e.setClip(0, 0, screenWidth, screenHeight);
                    // The ship moves up 4 pixels a frame while this frame's cached playerY is
                    // above -30.
                    if(playerY > -30) {
                        player.posY -= 4;
                    }
                    if(missionNumber == 3 || missionNumber == 4) {
                        e.setColor(0, 0, 0);
                    } else {
                        e.setColor(255, 255, 255);
                    }
                    e.setFont(titleFont);
                    e.drawString
                    (
                            "MISSION", 
                            screenWidth / 2, 
                            screenHeight / 3, 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    e.drawString
                    (
                            "COMPLETE", 
                            screenWidth / 2, 
                            screenHeight / 3 + titleFont.getHeight(), 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    if(shotsFired != 0) {
                        accuracy = (100 * hits) / shotsFired;
                    } else {
                        accuracy = 100;
                    }
                    if(displayedAccuracy < accuracy) {
                        displayedAccuracy++;
                    }
                    e.setFont(hudFont);
                    e.drawString
                    (
                            (new StringBuffer()).append("Accuracy: ").append(displayedAccuracy).append("%").toString(), 
                            screenWidth / 2, 
                            screenHeight / 3 + 3 * titleFont.getHeight(), 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    // Once the count reaches the final accuracy, a grade is shown: 100 is "Perfect
                    // !", then one grade per 5 points from A+ at 95 down to E at 50, and F below
                    // that. For example, 82 gives B.
                    if(accuracy == displayedAccuracy) {
                        // Display rank based on accuracy thresholds A+ through F
                        if(accuracy == 100) {
                            e.drawString
                            (
                                    "Perfect !", 
                                    screenWidth / 2, 
                                    screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), 
                                    Graphics.BOTTOM | Graphics.HCENTER
                            );
                        } else 
                            if(accuracy >= 95) {
                                e.drawString("Ranking : A+", screenWidth / 2, 
                                        screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                            } else 
                                if(accuracy >= 90) {
                                    e.drawString("Ranking : A", screenWidth / 2, 
                                            screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                } else 
                                    if(accuracy >= 85) {
                                        e.drawString("Ranking : B+", screenWidth / 2, 
                                                screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                    } else 
                                        if(accuracy >= 80) {
                                            e.drawString("Ranking : B", screenWidth / 2, 
                                                    screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                        } else 
                                            if(accuracy >= 75) {
                                                e.drawString("Ranking : C+", screenWidth / 2, 
                                                        screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                            } else 
                                                if(accuracy >= 70) {
                                                    e.drawString("Ranking : C", screenWidth / 2, 
                                                            screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                } else 
                                                    if(accuracy >= 65) {
                                                        e.drawString("Ranking : D+", screenWidth / 2, 
                                                                screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                    } else 
                                                        if(accuracy >= 60) {
                                                            e.drawString("Ranking : D", screenWidth / 2, 
                                                                    screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                        } else 
                                                            if(accuracy >= 55) {
                                                                e.drawString("Ranking : E+", screenWidth / 2, 
                                                                        screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                            } else 
                                                                if(accuracy >= 50) {
                                                                    e.drawString("Ranking : E", screenWidth / 2, 
                                                                            screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                                } else {
                                                                    e.drawString("Ranking : F", screenWidth / 2, 
                                                                            screenHeight / 3 + 3 * titleFont.getHeight() + hudFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                                                                }
                        e.drawString
                        (
                                "Press FIRE to continue", 
                                screenWidth / 2, 
                                screenHeight / 3 + 3 * titleFont.getHeight() + 2 * hudFont.getHeight(), 
                                Graphics.BOTTOM | Graphics.HCENTER
                        );
                    } 
                } else
                if(allMissionsDone)
                {
                    // The final screen replaces the whole frame with black and shows the score
                    // together with three looping fireworks.
                    e.setColor(0);
                    e.fillRect(0, 0, screenWidth, screenHeight);
                    e.setColor(0xffffff);
                    e.setFont(titleFont);
                    e.drawString
                    (
                            "Congratulations!", 
                            screenWidth / 2, 
                            screenHeight / 3, 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    e.setFont(hudFont);
                    e.drawString
                    (
                            "All Mission Accomplished !", 
                            screenWidth / 2, 
                            screenHeight / 3 + titleFont.getHeight(), 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    e.drawString
                    (
                            (new StringBuffer()).append("Score: ").append(score).toString(), 
                            screenWidth / 2, 
                            screenHeight / 3 + titleFont.getHeight() + hudFont.getHeight(), 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    e.drawString
                    (
                            "(Press # for menu)", 
                            screenWidth / 2, 
                            screenHeight / 3 + 2 * titleFont.getHeight() + hudFont.getHeight(), 
                            Graphics.BOTTOM | Graphics.HCENTER
                    );
                    // Run the victory star animation
                    for(int i = 0; i < 3; i++)
                    {
                        // Each firework step counts from -5 to 9 and then jumps back to -5 at a
                        // new random position, a 15-frame cycle in which only steps 0 to 5 draw
                        // anything. startMission(7) starts them at 0, -3 and 2 so that they burst
                        // out of step, and the initial -6 keeps them still until then.
                        if(endingOffsets[i] >= -5) 
                        {
                            endingOffsets[i]++;
                            if(endingOffsets[i] == 10) 
                            {
                                endingOffsets[i] = -5;
                                starX[i] = java.lang.Math.abs(random.nextInt() % (screenWidth - 10)) + 30;
                                starY[i] = java.lang.Math.abs(random.nextInt() % (screenHeight - 10)) + 30;
                            }
                        }
                    }

                    // Draw three groups of star markers at random positions
                    e.setColor(255, 255, 0);
                    // Each firework is drawn in its own colour: yellow, red and blue.
                    drawBossMarker(e, 0, starX[0], starY[0]);
                    e.setColor(255, 0, 0);
                    drawBossMarker(e, 1, starX[1], starY[1]);
                    e.setColor(0, 0, 255);
                    drawBossMarker(e, 2, starX[2], starY[2]);
                }
        }
    }

    /**
     * Draws the hit marker in black around (x, y). drawRect covers width + 1 by height + 1 pixels,
     * so size 1 gives a 2 by 2 dot and size 0 a single pixel. Step 0 draws one dot at the centre;
     * steps 1 to 3 draw four dots hitFrames pixels out along the diagonals plus two pixels on the
     * horizontal line, so the marker spreads out over the steps.
     */
    private final void drawTargetCross(Graphics e, int x, int y)
    {
        e.setClip(0, 0, screenWidth, screenHeight);
        e.setColor(0);
        switch(hitFrames)
        {
            default:
                e.drawRect(x + hitFrames, y + hitFrames, 1, 1);
                e.drawRect(x - hitFrames, y + hitFrames, 1, 1);
                e.drawRect(x + hitFrames, y - hitFrames, 1, 1);
                e.drawRect(x - hitFrames, y - hitFrames, 1, 1);
                e.drawRect(x + hitFrames, y, 0, 0);
                e.drawRect(x - hitFrames, y, 0, 0);
                break;

            case 0: // '\0'
                e.drawRect(x, y, 1, 1);
                break;
        }
    }


    /**
     * Draws one firework burst at (x, y) in the current colour for the step stored in
     * endingOffsets[indx]. Step 0 draws the centre dot and all five rings, while step 5 draws only
     * the outermost ring, so the burst seems to spread outward; any other step draws nothing.
     */
    private final void drawBossMarker(Graphics e, int indx, int x, int y)
    {
        // Earlier steps fall through and draw every later ring too
        switch(endingOffsets[indx])
        {
            case 0: // '\0'
                e.drawRect(x, y, 2, 2);

            case 1: // '\001'
                e.drawRect(x - 2, y - 2, 1, 1);
                e.drawRect(x - 2, y + 2, 1, 1);
                e.drawRect(x - 2, y + 4, 1, 1);
                e.drawRect(x, y + 2, 1, 1);
                e.drawRect(x + 4, y - 2, 1, 1);
                e.drawRect(x + 4, y + 4, 1, 1);

            case 2: // '\002'
                e.drawRect(x - 4, y - 2, 1, 1);
                e.drawRect(x - 4, y + 2, 1, 1);
                e.drawRect(x - 4, y + 6, 1, 1);
                e.drawRect(x, y + 6, 1, 1);
                e.drawRect(x + 6, y + 6, 1, 1);
                e.drawRect(x + 6, y + 2, 1, 1);
                e.drawRect(x + 6, y - 4, 1, 1);

            case 3: // '\003'
                e.drawRect(x - 6, y - 2, 1, 1);
                e.drawRect(x - 6, y + 4, 1, 1);
                e.drawRect(x - 6, y + 8, 1, 1);
                e.drawRect(x, y + 8, 1, 1);
                e.drawRect(x + 8, y + 8, 1, 1);
                e.drawRect(x + 8, y + 4, 1, 1);
                e.drawRect(x + 8, y - 6, 1, 1);

            case 4: // '\004'
                e.drawRect(x - 8, y, 1, 1);
                e.drawRect(x - 8, y + 4, 1, 1);
                e.drawRect(x - 8, y + 10, 1, 1);
                e.drawRect(x - 2, y + 10, 1, 1);
                e.drawRect(x + 8, y + 10, 1, 1);
                e.drawRect(x + 10, y + 4, 1, 1);
                e.drawRect(x + 10, y - 4, 1, 1);

            case 5: // '\005'
                e.drawRect(x - 10, y + 6, 1, 1);
                e.drawRect(x - 10, y + 8, 1, 1);
                e.drawRect(x - 10, y + 12, 1, 1);
                e.drawRect(x - 2, y + 12, 1, 1);
                e.drawRect(x + 12, y + 6, 1, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Draws one 20-pixel smoke trail of single pixels, starting at (xId, yId), in black. Because
     * the scatter comes from random numbers, the trail shape changes every frame.
     */
    private final void drawSmokeTrail(Graphics e, int xId, int yId, boolean left)
    {
        e.setColor(0);
        int smokeIndx = 20;
        int jitter = 3;
        int shift = 2;
        // With left set, the trail runs downward from yId; otherwise it runs upward. paint always
        // passes true.
        if(left) {
            e.drawRect(xId + shift, yId, 0, 0);
            e.drawRect(xId + shift, yId + 1, 0, 0);
            shift--;
            // Rows 2 to 9 put a pixel 1 to 3 pixels right of xId (shift 1 plus jitter 0 to 2).
            // From row 10 on, shift drops to 0 and jitter widens to 0 to 4, so the trail spreads
            // as it goes.
            for(int i = 2; i < smokeIndx; i++)
            {
                int j = Math.abs(random.nextInt() % jitter);
                if(i == 10) {
                    jitter += 2;
                    shift--;
                }
                e.drawRect(xId + j + shift, yId + i, 0, 0);
            }

        } else {
            e.drawRect(xId + shift, yId, 0, 0);
            e.drawRect(xId + shift, yId - 1, 0, 0);
            shift--;
            for(int i = 2; i < smokeIndx; i++)
            {
                int j = Math.abs(random.nextInt() % jitter);
                if(i == 10) {
                    jitter += 2;
                    shift--;
                }
                e.drawRect(xId + j + shift, yId - i, 0, 0);
            }

        }
    }

    /**
     * Applies the per-mission difficulty and look: enemy hit points, text colour, background
     * theme, clouds, and which decoration set is on. Missions are handled in pairs, 1-2, 3-4 and
     * 5-6. Any other number changes nothing, but collectGarbage still runs.
     */
    public final void setMission(int i)
    {
        switch(i)
        {
            default:
                break;

            case 1: // '\001'
            case 2: // '\002'
                for(int idx = 0; idx < enemyCount; idx++)
                {
                    enemies[idx].health = 2;
                    enemies[idx].maxHealth = 2;
                }

                // Slot 2 is the tougher flier, with 6 hit points in missions 1 and 2 and 8 from
                // mission 3 on.
                enemies[2].health = 6;
                enemies[2].maxHealth = 6;
                textColor = 0xffffff;
                background.setTheme(1);
                hasClouds = true;
                if(midlet.getScoresEnabled() || midlet.getTrialExpired())
                {
                    tilesMode = true;
                    spaceMode = false;
                    riverMode = false;
                }
                break;

            // Only slot 2 and the last slot in use get new hit points here. The other slots keep
            // the values left by the previous mission.
            case 3: // '\003'
            case 4: // '\004'
                enemies[2].health = 8;
                enemies[2].maxHealth = 8;
                if(largeScreen)
                {
                    // Given the counts startMission sets for mission 3, enemyCount - 1 is the tank
                    // slot: slot 5 with 4 hit points on large screens, and slot 3 with 6 on small
                    // ones.
                    enemies[enemyCount - 1].health = 4;
                    enemies[enemyCount - 1].maxHealth = 4;
                } else
                {
                    enemies[enemyCount - 1].health = 6;
                    enemies[enemyCount - 1].maxHealth = 6;
                }
                textColor = 0x000000;
                background.setTheme(3);
                hasClouds = true;
                if(midlet.getScoresEnabled() || midlet.getTrialExpired())
                {
                    tilesMode = false;
                    spaceMode = false;
                    riverMode = true;
                }
                break;

            case 5: // '\005'
            case 6: // '\006'
                for(int idx = 0; idx < enemyCount; idx++)
                {
                    enemies[idx].health = 6;
                    enemies[idx].maxHealth = 6;
                }

                enemies[2].health = 8;
                enemies[2].maxHealth = 8;
                textColor = 0xffffff;
                background.setTheme(2);
                hasClouds = false;
                if(midlet.getScoresEnabled() || midlet.getTrialExpired())
                {
                    tilesMode = false;
                    spaceMode = true;
                    riverMode = false;
                }
                break;
        }
        midlet.collectGarbage();
    }

    /**
     * Prepares the given mission. It repositions the enemies, resets the sprites and the ship,
     * starts the 50-frame intro and the 2250-frame clock, and retires the previous boss through
     * advanceBoss. It then applies the enemy count, Sprite.missionPace and setMission for the
     * mission number. Number 7 instead starts the final screen, and callers increment
     * missionNumber before calling.
     */
    private final void startMission(int number)
    {
        // This uses the enemyCount left over from the previous mission, because the switch below
        // may change it. For example, with 4 slots, enemies 0 to 2 go to y 0 at x 30, 60 and 90,
        // and slot 3 is then placed at x 12.
        for(int idx = 0; idx < enemyCount - 1; idx++)
        {
            enemies[idx].posY = 0;
            enemies[idx].posX = (idx + 1) * 30;
        }

        enemies[3].posX = 12;
        if(!midlet.isLicensed())
        {
            for(int idx = 0; idx < SIDE_SPRITES; idx++) {
                sideEnemies[idx].posY = 0;
            }
        }
        Sprite.resetAll();
        // Takes the size from frame 1 of the normal frames of the boss that advanceBoss is about
        // to retire, replacing the 45 by 35 size set when it exploded.
        bosses[currentBoss].height = bosses[currentBoss].normalFrames[1].getHeight();
        bosses[currentBoss].width = bosses[currentBoss].normalFrames[1].getWidth();
        displayedAccuracy = 0;
        hitFrames = -1;
        shieldActive = false;
        shipX = screenWidth / 2 - player.width / 2;
        shipY = screenHeight - 29;
        player.posX = shipX;
        player.posY = shipY;
        missionIntro = true;
        // The intro and mission clock restart together, so the bonus and boss schedule in
        // updateTimers always counts from the end of a fresh 2-second intro.
        introCountdown = 50;
        frameCounter = 2250;
        advanceBoss();
        switch(number)
        {
            case 1: // '\001'
                // Missions 1 and 5 reset the weapon level to 0, restart special bullet 0 at speed
                // 5, and shrink the enemy count to 5 on large screens or 3 on small ones.
                Weapon.setLevel(0);
                specialBullets[0].timer = 0;
                specialBullets[0].speed = 5;
                if(largeScreen) {
                    enemyCount = 5;
                } else {
                    enemyCount = 3;
                }
                Sprite.missionPace = 35;
                setMission(number);
                break;

            case 2: // '\002'
                Sprite.missionPace = 30;
                setMission(number);
                break;

            case 3: // '\003'
                if(largeScreen) {
                    enemyCount = 6;
                } else {
                    enemyCount = 4;
                }
                Sprite.missionPace = 35;
                setMission(number);
                break;

            case 4: // '\004'
                Sprite.missionPace = 30;
                setMission(number);

                break;

            case 5: // '\005'
                Weapon.setLevel(0);
                specialBullets[0].timer = 0;
                specialBullets[0].speed = 5;
                if(largeScreen) {
                    enemyCount = 5;
                } else {
                    enemyCount = 3;
                }
                Sprite.missionPace = 25;
                setMission(number);

                break;

            case 6: // '\006'
                Sprite.missionPace = 30;
                setMission(number);

                break;

            // After the sixth mission, the fireworks are started at staggered steps and
            // allMissionsDone switches paint to the final screen.
            case 7: // '\007'
                endingOffsets[0] = 0;
                endingOffsets[1] = -3;
                endingOffsets[2] = 2;
                allMissionsDone = true;
                break;

            default:
                break;
        }
    }

    /**
     * Fires at most one player shot, and every call counts toward shotsFired. If the current
     * weapon is empty, it falls back to weapon 0 and shows the weapon bar for 10 frames instead of
     * firing. Otherwise it takes the first free pool slot, launches the shot 7 pixels right of
     * shipX, and spends one ammo unless the count is -1.
     */
    private void fireBullet()
    {
        shotsFired++;
        if(Weapon.ammo[Weapon.current] == 0)
        {
            Weapon.current = 0;
            // Show the weapon bar
            weaponMsgTimer = 10;
        } else if(Weapon.activeCount < BULLET_POOL_SIZE)
        {
            // When Weapon.activeCount is already at the pool size, no shot is fired, but the call
            // still counts in shotsFired.
            for(int idx = 0; idx < BULLET_POOL_SIZE; idx++)
            {
                if(playerBulletActive[idx] == 0)
                {
                    playerBullets[idx].fire(shipX + 7, shipY, idx);
                    playerBulletActive[idx] = 1;
                    // -1 marks unlimited ammo
                    if(Weapon.ammo[Weapon.current] != -1) {
                        Weapon.ammo[Weapon.current]--;
                    }
                    return;
                }
            }

        }
    }

    /*** INPUT HANDLING: Game-mode key events (dispatches to menu during startup) ***/
    public final void keyPressed(int key)
    {
        // Route to menu while in startup screen
        if(inMenu)
        {
            // In menu mode, keys go to the splash key handler or to midlet.screen. In play, FIRE
            // first clears a pause. Movement keys set held flags only during active play, and FIRE
            // then handles the mission complete and game over transitions. Star cycles weapons, 0
            // toggles autofire, and pound pauses or leaves for the menu.
            if(MenuCanvas.showSplash)
            {
                NineteenFortyFive.keyHandler.handleKey(key);
            }
            else
            {
                midlet.screen.handleKey(this, key);
            }
        }
        else
        {
            // Dismiss pause overlay on any action key
            if(paused && (key == KEY_FIRE || getGameAction(key) == Canvas.FIRE)) {
                // Because paused is cleared first, the same FIRE press then passes the active-play
                // check below and also fires a shot.
                paused = false;
            }
            if(!paused && !missionIntro && !missionComplete && !gameOver && !allMissionsDone)
            {
                if(key == KEY_FIRE || getGameAction(key) == Canvas.FIRE)
                {
                    if(missionComplete && !allMissionsDone && !gameOver)
                    {
                        missionComplete = false;
                        missionNumber++;
                        startMission(missionNumber);

                    } else
                    if(gameOver)
                    {
                        if(midlet.scoreTable.isHighScore(totalScore))
                        {
                            scoreSubmitted = true;
                            midlet.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                            midlet.highScoreForm.setCommandListener(this);
                            display.setCurrent(midlet.highScoreForm);

                        } else
                        {
                            resetGame();
                        }
                    } else
                    {
                        // During active play each FIRE press fires one shot through fireBullet.
                        fireBullet();
                    }
                }
                // Keys 1, 3, 7 and 9 each set two flags to move diagonally. fireHeld is the flag
                // moveShip uses to move left, so key 1 moves up-left and key 7 down-left.
                if(key == KEY_NUM1) {
                    moveUpHeld = true;
                    fireHeld = true;
                } else
                if(key == KEY_NUM3) {
                    moveUpHeld = true;
                    moveRightHeld = true;
                } else
                if(key == KEY_NUM7) {
                    moveDownHeld = true;
                    fireHeld = true;
                } else
                if(key == KEY_NUM9) {
                    moveDownHeld = true;
                    moveRightHeld = true;
                } else
                if(key == KEY_UP || getGameAction(key) == Canvas.UP) {
                    moveUpHeld = true;
                } else if(key == KEY_DOWN || getGameAction(key) == Canvas.DOWN) {
                    moveDownHeld = true;
                } else if(key == KEY_LEFT || getGameAction(key) == Canvas.LEFT) {
                    fireHeld = true;
                } else if(key == KEY_RIGHT || getGameAction(key) == Canvas.RIGHT) {
                    moveRightHeld = true;
                }
            }
            // Outside active play, FIRE after a completed mission starts the next one. On game
            // over it opens the high-score form when totalScore qualifies, and otherwise restarts
            // through resetGame.
            if(key == KEY_FIRE || getGameAction(key) == Canvas.FIRE)
            {
                if(missionComplete && !allMissionsDone && !gameOver)
                {
                    missionComplete = false;
                    missionNumber++;
                    // When missionNumber reaches 7, startMission shows the final screen instead of
                    // another mission.
                    startMission(missionNumber);
                } else
                if(gameOver)
                {
                    if(midlet.scoreTable.isHighScore(totalScore))
                    {
                        scoreSubmitted = true;
                        midlet.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                        midlet.highScoreForm.setCommandListener(this);
                        display.setCurrent(midlet.highScoreForm);

                    } else
                    {
                        resetGame();
                    }
                }
            }
            // Steps to the next of the four weapons whose ammo is not 0, skipping empty ones. The
            // loop stops only at such a weapon, and the weapon bar then shows for 15 frames.
            if(key == KEY_STAR)
            {
                if(!gameOver)
                {
                    Weapon.current = (Weapon.current + 1) % 4;
                    while(Weapon.ammo[Weapon.current] == 0) {
                        Weapon.current = (Weapon.current + 1) % 4;
                    }
                    weaponMsgTimer = 15;
                }
            } else if(key == KEY_NUM0)
            {
                // Toggles autofire and shows its new state for 15 frames. After game over the key
                // does nothing.
                if(!gameOver) {
                    autoMsgTimer = 15;
                    if(autoFire) {
                        autoFire = false;
                    } else {
                        autoFire = true;
                    }
                }
            } else if(key == KEY_POUND)
            {
                // During play, pound pauses. On game over it opens the high-score form if the
                // score qualifies and the form has not already been opened; otherwise it calls
                // midlet.screen.activate(1). Pressed while paused or after a mission, it sets
                // menuState to 0 and calls activate(0).
                if(!missionComplete && !gameOver && !allMissionsDone && !paused)
                {
                    paused = true;
                } else 
                    if(gameOver) {
                        // This path registers the midlet as the form's listener, while the FIRE
                        // path registers this canvas.
                        if(midlet.scoreTable.isHighScore(totalScore) && !scoreSubmitted) {
                            scoreSubmitted = true;
                            midlet.highScoreForm.addCommand(NineteenFortyFive.saveCommand);
                            midlet.highScoreForm.setCommandListener(midlet);
                            display.setCurrent(midlet.highScoreForm);
                        } else {
                            midlet.screen.activate(1);
                        }
                    } else {
                        midlet.screen.menuState = 0;
                        midlet.screen.activate(0);
                    }
            }
        }
    }

    /**
     * Releasing any key other than FIRE or star clears all four movement flags at once, even if
     * another direction key is still held. Firing and switching weapons therefore leave the ship
     * moving.
     */
    public final void keyReleased(int key)
    {
        if((key == KEY_FIRE || key == KEY_STAR))
        {
        } else
        {
            keyState = 0;
            fireHeld = false;
            moveRightHeld = false;
            moveUpHeld = false;
            moveDownHeld = false;
        }
    }

    /*** PLAYER MOVEMENT: Update ship position based on held keys ***/
    private final void moveShip()
    {
        // Moves the ship by the current speeds for each held flag. Movement is limited by the left
        // and top edges and, on the right and bottom, by a ship box 36 pixels wide and 29 tall,
        // and player.posX/posY are kept equal to shipX/shipY.
        if(fireHeld && shipX > 0)
        {
            shipX -= shipSpeedX;
            player.posX = shipX;
        }
        if(moveRightHeld && shipX + 36 < screenWidth)
        {
            shipX += shipSpeedX;
            player.posX = shipX;
        }
        if(moveUpHeld && shipY > 0)
        {
            shipY -= shipSpeedY;
            player.posY = shipY;
        }
        if(moveDownHeld && shipY + 29 < screenHeight)
        {
            shipY += shipSpeedY;
            player.posY = shipY;
        }
    }

    /**
     * Saving a high score records the entered name, totalScore and accuracy, restarts through
     * resetGame, and returns to this canvas. Done on the activation form passes the entered code
     * to keyHandler.checkCode, then returns to the canvas and repaints it.
     */
    public final void commandAction(Command cmd, Displayable displ)
    {
        if(cmd == NineteenFortyFive.saveCommand && displ == midlet.highScoreForm)
        {
            midlet.scoreTable.addScore(midlet.nameField.getString(), totalScore, accuracy);
            resetGame();
            display.setCurrent(this);
        } else
        if(cmd == NineteenFortyFive.doneCommand && displ == midlet.activationForm)
        {
            String key = midlet.codeField.getString();
            NineteenFortyFive.keyHandler.checkCode(key);
            display.setCurrent(this);
            repaint();
        }
    }

}
